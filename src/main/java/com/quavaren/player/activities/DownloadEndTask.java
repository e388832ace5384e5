/*
 * Reports downloadIndex of downloadTotal before onDownloadFinished. The bar, last set to index - 1
 * by DownloadStepTask, thereby reaches the final count.
 */
package com.quavaren.player.activities;

// Posted when the download thread ends: the last item shows as done, then the download finishes.
final class DownloadEndTask implements Runnable {
	final FrontEnd owner;

	DownloadEndTask(final FrontEnd o) { owner = o; }

	@Override
	public final void run() {
		owner.callbacks.onDownloadProgress(owner.downloadIndex, owner.downloadTotal);
		owner.callbacks.onDownloadFinished();
	}
}
