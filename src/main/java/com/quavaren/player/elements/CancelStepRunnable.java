/*
 * A Runnable that cancels the captured step set when it runs on the UI thread.
 */
package com.quavaren.player.elements;

import android.animation.AnimatorSet;

// Cancels the step an element plays (AnimatedPage.stop).
final class CancelStepRunnable implements Runnable {
	final AnimatorSet stepAnimation;

	CancelStepRunnable(final AnimatorSet o) { stepAnimation = o; }

	@Override
	public final void run() { stepAnimation.cancel(); }
}
