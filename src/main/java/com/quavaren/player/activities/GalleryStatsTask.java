/*
 * Splits the id list, parses each trimmed part and reports every valid id through
 * Player.reportStatistics.
 */
package com.quavaren.player.activities;

import com.quavaren.player.util.Common;

/**
 * Thread "***addGallerySelectImageStatistics": reports each photo viewed in PhotoGalleryFull.
 * images is its "Images" result, the comma-separated photo ids; the result code only says the
 * gallery was not cancelled.
 */
final class GalleryStatsTask implements Runnable {
	private final Player player;
	private final String images;

	GalleryStatsTask(Player player, String images, int resultCode) {
		this.player = player;
		this.images = images;
	}

	@Override
	public void run() {
		// Nothing is reported when there are no ids or no statistics reporter.
		if (images == null || player.statisticsReporter == null)
			return;
		for (String part : images.split(",")) {
			// Example: " 3, x,7" reports 3 and 7; "x" parses to -1 and is skipped.
			int id = Common.parseIntOrDefault(part.trim(), -1);
			if (id != -1)
				Player.reportStatistics(player, id);
		}
	}
}
