/*
 * Runs beside the download on its own thread and posts one refresh to progressHandler each period.
 * It keeps no progress itself; the refresh runnable reads it from the player.
 */
package com.quavaren.player.activities;

import android.os.SystemClock;

/**
 * Thread "***UserExpirience" beside DownloadRunnable: while the download runs, shows its progress
 * (steps, and MB received) in the dialog and the progress bar every REFRESH_MS.
 */
final class UserExperienceRunnable implements Runnable {
	static final long REFRESH_MS = 250L;
	final Player player;
	/**
	 * The same runnable is reused for every post.
	 */
	private final Runnable refresh = new ProgressRefreshRunnable(this);

	UserExperienceRunnable(Player player) {
		this.player = player;
	}

	@Override
	public void run() {
		// The loop ends once downloading turns false or the activity is destroyed, up to
		// REFRESH_MS late. Refreshes already queued may still run afterwards.
		while (player.downloading && !Player.destroyed) {
			player.progressHandler.post(refresh);
			SystemClock.sleep(REFRESH_MS);
		}
	}
}
