package com.quavaren.player.elements;

import android.animation.AnimatorSet;

// Pauses or resumes the step an element plays (AnimatedPage.setPaused).
final class PauseStepRunnable implements Runnable {
	final AnimatorSet owner;
	final boolean paused;

	PauseStepRunnable(final AnimatorSet o, final boolean p) { owner = o; paused = p; }

	@Override
	public final void run() {
		if (paused)
			owner.pause();
		else
			owner.resume();
	}
}
