/*
 * Records the index on FrontEnd, then reports index - 1 items done. For example, item 3 starting
 * shows 2 of downloadTotal.
 */
package com.quavaren.player.activities;

// Posted as the download of item index begins: the dialog and the bar show the items done.
final class DownloadStepTask implements Runnable {
	final FrontEnd owner;
	private final int index;

	DownloadStepTask(final FrontEnd o, final int i) {
		owner = o;
		index = i;
	}

	@Override
	public final void run() {
		owner.downloadIndex = index;
		owner.callbacks.onDownloadProgress(index - 1, owner.downloadTotal);
	}
}
