/*
 * Worker that parses the saved list copy and posts the matching result task to FrontEnd's handler.
 */
package com.quavaren.player.activities;

// Thread "***loadPackageCopy": reads the copy of the last list loaded; shows it, or that no list is to be had.
final class PackageCopyLoadRunnable implements Runnable {
	final FrontEnd owner;

	PackageCopyLoadRunnable(final FrontEnd o) { owner = o; }

	@Override
	public final void run() {
		int r;
		try {
			r = owner.getAndParsePackageXML(true);
		} catch (Exception e) {
			// Any exception counts as failure, the same as a nonzero result, so the unavailable
			// message is shown.
			r = -2;
		}
		owner.handler.post(r == 0 ? owner.packageLoadedTask : new ListUnavailableTask(owner));
	}
}
