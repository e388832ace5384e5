/*
 * Reads the layer once into a local and downloads the element's source. On success it sets
 * downloadState to 1 and decodes through decodePageImage. loadedPictureCounts[slot] is incremented
 * on every path, even when the element is gone or the download failed, so the count
 * PictureLoadCounter waits for can still be reached.
 */
package com.quavaren.player.activities;

import android.graphics.BitmapFactory;
import com.quavaren.player.download.DeviceMemory;
import com.quavaren.player.elements.AnimatedPage;

/**
 * Thread "***loadPictureAsync#id": downloads a preloaded element's picture and decodes it at its
 * page size (decodePageImage), then counts it in loadedPictureCounts[slot].
 */
final class PictureLoader implements Runnable {
	private final Player player;
	private final int pageIndex;
	private final int slot;
	private final int elementIndex;
	private final int id;

	PictureLoader(Player player, int pageIndex, int slot, int elementIndex, int id) {
		this.player = player;
		this.pageIndex = pageIndex;
		this.slot = slot;
		this.elementIndex = elementIndex;
		this.id = id;
	}

	@Override
	public void run() {
		// a Player opened meanwhile replaces the registry
		final InteractiveLayer layer = Player.interactiveLayer;
		if (!Player.destroyed && layer != null && layer.hasElement(elementIndex)) {
			AnimatedPage element = layer.elements[elementIndex];
			String path = DeviceMemory.downloadResource(element.getSource(), Player.catalogueId, id, "picture", player.editionVersion,
					element.downloadState == 1, null);
			if (path != null) {
				// Set after the first success, so later loads pass true.
				element.downloadState = 1;
				// decodePageImage compares the image's size with the page's variant first
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The bounds pass fills outWidth and outHeight without decoding pixels.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				options.inJustDecodeBounds = false;
				options.inPreferredConfig = player.bitmapConfig;
				player.decodePageImage(elementIndex, pageIndex, 1, path, options, 1, false);
			}
		}
		// Several loaders increment the same slot, so the increment is done under the array's
		// lock.
		synchronized (player.loadedPictureCounts) {
			player.loadedPictureCounts[slot]++;
		}
	}
}
