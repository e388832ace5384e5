/*
 * Reaches FrontEnd through its ErrorDialogBase owner's activity field and calls loadCachedList.
 * The dialog is not dismissed here.
 */
package com.quavaren.player.activities;

import android.content.DialogInterface;

// Continue after a list error: FrontEnd goes on with the list cached by its last good load.
final class DialogOkListener implements DialogInterface.OnClickListener {
	final ErrorDialogBase owner;

	DialogOkListener(final ErrorDialogBase o) { owner = o; }

	@Override
	public final void onClick(final DialogInterface dialog, final int which) { owner.activity.loadCachedList(); }
}
