package com.quavaren.player.activities;

import android.view.View;

import com.quavaren.player.elements.SwipeListener;

// A tap on a swipe element: the frame shown is counted as a slide seen.
final class SwipeClickListener implements SwipeListener {
	final Player owner;

	SwipeClickListener(final Player o) { owner = o; }

	@Override
	public final void onTap(final View swipe, final int page, final int frame) { owner.trackGallerySlide(swipe.getId(), frame + 1); }
}
