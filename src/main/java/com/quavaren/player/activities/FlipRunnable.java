/*
 * Flips to pendingPage when run, only while the edition is loaded and the player is alive. The
 * page is read at run time, not when the task is posted.
 */
package com.quavaren.player.activities;

// Posted page flip: goes to the page that waits in pendingPage (-1 for none).
final class FlipRunnable implements Runnable {
	private final Player player;

	FlipRunnable(Player player) {
		this.player = player;
	}

	@Override
	public void run() {
		int page = player.pendingPage;
		if (page != -1 && player.editionLoaded && !Player.destroyed)
			player.goToPage(page, false, 0);
	}
}
