/*
 * Only dismisses the offer. Nothing is stored here, so declining is not remembered.
 */
package com.quavaren.player.activities;

import android.content.DialogInterface;

// "Not now" of the download offer.
final class DownloadOfferDeclineListener implements DialogInterface.OnClickListener {
	final Player owner;

	DownloadOfferDeclineListener(final Player o) { owner = o; }

	@Override
	public final void onClick(final DialogInterface dialog, final int which) { dialog.dismiss(); }
}
