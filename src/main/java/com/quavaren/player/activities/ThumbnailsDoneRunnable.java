/*
 * Does nothing if the activity is destroyed. Otherwise it hides the loading bar, enables the
 * controls, clears the busy state and highlights the current page's thumbnail.
 */
package com.quavaren.player.activities;

import android.view.View;

// Ends the loading state once every thumbnail is in and marks the current page's (ThumbnailLoadRunnable).
final class ThumbnailsDoneRunnable implements Runnable {
	final ThumbnailLoadRunnable owner;

	ThumbnailsDoneRunnable(final ThumbnailLoadRunnable o) { owner = o; }

	@Override
	public final void run() {
		if (Player.destroyed)
			return;
		owner.player.loadingBar.setVisibility(View.GONE);
		Player.enableControls(owner.player);
		Player.clearBusy(owner.player);
		owner.player.highlightThumbnail(Player.currentPage);
	}
}
