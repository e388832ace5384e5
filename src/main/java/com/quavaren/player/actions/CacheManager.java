/*
 * Changes an element view's visibility by its id. applyVisibility looks the view up under the root
 * kept weakly in a static field, wraps the change in a VisibilityChangeRunnable, and runs it at
 * once on the main thread or posts it to the view from any other thread. setRoot must be called
 * before lookups can find anything, and fade builds the alpha animation that the runnable starts.
 */
package com.quavaren.player.actions;

import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * Shows and hides element views by their id (the element id). The views are looked up under the
 * root that Player registers with setRoot.
 */
public final class CacheManager {

	private static final long FADE_MS = 400;
	/**
	 * Weak, so this static field does not keep a closed screen's views alive. It starts empty, so
	 * every call before setRoot returns without effect.
	 */
	private static WeakReference<View> root = new WeakReference<View>(null);

	private CacheManager() {
	}

	public static void setRoot(View view) {
		root = new WeakReference<View>(view);
	}

	/**
	 * "hide" fades the element out and leaves it invisible; any other animation name shows it and
	 * fades it in. immediate, or an element that is not on screen, skips the fade. dataId, page,
	 * lastPage (end of the element's spread) and fromAction are not used.
	 */
	public static void applyVisibility(int elementId, int dataId, String animation, int page, int lastPage, boolean immediate, boolean fromAction) {
		View top = root.get();
		final View view = top != null ? top.findViewById(elementId) : null;
		if (view == null)
			return;
		final boolean hide = "hide".equals(animation);
		final boolean fade = !immediate;
		Runnable change = new VisibilityChangeRunnable(view, hide, fade);
		// View changes belong on the UI thread. From a worker thread the change is queued on the
		// view's own message queue and runs later.
		if (Looper.myLooper() == Looper.getMainLooper())
			change.run();
		else
			view.post(change);
	}

	static Animation fade(float from, float to) {
		AlphaAnimation animation = new AlphaAnimation(from, to);
		animation.setDuration(FADE_MS);
		return animation;
	}
}
