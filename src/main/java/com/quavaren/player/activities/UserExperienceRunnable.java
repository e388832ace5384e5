package com.quavaren.player.activities;

import android.os.SystemClock;
import com.quavaren.player.model.DownloadQueue;
import info.slovenia.catalogues.R;

/**
 * Thread "***UserExpirience" beside DownloadRunnable: while the download runs, shows its progress
 * (steps, and MB received) in the dialog and the progress bar every REFRESH_MS.
 */
final class UserExperienceRunnable implements Runnable {
	static final long REFRESH_MS = 250L;
	private final Player player;
	private final Runnable refresh = new Runnable() {
		@Override
		public void run() {
			if (Player.destroyed || !player.downloading)
				return;
			DownloadQueue queue = player.downloadQueue;
			player.progressBar.setProgress(Math.min(player.progressValue, player.pageCount2));
			if (player.progressDialog != null) {
				player.progressDialog.setProgress(player.progressValue);
				player.progressDialog.setMessage(player.getLocalizedString(R.string.download_message_start) + " "
						+ String.format("%.2f", queue.bytesReceived / 1048576.0f) + " MB");
			}
		}
	};

	UserExperienceRunnable(Player player) {
		this.player = player;
	}

	@Override
	public void run() {
		while (player.downloading && !Player.destroyed) {
			player.progressHandler.post(refresh);
			SystemClock.sleep(REFRESH_MS);
		}
	}
}
