/*
 * Only the start and end callbacks act, and they write only the static flag. So one instance can
 * serve several animations, and repeats leave the flag set.
 */
package com.quavaren.player.activities;

import android.view.animation.Animation;

// The page animations (slides in from either side, spring back after a short drag, the sub-page
// slides and fade): Player.flipInProgress is set while one runs.
final class SlideAnimationListener implements Animation.AnimationListener {
	final Player owner;

	SlideAnimationListener(final Player o) { owner = o; }

	@Override
	public final void onAnimationStart(final Animation animation) { Player.flipInProgress = true; }

	@Override
	public final void onAnimationEnd(final Animation animation) { Player.flipInProgress = false; }

	@Override
	public final void onAnimationRepeat(final Animation animation) { }
}
