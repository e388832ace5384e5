/*
 * Runs progressUpdater and then reposts itself on dialogHandler unconditionally, so it keeps
 * ticking until it is removed from that handler.
 */
package com.quavaren.player.activities;

// Refreshes the download dialog's text every second while a download runs (FrontEnd.progressTick).
final class ProgressTickRunnable implements Runnable {
	final FrontEnd owner;

	ProgressTickRunnable(final FrontEnd o) { owner = o; }

	@Override
	public final void run() {
		owner.progressUpdater.run();
		owner.dialogHandler.postDelayed(this, 1000);
	}
}
