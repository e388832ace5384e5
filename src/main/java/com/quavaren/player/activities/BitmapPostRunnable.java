package com.quavaren.player.activities;

import android.graphics.Bitmap;

// Posted by decodePageImage: hands the decoded picture to its element, kept within the texture size.
final class BitmapPostRunnable implements Runnable {
	private final Player player;
	private final int pageIndex;
	private final int slot;
	private final Bitmap bitmap;

	BitmapPostRunnable(Player player, int pageIndex, int slot, Bitmap bitmap) {
		this.player = player;
		this.pageIndex = pageIndex;
		this.slot = slot;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		// the page may have changed since the decode started
		if (Player.destroyed || !Player.bitmapCache.hasElement(slot) || !Player.bitmapCache.elements[slot].hasPage(pageIndex + 1)) {
			bitmap.recycle();
			return;
		}
		Bitmap shown = Player.downscaleBitmap(player, bitmap);
		if (shown != bitmap)
			bitmap.recycle();
		Player.bitmapCache.elements[slot].setFrames(new Bitmap[] { shown });
	}
}
