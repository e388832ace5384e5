/*
 * Calls onCheckFinished first and reads downloading afterwards, so a download started inside that
 * callback suppresses onSkipped.
 */
package com.quavaren.player.activities;

// ListLoader.complete: the final check; the run ends with onSkipped unless the check started a download.
final class CheckCompleteTask implements Runnable {
	final FrontEnd owner;

	CheckCompleteTask(final FrontEnd o) { owner = o; }

	@Override
	public final void run() {
		owner.callbacks.onCheckFinished();
		if (!owner.downloading) owner.callbacks.onSkipped();
	}
}
