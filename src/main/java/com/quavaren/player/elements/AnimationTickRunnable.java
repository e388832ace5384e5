/*
 * A Runnable that advances the owner's frame by one and posts itself again after FRAME_MS while
 * frames remain.
 */
package com.quavaren.player.elements;

// Shows the animation's next frame and posts itself again until the last (AnimationElement.tick).
final class AnimationTickRunnable implements Runnable {
	final AnimationElement owner;

	AnimationTickRunnable(final AnimationElement o) { owner = o; }

	@Override
	public final void run() {
		// For example, with 5 frames the chain stops after it shows frame 4.
		if (owner.frame + 1 < owner.frames.length) {
			owner.showFrame(owner.frame + 1);
			owner.postDelayed(this, AnimationElement.FRAME_MS);
		}
	}
}
