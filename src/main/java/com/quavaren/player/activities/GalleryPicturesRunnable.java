/*
 * Walks the gallery's entries in order on a worker thread. Each downloaded image is decoded and
 * passed to the element by its index, and the walk stops early once the player is destroyed.
 */
package com.quavaren.player.activities;

import android.graphics.Bitmap;

import com.quavaren.player.download.DeviceMemory;
import com.quavaren.player.elements.GalleryView;
import com.quavaren.player.model.PhotoGalleryItem;

// Gives a mounted photo or picture element its pictures, fetched or from the cache (PhotoGalleriesActivator.loadPictures).
final class GalleryPicturesRunnable implements Runnable {
	final GalleryView element;
	final PhotoGalleryItem item;

	GalleryPicturesRunnable(final GalleryView e, final PhotoGalleryItem i) {
		element = e;
		item = i;
	}

	@Override
	public final void run() {
		for (int image = 0; image < item.gallery.entries.length && !Player.destroyed; image++) {
			Bitmap picture = PicFull.decodeFile(DeviceMemory.downloadGalleryImage(item.gallery.entries[image].image,
					Player.catalogueId, item.id, image, 1, true, null));
			// An image that fails leaves its slot unset while the rest still load.
			if (picture != null)
				element.setPicture(image, picture);
		}
	}
}
