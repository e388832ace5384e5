/*
 * A Gallery backed by a fixed-size bitmap array that PictureAdapter reads. setPicture posts the
 * store to the UI thread, and recycle frees every picture and empties the slots.
 */
package com.quavaren.player.elements;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.BaseAdapter;
import android.widget.Gallery;

/**
 * A strip of pictures showing one at a time; the selection is the picture shown.
 */
public class GalleryView extends Gallery {
	final Bitmap[] pictures;
	final BaseAdapter adapter = new PictureAdapter(this);

	public GalleryView(Context context, int pictureCount) {
		super(context);
		pictures = new Bitmap[pictureCount];
		setSpacing(0);
		setAdapter(adapter);
	}

	/** Hands a decoded picture to the gallery (from any thread). */
	public void setPicture(final int index, final Bitmap bitmap) {
		post(new SetPictureRunnable(this, index, bitmap));
	}

	/** Frees the pictures. */
	public void recycle() {
		for (int i = 0; i < pictures.length; i++) {
			if (pictures[i] != null && !pictures[i].isRecycled())
				pictures[i].recycle();
			// Each slot is nulled so the adapter shows empty views instead of recycled bitmaps.
			pictures[i] = null;
		}
		adapter.notifyDataSetChanged();
	}
}
