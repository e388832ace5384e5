/*
 * Runs on the UI thread: it recycles the element's current frames, puts the decoded ones in their
 * place, then tells the element through onLoaded.
 */
package com.quavaren.player.elements;

import android.graphics.Bitmap;

// Puts the decoded frames in place of the old ones on the UI thread (FrameElement.startLoading).
final class FramesLoadedRunnable implements Runnable {
	final FrameElement owner;
	final Bitmap[] decoded;

	FramesLoadedRunnable(final FrameElement o, final Bitmap[] d) {
		owner = o;
		decoded = d;
	}

	@Override
	public final void run() {
		Frames.recycle(owner.frames);
		owner.frames = decoded;
		owner.onLoaded();
	}
}
