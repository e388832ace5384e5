/*
 * Reads owner.player on every run and stops once the download has ended.
 */
package com.quavaren.player.activities;

import com.quavaren.player.model.DownloadQueue;
import info.slovenia.catalogues.R;

// Shows the download's steps and MB received in the dialog and the progress bar (UserExperienceRunnable).
final class ProgressRefreshRunnable implements Runnable {
	final UserExperienceRunnable owner;

	ProgressRefreshRunnable(final UserExperienceRunnable o) { owner = o; }

	@Override
	public final void run() {
		if (Player.destroyed || !owner.player.downloading)
			return;
		DownloadQueue queue = owner.player.downloadQueue;
		// The bar is capped at totalPages, while the dialog gets the raw progressValue.
		owner.player.progressBar.setProgress(Math.min(owner.player.progressValue, owner.player.totalPages));
		if (owner.player.progressDialog != null) {
			owner.player.progressDialog.setProgress(owner.player.progressValue);
			// 3145728 bytes received reads "3.00 MB", with the decimal separator of the default
			// locale.
			owner.player.progressDialog.setMessage(owner.player.getLocalizedString(R.string.download_message_start) + " "
					+ String.format("%.2f", queue.bytesReceived / 1048576.0f) + " MB");
		}
	}
}
