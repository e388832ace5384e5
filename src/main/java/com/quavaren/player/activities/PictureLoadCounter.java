/*
 * Polls every 100 ms while the player lives, the page current at start stays current, the count is
 * short and 30 seconds have not passed. The step is counted even on a timeout, but not when the
 * page changed or the player was destroyed.
 */
package com.quavaren.player.activities;

import android.os.SystemClock;

/**
 * Thread "***picturesLoadCounter#page": waits until the slot's loaders have counted all its
 * pictures in loadedPictureCounts (at most TIMEOUT_MS), then counts the step for the slot.
 */
final class PictureLoadCounter implements Runnable {
	static final long TIMEOUT_MS = 30000L;
	private final Player player;
	private final int pictureCount;
	private final int slot;

	PictureLoadCounter(Player player, int pictureCount, int slot) {
		this.player = player;
		this.pictureCount = pictureCount;
		this.slot = slot;
	}

	@Override
	public void run() {
		// The page is captured when the thread starts, not when it is built.
		int page = Player.currentPage;
		long end = SystemClock.uptimeMillis() + TIMEOUT_MS;
		while (!Player.destroyed && page == Player.currentPage && player.loadedPictureCounts[slot] < pictureCount
				&& SystemClock.uptimeMillis() < end)
			SystemClock.sleep(100L);
		if (!Player.destroyed && page == Player.currentPage) {
			synchronized (player.pageDownloadCounts) {
				player.pageDownloadCounts[slot]++;
			}
		}
	}
}
