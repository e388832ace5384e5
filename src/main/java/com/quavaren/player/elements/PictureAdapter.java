/*
 * Exposes GalleryView.pictures to the Gallery: one item per slot, empty slots included, with the
 * position as the id. getView reuses an ImageView when one is offered, and sets its bitmap,
 * fitting and full-size layout every time.
 */
package com.quavaren.player.elements;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

// The gallery's pictures, one image view each, fitted whole (GalleryView.adapter).
final class PictureAdapter extends BaseAdapter {
	final GalleryView owner;

	PictureAdapter(final GalleryView o) { owner = o; }

	@Override
	public final int getCount() {
		return owner.pictures.length;
	}

	@Override
	public final Object getItem(final int position) {
		return owner.pictures[position];
	}

	@Override
	public final long getItemId(final int position) {
		return position;
	}

	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		// Any other kind of convertView is replaced, so only ImageViews are reused.
		ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(owner.getContext());
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		view.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
		// A null slot clears the image, so a picture not yet loaded shows nothing.
		view.setImageBitmap(owner.pictures[position]);
		return view;
	}
}
