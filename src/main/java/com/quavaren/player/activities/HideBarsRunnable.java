/*
 * A posted task that hides the Player's bars when it runs, unless the player is destroyed, the
 * bars are already hidden or the thumbnail strip is showing.
 */
package com.quavaren.player.activities;

import android.view.View;

// Auto-hide of the top and bottom bars; open thumbnails keep them.
final class HideBarsRunnable implements Runnable {
	private final Player player;

	HideBarsRunnable(Player player) {
		this.player = player;
	}

	@Override
	public void run() {
		if (!Player.destroyed && player.isBarsVisible() && player.thumbnailScroll.getVisibility() != View.VISIBLE)
			player.toggleBars(false);
	}
}
