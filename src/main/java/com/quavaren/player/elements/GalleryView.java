package com.quavaren.player.elements;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * A strip of pictures showing one at a time; the selection is the picture shown.
 */
public class GalleryView extends Gallery {
	private final Bitmap[] pictures;
	private final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return pictures.length;
		}

		@Override
		public Object getItem(int position) {
			return pictures[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			view.setLayoutParams(new Gallery.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			view.setImageBitmap(pictures[position]);
			return view;
		}
	};

	public GalleryView(Context context, int pictureCount) {
		super(context);
		pictures = new Bitmap[pictureCount];
		setSpacing(0);
		setAdapter(adapter);
	}

	/** Hands a decoded picture to the gallery (from any thread). */
	public void setPicture(final int index, final Bitmap bitmap) {
		post(new Runnable() {
			@Override
			public void run() {
				pictures[index] = bitmap;
				adapter.notifyDataSetChanged();
			}
		});
	}

	/** Frees the pictures. */
	public void recycle() {
		for (int i = 0; i < pictures.length; i++) {
			if (pictures[i] != null && !pictures[i].isRecycled())
				pictures[i].recycle();
			pictures[i] = null;
		}
		adapter.notifyDataSetChanged();
	}
}
