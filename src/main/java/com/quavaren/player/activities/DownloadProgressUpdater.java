/*
 * Refreshes the download progress dialog from FrontEnd's shared counters. The message shows items
 * finished, megabytes received and average speed since downloadStartTime, and the title shows
 * downloadIndex of downloadTotal.
 */
package com.quavaren.player.activities;

import android.os.SystemClock;

import info.slovenia.catalogues.R;

final class DownloadProgressUpdater implements Runnable {
	final FrontEnd owner;

	DownloadProgressUpdater(final FrontEnd o) { owner = o; }

	@Override
	public final void run() {
		final float timeSeconds = (SystemClock.uptimeMillis() - owner.downloadStartTime) / 1000.0f;
		final float sizeMb = owner.downloadStats.bytesReceived / 1048576f;
		// Average megabits per second since the start; e.g. 1048576 bytes after 2 s reads 1.00 MB
		// @ 4.00 Mbps.
		final float speedMb = (owner.downloadStats.bytesReceived * 8.0f) / 1048576f / timeSeconds;

		owner.progressView.setMessage(owner.localizedString(R.string.download_message_start) + " (" + owner.downloadedCount + ") " +
				String.format("%.2f", sizeMb) + " MB @ " + String.format("%.2f", speedMb) + " Mbps");

		owner.progressView.setTitle(owner.localizedString(R.string.download_all_title) + " (" + owner.downloadIndex + " " +
				owner.localizedString(R.string.of) + " " + owner.downloadTotal + ")");
	}
}
