/*
 * Runs Player.silentBackgroundDownload with its player on the thread that starts it, and logs the
 * returned value under Player.LOG_ID when it ends.
 */
package com.quavaren.player.activities;

import android.util.Log;

// Thread "***silentBackgroundDownloader": runs silentBackgroundDownload.
final class SilentBackgroundDownloader implements Runnable {
	private final Player player;

	SilentBackgroundDownloader(Player player) {
		this.player = player;
	}

	@Override
	public void run() {
		Log.d(Player.LOG_ID, "silentBackgroundDownloader.end: " + Player.silentBackgroundDownload(player));
	}
}
