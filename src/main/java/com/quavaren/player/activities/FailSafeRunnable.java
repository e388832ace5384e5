/*
 * Polls every 100 ms on a worker thread and hands the end of page loading back to the UI thread
 * through delayHandler.
 */
package com.quavaren.player.activities;

import android.os.SystemClock;

/**
 * Thread "failSafeForOnPageHolderReady": waits until every part of the displayed slot is mounted
 * (isFullyDownloaded), at most TIMEOUT_MS, then posts failSafeTask unless the page changed.
 */
final class FailSafeRunnable implements Runnable {
	static final long TIMEOUT_MS = 10000L;
	private final Player player;

	FailSafeRunnable(Player player) {
		this.player = player;
	}

	@Override
	public void run() {
		// Page and slot are read once. If currentPage moves on, the loop ends and nothing is
		// posted, so an old page never ends a new page's loading.
		int page = Player.currentPage;
		int slot = Player.pageFlipper.getDisplayedChild();
		long end = SystemClock.uptimeMillis() + TIMEOUT_MS;
		while (!Player.destroyed && page == Player.currentPage && !Player.isFullyDownloaded(player, slot)
				&& SystemClock.uptimeMillis() < end)
			SystemClock.sleep(100L);
		// A timeout also reaches this post, so the controls come back after 10000 ms even if some
		// part never mounts.
		if (!Player.destroyed && page == Player.currentPage)
			Player.delayHandler.post(player.failSafeTask);
	}
}
