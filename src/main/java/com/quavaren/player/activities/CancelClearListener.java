/*
 * Only closes the dialog. Nothing is deleted and the player stays open.
 */
package com.quavaren.player.activities;

import android.content.DialogInterface;

// "No" of the clear-cache dialog.
final class CancelClearListener implements DialogInterface.OnClickListener {
	final Player owner;

	CancelClearListener(final Player o) { owner = o; }

	@Override
	public final void onClick(final DialogInterface dialog, final int which) { dialog.dismiss(); }
}
