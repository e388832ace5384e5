/*
 * Adds the held view at the end of owner.player.navLayout. The order these are posted is therefore
 * the order of the strip. It must run on the UI thread.
 */
package com.quavaren.player.activities;

import android.view.View;

// Adds a page's thumbnail to the strip on the UI thread (ThumbnailLoadRunnable).
final class ThumbnailAddRunnable implements Runnable {
	final ThumbnailLoadRunnable owner;
	final View thumbnail;

	ThumbnailAddRunnable(final ThumbnailLoadRunnable o, final View t) {
		owner = o;
		thumbnail = t;
	}

	@Override
	public final void run() {
		owner.player.navLayout.addView(thumbnail);
	}
}
