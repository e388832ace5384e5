/*
 * Each time the dialog is shown it is set to owner.progressValue, so a dialog shown again starts
 * from the progress already reached. The dialog must be a ProgressDialog.
 */
package com.quavaren.player.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;

// The download dialog is shown (again): it shows the progress reached so far.
final class ShowDialogListener implements DialogInterface.OnShowListener {
	final Player owner;

	ShowDialogListener(final Player o) { owner = o; }

	@Override
	public final void onShow(final DialogInterface dialog) { ((ProgressDialog) dialog).setProgress(owner.progressValue); }
}
