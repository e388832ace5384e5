/*
 * Runs on the UI thread holding a freshly decoded bitmap. It owns that bitmap and must either
 * recycle it or hand it to an element, so none is left unreleased.
 */
package com.quavaren.player.activities;

import android.graphics.Bitmap;

// Posted by decodePageImage: hands the decoded picture to its element, kept within the texture size.
final class BitmapPostRunnable implements Runnable {
	private final Player player;
	private final int pageIndex;
	private final int elementIndex;
	private final Bitmap bitmap;

	BitmapPostRunnable(Player player, int pageIndex, int elementIndex, Bitmap bitmap) {
		this.player = player;
		this.pageIndex = pageIndex;
		this.elementIndex = elementIndex;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		// the page may have changed since the decode started
		// a Player opened meanwhile replaces the registry
		final InteractiveLayer layer = Player.interactiveLayer;
		// hasPage is given pageIndex + 1, so index 0 is checked as page 1.
		if (Player.destroyed || layer == null || !layer.hasElement(elementIndex) || !layer.elements[elementIndex].hasPage(pageIndex + 1)) {
			bitmap.recycle();
			return;
		}
		// downscaleBitmap may return the same bitmap when it already fits. Only when a different
		// bitmap comes back can the original be recycled.
		Bitmap shown = Player.downscaleBitmap(player, bitmap);
		if (shown != bitmap)
			bitmap.recycle();
		layer.elements[elementIndex].setFrames(new Bitmap[] { shown });
	}
}
