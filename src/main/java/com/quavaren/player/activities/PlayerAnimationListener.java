package com.quavaren.player.activities;

import android.view.animation.Animation;

// The sub-page in-animations (slide up, slide down, fade): Player.flipInProgress is set while one
// runs.
final class PlayerAnimationListener implements Animation.AnimationListener {
	final Player owner;

	PlayerAnimationListener(final Player o) { owner = o; }

	@Override
	public final void onAnimationStart(final Animation animation) { Player.flipInProgress = true; }

	@Override
	public final void onAnimationEnd(final Animation animation) { Player.flipInProgress = false; }

	@Override
	public final void onAnimationRepeat(final Animation animation) { }
}
