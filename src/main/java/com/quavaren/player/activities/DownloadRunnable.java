/*
 * Walks the publication in a fixed order: all page files, then HD pages in render mode 2, then
 * each page's elements. Progress is counted by incrementing player.progressValue, and failures by
 * files that come back missing or empty. Every loop tests going() before each item, so cancel,
 * abort or destroy stops the run at the next item. The outcome picks one of three messages, stores
 * stats and the version only when complete, and posts DownloadDoneRunnable to progressHandler.
 */
package com.quavaren.player.activities;

import android.os.SystemClock;
import com.quavaren.player.download.DeviceMemory;
import com.quavaren.player.model.DownloadQueue;
import info.slovenia.catalogues.R;
import java.io.File;

/**
 * Thread "***downloadPublication" (startDownload): downloads the whole publication for offline
 * reading (pages, HD pages, pictures, audio, video, gallery images), one progress step per item
 * (UserExperienceRunnable shows them), until the dialog's Cancel. A complete download is stored
 * with its size and speed, and as the version downloaded (as silentBackgroundDownload does); one
 * with files it could not fetch stores neither and says it finished with some files failed.
 */
final class DownloadRunnable implements Runnable {
	final Player player;
	// the files this run was to fetch and did not get
	private int failed;

	DownloadRunnable(Player player) {
		this.player = player;
	}

	/**
	 * Read before every item, because the UI thread sets these flags while this thread runs.
	 */
	private boolean going() {
		return !player.downloadCancelled && !player.abortRequested && !Player.destroyed;
	}

	private void step() {
		player.progressValue++;
	}

	/**
	 * A null path or a zero-length file counts as failed. Any non-empty file counts as fetched.
	 */
	private void check(String path) {
		if (path == null || new File(path).length() == 0)
			failed++;
	}

	@Override
	public void run() {
		DownloadQueue queue = player.downloadQueue;
		int pages = player.totalPages;
		// Pages are one-based here, and pageUrls and pageImageChecked are read at page - 1. For
		// example, page 1 uses entry 0.
		for (int page = 1; going() && page <= pages; page++) {
			check(DeviceMemory.fetchPageFile(Player.buildRequestUrl(player.baseUrl, player.pageUrls[page - 1], player.projectName,
					player.editionName), Player.catalogueId, page, false, queue));
			// Marked checked even when the fetch failed; a failure shows only in failed.
			player.pageImageChecked[page - 1] = true;
			step();
		}
		// The HD pass adds its own steps only in render mode 2, so the total step count depends on
		// the mode.
		for (int page = 1; player.renderMode == 2 && going() && page <= pages; page++) {
			check(DeviceMemory.downloadHdPage(Player.buildHdUrl(player.baseUrl, player.pageUrls[page - 1], player.projectName,
					player.editionName), Player.catalogueId, page, false));
			step();
		}
		// Without page data no element is fetched, and the run can still end as complete.
		for (int i = 0; Player.pageData != null && going() && i < pages; i++) {
			loadElements(i, queue);
		}
		// Cancel takes precedence over failures: a run stopped after a failure still reports
		// download_canceled.
		final int message = !going() ? R.string.download_canceled : failed > 0 ? R.string.download_message_partially_end : R.string.downloaded;
		final boolean complete = message == R.string.downloaded;
		if (complete) {
			// Speed is in megabits per second. For example, 20 MB (of 1048576 bytes each) in 10 s
			// gives 20 * 8 / 10 = 16. Zero seconds gives 0 instead of dividing by zero.
			float seconds = (SystemClock.uptimeMillis() - player.downloadStartTime) / 1000.0f;
			float sizeMb = queue.bytesReceived / 1048576.0f;
			Player.storeDownloadStats(player, sizeMb, seconds > 0 ? sizeMb * 8 / seconds : 0);
			player.saveDownloadState(player.editionVersion);
			Player.playNotificationSound(player);
		}
		// downloading is cleared on this thread before the post; downloadRunning is cleared later,
		// on the UI thread.
		player.downloading = false;
		player.progressHandler.post(new DownloadDoneRunnable(this, complete, message));
	}

	// The pictures, audio, video and gallery images of a page (index).
	private void loadElements(int index, DownloadQueue queue) {
		// Only visible pictures are fetched, and only they add a progress step. Audio, video and
		// gallery files count toward failed but add no step.
		for (int e = 0; going() && e < Player.pageData.pages[index].images.length; e++) {
			if (Player.pageData.pages[index].isItemVisible(e)) {
				check(DeviceMemory.downloadResource(Player.pageData.pages[index].images[e].url, Player.catalogueId,
						Player.pageData.pages[index].images[e].id, "picture", player.editionVersion, false, queue));
				step();
			}
		}
		for (int a = 0; going() && a < Player.pageData.pages[index].audios.length; a++) {
			if (Player.pageData.pages[index].hasAudioFile(a))
				check(DeviceMemory.downloadMedia(Player.pageData.pages[index].audios[a].url, Player.catalogueId,
						Player.pageData.pages[index].audios[a].id, false, queue));
		}
		for (int v = 0; going() && v < Player.pageData.pages[index].videos.length; v++) {
			if (Player.pageData.pages[index].videos[v] != null && Player.pageData.pages[index].videos[v].url != null)
				check(DeviceMemory.downloadResource(Player.pageData.pages[index].videos[v].url, Player.catalogueId,
						Player.pageData.pages[index].videos[v].id, "video", player.editionVersion, false, queue));
		}
		// Galleries are optional per page. A missing gallery or a gallery with no entries is
		// skipped.
		for (int g = 0; Player.pageData.pages[index].photoGalleries != null && going()
				&& g < Player.pageData.pages[index].photoGalleries.length; g++) {
			if (Player.pageData.pages[index].photoGalleries[g] == null || Player.pageData.pages[index].photoGalleries[g].gallery == null
					|| Player.pageData.pages[index].photoGalleries[g].gallery.entries == null)
				continue;
			for (int image = 0; going() && image < Player.pageData.pages[index].photoGalleries[g].gallery.entries.length; image++) {
				int id = Player.pageData.pages[index].photoGalleries[g].id;
				// Each entry's thumb, image and bigImage are fetched with kinds 2, 1 and 3, and
				// each of the three counts toward failed on its own.
				check(DeviceMemory.downloadGalleryImage(Player.pageData.pages[index].photoGalleries[g].gallery.entries[image].thumb,
						Player.catalogueId, id, image, 2, false, queue));
				check(DeviceMemory.downloadGalleryImage(Player.pageData.pages[index].photoGalleries[g].gallery.entries[image].image,
						Player.catalogueId, id, image, 1, false, queue));
				check(DeviceMemory.downloadGalleryImage(Player.pageData.pages[index].photoGalleries[g].gallery.entries[image].bigImage,
						Player.catalogueId, id, image, 3, false, queue));
			}
		}
		// Set even when the loops above stopped early on cancel.
		Player.audioChecked[index] = true;
		player.galleryImagesChecked[index] = true;
	}
}
