/*
 * Shows the status bar progress with zero counts, then starts the loader.
 */
package com.quavaren.player.activities;

final class RefreshRunnable implements Runnable {
	final FrontEnd owner;

	RefreshRunnable(final FrontEnd o) { owner = o; }
	
	@Override
	public final void run() {
		owner.showProgress(owner.statusBar, 0, 0);
		owner.loader.start();
	}
}
