package com.quavaren.player.activities;

import android.view.View;

import com.quavaren.player.elements.AnimationListener;

// A tap on a simple animation (which replays itself): counted as a use of the element.
final class AnimationClickListener implements AnimationListener {
	final Player owner;

	AnimationClickListener(final Player o) { owner = o; }

	@Override
	public final void onTap(final View animation, final int page) { owner.galleryState.trackElement(animation.getId()); }
}
