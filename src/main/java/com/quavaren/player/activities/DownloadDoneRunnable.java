/*
 * Runs on the UI thread after DownloadRunnable ends and resets the player's download controls.
 */
package com.quavaren.player.activities;

import android.view.View;
import android.widget.Toast;

// Ends the offline download on the UI thread: closes its dialog and bar, leaves Download enabled unless complete, and says message (DownloadRunnable).
final class DownloadDoneRunnable implements Runnable {
	final DownloadRunnable owner;
	final boolean complete;
	final int message;

	DownloadDoneRunnable(final DownloadRunnable o, final boolean c, final int m) {
		owner = o;
		complete = c;
		message = m;
	}

	@Override
	public final void run() {
		// Cleared before the destroyed check, so the flag is reset even when the player has gone.
		owner.player.downloadRunning = false;
		if (Player.destroyed)
			return;
		// The dialog may never have been shown or may already be closed, hence the checks.
		if (owner.player.progressDialog != null && owner.player.progressDialog.isShowing())
			owner.player.progressDialog.dismiss();
		owner.player.progressBar.setVisibility(View.GONE);
		// A cancelled or partial run passes complete as false, so Download stays enabled for
		// another try.
		owner.player.downloadButton.setEnabled(!complete);
		Toast.makeText(owner.player, message, Toast.LENGTH_SHORT).show();
	}
}
