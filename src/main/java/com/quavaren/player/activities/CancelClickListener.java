/*
 * Marks the download as cancelled before closing the dialog. Nothing here stops the thread
 * directly; it notices the mark on its next check.
 */
package com.quavaren.player.activities;

import android.content.DialogInterface;

// "Cancel" of the download dialog: the download thread stops at its next check.
final class CancelClickListener implements DialogInterface.OnClickListener {
	final Player owner;

	CancelClickListener(final Player o) { owner = o; }

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		Player.markDownloadCancelled(owner);
		dialog.dismiss();
	}
}
