/*
 * Closes the offer first, then starts the download through startDownload.
 */
package com.quavaren.player.activities;

import android.content.DialogInterface;

// "Download" of the download offer.
final class DownloadOfferAcceptListener implements DialogInterface.OnClickListener {
	final Player owner;

	DownloadOfferAcceptListener(final Player o) { owner = o; }

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
		owner.startDownload();
	}
}
