/*
 * Runs on the UI thread: it stores the bitmap in its slot and notifies the adapter so the Gallery
 * redraws. The index must lie within pictures.
 */
package com.quavaren.player.elements;

import android.graphics.Bitmap;

// Puts a decoded picture in the gallery on the UI thread (GalleryView.setPicture).
final class SetPictureRunnable implements Runnable {
	final GalleryView owner;
	final int index;
	final Bitmap bitmap;

	SetPictureRunnable(final GalleryView o, final int i, final Bitmap b) {
		owner = o;
		index = i;
		bitmap = b;
	}

	@Override
	public final void run() {
		owner.pictures[index] = bitmap;
		owner.adapter.notifyDataSetChanged();
	}
}
