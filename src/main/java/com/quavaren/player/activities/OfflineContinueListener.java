/*
 * Dialog button handler whose click only dismisses the dialog; nothing else changes, so the player
 * keeps its current state.
 */
package com.quavaren.player.activities;

import android.content.DialogInterface;

// "Continue" of the offline dialog: reading goes on without the unavailable content.
final class OfflineContinueListener implements DialogInterface.OnClickListener {
	final Player owner;

	OfflineContinueListener(final Player o) { owner = o; }

	@Override
	public final void onClick(final DialogInterface dialog, final int which) { dialog.dismiss(); }
}
