/*
 * Stores the decoded frames, shows the frame at frameIndex clamped to the last one, sets state to
 * 2, and starts the tick if the frames were already set running.
 */
package com.quavaren.player.elements;

import android.graphics.Bitmap;

// Hands the decoded frames to the element on the UI thread; it is then ready (AnimatedPage.setFrames).
final class SetFramesRunnable implements Runnable {
	final AnimatedPage owner;
	final Bitmap[] decoded;

	SetFramesRunnable(final AnimatedPage o, final Bitmap[] d) { owner = o; decoded = d; }

	@Override
	public final void run() {
		owner.frames = decoded;
		if (decoded != null && decoded.length > 0)
			owner.content.setImageBitmap(decoded[Math.min(owner.frameIndex, decoded.length - 1)]);
		owner.state = 2;
		if (owner.framesRunning)
			owner.post(owner.frameTick);
	}
}
