/*
 * Dismisses the dialog, clears the edition's cache through Player.clearCache, then closes the
 * player.
 */
package com.quavaren.player.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;

// "Yes" of the clear-cache dialog: deletes the edition's files and leaves the player, whose result
// (set by clearCache) tells the list the edition is no longer downloaded.
final class ConfirmClearListener implements DialogInterface.OnClickListener {
	final Player owner;
	final AlertDialog alert;

	ConfirmClearListener(final Player o, final AlertDialog a) { owner = o; alert = a; }

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		alert.dismiss();
		// clearCache runs before finish, so the result it sets is already in place when the
		// activity closes.
		Player.clearCache(owner);
		owner.finish();
	}
}
