/*
 * Polls from its own thread until the slot's page is fully downloaded, the player is destroyed,
 * the page changes or time runs out. Only the first two stop it; otherwise a LinksResumeRunnable
 * is posted to delayHandler.
 */
package com.quavaren.player.activities;

import android.os.SystemClock;
import java.util.List;

/**
 * Thread "***activateLinks": once the slot's page is mounted (at most WAIT_MS), resumes the
 * elements the page's links point to (ids), on the UI thread.
 */
final class ActivateLinksRunnable implements Runnable {
	static final long WAIT_MS = 5000L;
	private final Player player;
	private final int slot;
	final List<?> links;

	ActivateLinksRunnable(Player player, int slot, List<?> links) {
		this.player = player;
		this.slot = slot;
		this.links = links;
	}

	@Override
	public void run() {
		// The page at start is captured so that a page turn during the wait ends the run.
		final int page = Player.currentPage;
		long end = SystemClock.uptimeMillis() + WAIT_MS;
		// Checks every 100 ms, so with WAIT_MS at 5000 that is about 50 checks at most. A timeout
		// still falls through and resumes the links.
		while (!Player.destroyed && page == Player.currentPage && !Player.isFullyDownloaded(player, slot)
				&& SystemClock.uptimeMillis() < end)
			SystemClock.sleep(100L);
		if (Player.destroyed || page != Player.currentPage)
			return;
		Player.delayHandler.post(new LinksResumeRunnable(this, page));
	}
}
