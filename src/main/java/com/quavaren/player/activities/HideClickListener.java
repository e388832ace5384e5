/*
 * Dialog button handler whose click only dismisses the dialog it was pressed in, leaving any work
 * started elsewhere untouched.
 */
package com.quavaren.player.activities;

import android.content.DialogInterface;

// "Hide" of the download dialog: the download goes on, shown by the progress bar.
final class HideClickListener implements DialogInterface.OnClickListener {
	final Player owner;

	HideClickListener(final Player o) { owner = o; }

	@Override
	public final void onClick(final DialogInterface dialog, final int which) { dialog.dismiss(); }
}
