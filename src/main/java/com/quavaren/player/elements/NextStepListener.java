/*
 * Chains step animations: when a step ends, it plays currentStep + 1, but only while running is
 * set, so clearing running ends the chain after the current step.
 */
package com.quavaren.player.elements;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

// Plays the element's next step when a step ends, while its steps run (AnimatedPage.nextStep).
final class NextStepListener extends AnimatorListenerAdapter {
	final AnimatedPage owner;

	NextStepListener(final AnimatedPage o) { owner = o; }

	@Override
	public final void onAnimationEnd(final Animator animation) {
		if (owner.running)
			owner.playStep(owner.currentStep + 1);
	}
}
