/*
 * Leaves all cancel handling to FrontEnd.cancelDownload.
 */
package com.quavaren.player.activities;

import android.content.DialogInterface;

// "Cancel" of FrontEnd's download dialog.
final class DownloadCancelListener implements DialogInterface.OnClickListener {
	final FrontEnd owner;

	DownloadCancelListener(final FrontEnd o) { owner = o; }

	@Override
	public final void onClick(final DialogInterface dialog, final int which) { owner.cancelDownload(); }
}
