/*
 * Prefetches on a worker thread. cache walks one page's images and audios and asks DeviceMemory to
 * store each one. Between items it checks whether the player was destroyed or an abort was
 * requested.
 */
package com.quavaren.player.activities;

import com.quavaren.player.download.DeviceMemory;

/**
 * Thread "***updateFileCache": puts the pictures and audio of the page about to come (index) and
 * of its linked page (1-based, -1 for none) in the cache.
 */
final class FileCacheUpdater implements Runnable {
	private final Player player;
	private final int page;
	private final int linkedPage;

	FileCacheUpdater(Player player, int page, int linkedPage) {
		this.player = player;
		this.page = page;
		this.linkedPage = linkedPage;
	}

	@Override
	public void run() {
		cache(page);
		// linkedPage is 1-based while page is an index. With page 4 and linkedPage 5, 5 - 1 = 4 is
		// the same page and is skipped. linkedPage 7 caches index 6, and a value above totalPages
		// is ignored.
		if (linkedPage > 0 && linkedPage - 1 != page && linkedPage <= player.totalPages)
			cache(linkedPage - 1);
	}

	private boolean stopped() {
		return Player.destroyed || player.abortRequested;
	}

	private void cache(int index) {
		// No page data yet, or an empty page, means there is nothing to fetch.
		if (Player.pageData == null || Player.pageData.pages[index].isEmpty())
			return;
		// stopped() is checked before every item, so an abort takes effect between downloads, not
		// during one.
		for (int i = 0; !stopped() && i < Player.pageData.pages[index].images.length; i++) {
			if (Player.pageData.pages[index].images[i] != null && Player.pageData.pages[index].images[i].url != null)
				DeviceMemory.downloadResource(Player.pageData.pages[index].images[i].url, Player.catalogueId,
						Player.pageData.pages[index].images[i].id, "picture", player.editionVersion, false, null);
		}
		for (int i = 0; !stopped() && i < Player.pageData.pages[index].audios.length; i++) {
			if (Player.pageData.pages[index].hasAudioFile(i))
				DeviceMemory.downloadMedia(Player.pageData.pages[index].audios[i].url, Player.catalogueId,
						Player.pageData.pages[index].audios[i].id, Player.audioChecked[index], null);
		}
	}
}
