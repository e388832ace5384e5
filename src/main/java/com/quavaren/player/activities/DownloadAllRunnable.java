/*
 * Downloads each target publication on a background thread. Before each one it posts a
 * DownloadStepTask numbered first + i, and after the loop it posts one DownloadEndTask, whether
 * the loop ended by cancel or by finishing. It shares downloadCanceled, failedCount and
 * pageDownloader with FrontEnd, which reads them on the UI thread.
 */
package com.quavaren.player.activities;

import android.util.Log;

import com.quavaren.player.download.OfflinePageDownloader;
import com.quavaren.player.model.DownloadQueue;

// Thread "***downloadAll": downloads the targets one after another; each step and the end are posted to FrontEnd.
final class DownloadAllRunnable implements Runnable {
	final FrontEnd owner;
	private final PublicationList list;
	private final int[] targets;
	private final int first;
	private final DownloadQueue stats;

	DownloadAllRunnable(final FrontEnd o, final PublicationList l, final int[] t, final int f, final DownloadQueue s) {
		owner = o;
		list = l;
		targets = t;
		first = f;
		stats = s;
	}

	@Override
	public final void run() {
		final CountingProgressListener counter = new CountingProgressListener(owner);
		// downloadCanceled is checked before each item and again after the new downloader is
		// published, so a cancel arriving in between skips that item's download.
		for (int i = 0; i < targets.length && !owner.downloadCanceled; i++) {
			final PublicationList.Publication p = list.publications[targets[i]];
			owner.handler.post(new DownloadStepTask(owner, first + i));
			final OfflinePageDownloader downloader = new OfflinePageDownloader();
			downloader.setListener(counter);
			// owner always holds the downloader of the item in progress.
			owner.pageDownloader = downloader;
			if (owner.downloadCanceled) break;
			int r;
			try {
				r = downloader.download(p.editionId, p.offlineUrl, stats);
			} catch (RuntimeException e) {
				Log.e("eDitionPlayer.Player", "download " + p.editionId + ": " + e);
				r = -1;
			}
			// Negative results count as failures and 0 as success. Any positive result is neither
			// counted nor stored.
			if (r < 0) owner.failedCount++;
			// a finished update is stored in "Updated" (not in "Versions": Player keeps that for its page cache)
			if (r == 0 && owner.updating) owner.getSharedPreferences("Updated", FrontEnd.MODE_PRIVATE).edit().putInt(Integer.toString(p.editionId), p.version).commit();
		}
		owner.handler.post(new DownloadEndTask(owner));
	}
}
