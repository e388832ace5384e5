/*
 * Runnable that calls FrontEnd.openPending when it is posted and run.
 */
package com.quavaren.player.activities;

// FrontEnd's openPendingTask: opens the pending publication.
final class OpenPendingTask implements Runnable {
	final FrontEnd owner;

	OpenPendingTask(final FrontEnd o) { owner = o; }

	@Override
	public final void run() { owner.openPending(); }
}
