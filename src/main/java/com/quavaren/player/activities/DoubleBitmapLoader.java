/*
 * Reads Player.currentPage when run, not when posted, so the spread decoded is whichever page is
 * current at that moment.
 */
package com.quavaren.player.activities;

import android.graphics.BitmapFactory;

// Posted by loadPageBitmap in two-page mode: decodes the spread of the current page and shows it.
final class DoubleBitmapLoader implements Runnable {
	private final Player player;
	private final String path;
	private final BitmapFactory.Options options;

	DoubleBitmapLoader(Player player, String path, BitmapFactory.Options options) {
		this.player = player;
		this.path = path;
		this.options = options;
	}

	@Override
	public void run() {
		SingleBitmapLoader.show(player, PageDecodeTask.decodeSpread(player, Player.currentPage, path, options));
	}
}
