/*
 * Runs on the UI thread after the fail-safe wait and does nothing once the player is destroyed.
 */
package com.quavaren.player.activities;

import android.view.View;

// Ends the loading of a page (posted by FailSafeRunnable): hides the loading bar and enables the controls.
final class FailSafeTask implements Runnable {
	private final Player player;

	FailSafeTask(Player player) {
		this.player = player;
	}

	@Override
	public void run() {
		if (Player.destroyed)
			return;
		// The bar is hidden before the controls are enabled, so the page shows as loaded.
		player.loadingBar.setVisibility(View.GONE);
		Player.enableControls(player);
		// galleries skipped while their page was off screen
		Player.checkPhotoGalleryActivation(player);
	}
}
