/*
 * Pauses or resumes one AnimatorSet when run. The set and the flag are captured at construction,
 * so a later run acts on that set even after the element has moved on to another step.
 */
package com.quavaren.player.elements;

import android.animation.AnimatorSet;

// Pauses or resumes the step an element plays (AnimatedPage.setPaused).
final class PauseStepRunnable implements Runnable {
	final AnimatorSet stepAnimation;
	final boolean paused;

	PauseStepRunnable(final AnimatorSet o, final boolean p) { stepAnimation = o; paused = p; }

	@Override
	public final void run() {
		if (paused)
			stepAnimation.pause();
		else
			stepAnimation.resume();
	}
}
