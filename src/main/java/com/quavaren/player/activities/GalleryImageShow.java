/*
 * Must run on the UI thread because it sets the bitmap on the view directly; GalleryImageLoader
 * posts it with runOnUiThread.
 */
package com.quavaren.player.activities;

import android.graphics.Bitmap;
import android.widget.ImageView;

// Posted by GalleryImageLoader: shows the loaded photo in its view.
final class GalleryImageShow implements Runnable {
	final ImageView view;
	final Bitmap bitmap;

	GalleryImageShow(final ImageView o, final Bitmap b) { view = o; bitmap = b; }

	@Override
	public final void run() { view.setImageBitmap(bitmap); }
}
