/*
 * Download listener that ignores per-piece progress and only increments the owner's
 * downloadedCount when an item finishes, whether it failed or not.
 */
package com.quavaren.player.activities;

import com.quavaren.player.download.DownloadListener;

final class CountingProgressListener implements DownloadListener {
	final FrontEnd owner;

	CountingProgressListener(final FrontEnd o) { owner = o; }

	@Override
	public final void onProgress(final int finishedPieces) { }

	@Override
	public final void onItemDone(final boolean error) { owner.downloadedCount++; }
}
