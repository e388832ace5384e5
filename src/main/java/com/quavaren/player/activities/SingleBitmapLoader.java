/*
 * run decodes one page file with the given options. It then passes the bitmap, null included, to
 * show. show puts the bitmap in the flipper slot on display, sets that slot's page id to
 * Player.currentPage and reapplies the slot's image matrix.
 */
package com.quavaren.player.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import com.quavaren.player.util.Common;

// Posted by loadPageBitmap: decodes one page image and shows it in the displayed slot.
final class SingleBitmapLoader implements Runnable {
	private final Player player;
	private final String path;
	private final BitmapFactory.Options options;

	SingleBitmapLoader(Player player, String path, BitmapFactory.Options options) {
		this.player = player;
		this.path = path;
		this.options = options;
	}

	@Override
	public void run() {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			System.gc();
			Log.e(Player.LOG_ID, "SingleBitmapLoader" + Player.getFreeMemoryLabel());
		}
		show(player, bitmap);
	}

	static void show(Player player, Bitmap bitmap) {
		// Once the activity is destroyed no view will take the bitmap, so it is recycled here.
		if (Player.destroyed) {
			if (bitmap != null)
				bitmap.recycle();
			return;
		}
		// The slot is read when show runs, not when the load was posted.
		int slot = Player.pageFlipper.getDisplayedChild();
		// a page without an image leaves the slot empty, not showing the page it held
		Common.setBitmapRecycled(player.pageViews[slot], bitmap);
		player.setPageViewId(slot, Player.currentPage);
		player.applyImageMatrix(slot);
	}
}
