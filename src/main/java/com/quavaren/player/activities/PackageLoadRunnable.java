/*
 * Fetches and parses the package XML, and when auto-update is on, prepares the update run from the
 * stored versions. It then posts either packageLoadedTask or an error dialog to the FrontEnd
 * handler.
 */
package com.quavaren.player.activities;

import android.util.Log;

final class PackageLoadRunnable implements Runnable {
	final FrontEnd owner;

	PackageLoadRunnable(final FrontEnd o) { owner = o; }
	
	@Override
	public final void run() {
		int r;
		
		try {
			r = owner.getAndParsePackageXML(false);
			if (r == 0 && owner.autoUpdate) {
				owner.readStoredVersions();
				owner.collectUpdates();
				owner.resetUpdateRun();
			}
		} catch (Exception e) {
			Log.e("eDitionPlayer.Player", "getAndParsePackageXML ERROR: " + e.getMessage());
			// Any exception becomes code -2, which the dialog reports as an empty package.
			r = -2;
		}
		
		if (r == 0) {
			owner.handler.post(owner.packageLoadedTask);
		} else {
			Log.e("eDitionPlayer.Player", "getAndParsePackageXML.result: " + r);
			owner.handler.post(new PackageErrorDialog(this, owner, r));
		}
	}
}
