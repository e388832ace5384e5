/*
 * A Runnable that calls Frames.load on a worker thread and posts the result back to the owner
 * inside a FramesLoadedRunnable.
 */
package com.quavaren.player.elements;


// Decodes the element's frames from path off the UI thread, then hands them to it (FrameElement.startLoading).
final class FrameDecodeRunnable implements Runnable {
	final FrameElement owner;
	final String path;

	FrameDecodeRunnable(final FrameElement o, final String p) {
		owner = o;
		path = p;
	}

	@Override
	public final void run() {
		owner.post(new FramesLoadedRunnable(owner, Frames.load(path)));
	}
}
