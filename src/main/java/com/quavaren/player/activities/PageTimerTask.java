/*
 * Hides the bars once touches stop; the hide is skipped while the thumbnail strip is visible, and
 * the task does not repost after it.
 */
package com.quavaren.player.activities;

import android.os.SystemClock;
import android.view.View;

// Timed hide of the bars: once the page has not been touched for IDLE_MS, else checks again then.
final class PageTimerTask implements Runnable {
	static final long IDLE_MS = 5000L;
	private final Player player;

	PageTimerTask(Player player) {
		this.player = player;
	}

	@Override
	public void run() {
		if (Player.destroyed)
			return;
		long idle = SystemClock.uptimeMillis() - player.lastTouchTime;
		// Reschedules for the rest of the idle time: touched 2000 ms ago, it runs again after 3000
		// ms.
		if (idle < IDLE_MS) {
			Player.delayHandler.postDelayed(this, IDLE_MS - idle);
		} else if (player.isBarsVisible() && player.thumbnailScroll.getVisibility() != View.VISIBLE) {
			player.toggleBars(false);
		}
	}
}
