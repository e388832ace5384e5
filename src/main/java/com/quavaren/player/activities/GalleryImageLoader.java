/*
 * Runs off the UI thread. An http URL is downloaded through DeviceMemory to a local path, and
 * anything else is taken as a path already. The decoded bitmap is then posted to the UI thread.
 */
package com.quavaren.player.activities;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.quavaren.player.download.DeviceMemory;

// Thread "***galleryImage" (PhotoGalleryFull.load): loads one photo of the gallery into its view.
final class GalleryImageLoader implements Runnable {
	final PhotoGalleryFull owner;
	final ImageView view;
	final String url;
	final int galleryId;
	final int index;

	GalleryImageLoader(final PhotoGalleryFull o, final ImageView v, final String u, final int g, final int i) { owner = o; view = v; url = u; galleryId = g; index = i; }

	@Override
	public final void run() {
		final String path = url != null && url.startsWith("http")
				? DeviceMemory.downloadGalleryImage(url, Player.catalogueId, galleryId, index, 3, true, null) : url;
		final Bitmap bitmap = PicFull.decodeFile(path);
		// A photo that fails to decode leaves the view unchanged.
		if (bitmap != null)
			owner.runOnUiThread(new GalleryImageShow(view, bitmap));
	}
}
