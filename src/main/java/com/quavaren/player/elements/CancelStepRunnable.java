package com.quavaren.player.elements;

import android.animation.AnimatorSet;

// Cancels the step an element plays (AnimatedPage.stop).
final class CancelStepRunnable implements Runnable {
	final AnimatorSet owner;

	CancelStepRunnable(final AnimatorSet o) { owner = o; }

	@Override
	public final void run() { owner.cancel(); }
}
