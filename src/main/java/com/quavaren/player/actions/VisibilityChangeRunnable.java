/*
 * Carries one visibility change from CacheManager and applies it when run on the UI thread.
 */
package com.quavaren.player.actions;

import android.view.View;

// Hides the element's view or shows it, fading when fade is set and it is on screen (CacheManager.applyVisibility).
final class VisibilityChangeRunnable implements Runnable {
	final View view;
	final boolean hide;
	final boolean fade;

	VisibilityChangeRunnable(final View v, final boolean h, final boolean f) {
		view = v;
		hide = h;
		fade = f;
	}

	@Override
	public final void run() {
		// isShown is tested before hiding, and after VISIBLE is set when showing, so each test
		// sees whether the view is on screen at that moment.
		if (hide) {
			if (fade && view.isShown())
				view.startAnimation(CacheManager.fade(1f, 0f));
			view.setVisibility(View.INVISIBLE);
		} else {
			view.setVisibility(View.VISIBLE);
			if (fade && view.isShown())
				view.startAnimation(CacheManager.fade(0f, 1f));
		}
	}
}
