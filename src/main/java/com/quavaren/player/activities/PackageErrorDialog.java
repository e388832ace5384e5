/*
 * Builds and shows the alert for a failed package load reported by PackageLoadRunnable, running on
 * the FrontEnd handler. The error code picks the title and message: -1 reports a package error, -3
 * a warning that no package is present, and every other code, including the -2 set on exceptions,
 * reports an empty package. The single positive button uses DialogOkListener. Nothing is shown
 * while FrontEnd.suppressDialogs is set.
 */
package com.quavaren.player.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;

import info.slovenia.catalogues.R;

final class PackageErrorDialog extends ErrorDialogBase {
	final PackageLoadRunnable owner;

	PackageErrorDialog(final PackageLoadRunnable o, final FrontEnd context, final int errorCode) { super(context, errorCode); owner = o; }

	@Override
	public final void run() {
		String buttonText;
		String message;
		String title;
		
		// owner.owner is the FrontEnd activity, used as the dialog context and as the source of
		// all localized strings.
		final AlertDialog alertDialog = new AlertDialog.Builder(owner.owner).create();
		
		switch (errorCode) {
		case -1:
			title = owner.owner.localizedString(R.string.error);
			message = owner.owner.localizedString(R.string.package_error);
			buttonText = owner.owner.localizedString(R.string.continue_caption);
			break;
		case -3:
			title = owner.owner.localizedString(R.string.warning);
			message = owner.owner.localizedString(R.string.no_package_present);
			buttonText = owner.owner.localizedString(R.string.continue_caption);
			break;
		default:
			title = owner.owner.localizedString(R.string.error);
			message = owner.owner.localizedString(R.string.package_empty);
			buttonText = owner.owner.localizedString(R.string.continue_caption);
			break;
		}
		
		alertDialog.setMessage(message);
		alertDialog.setTitle(title);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, buttonText, new DialogOkListener(this));
		alertDialog.setIcon(owner.owner.getDialogIcon());
		if (!FrontEnd.suppressDialogs) alertDialog.show();
	}
}
