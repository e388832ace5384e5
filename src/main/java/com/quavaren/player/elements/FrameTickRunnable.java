/*
 * Steps an AnimatedPage's frame animation: shows the frame at frameIndex, advances the index,
 * wraps to frameStart when looping or stops, then reposts itself.
 */
package com.quavaren.player.elements;

// Shows the element's next frame and posts itself again until the range ends (AnimatedPage.frameTick).
final class FrameTickRunnable implements Runnable {
	final AnimatedPage owner;

	FrameTickRunnable(final AnimatedPage o) { owner = o; }

	@Override
	public final void run() {
		if (owner.paused || !owner.framesRunning)
			return;
		if (owner.frames != null && owner.frames.length > 0)
			owner.content.setImageBitmap(owner.frames[owner.frameIndex % owner.frames.length]);
		if (owner.frameIndex + 1 < owner.frameEnd) {
			owner.frameIndex++;
		} else if (owner.frameLoop) {
			owner.frameIndex = owner.frameStart;
		} else {
			owner.framesRunning = false;
			return;
		}
		// The per-frame delay is at least 1: a duration of 1000 over 25 frames gives 40.
		owner.postDelayed(this, Math.max(1, owner.duration / Math.max(1, owner.frameCount)));
	}
}
