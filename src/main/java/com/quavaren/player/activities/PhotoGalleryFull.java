/*
 * onCreate reads the gallery, finishes at once when it has no images, and otherwise sets up a
 * pager. The pager's adapter makes one ImageView per position and loads it on a thread, while
 * GalleryPageListener is handed the activity. show records each index in viewed and refreshes the
 * title and caption, and finish turns viewed into the result. show(0) runs at start, so the first
 * photo always counts as viewed.
 */
package com.quavaren.player.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavaren.player.parcels.PhotoGalleryParceable;

import java.util.LinkedHashSet;

import info.slovenia.catalogues.R;

/**
 * A gallery's photos full screen, paged by swiping. In: the PhotoGalleryParceable under
 * "com.quavaren.player.PhotoGalleryElement". Out: RESULT_OK with "Images", the comma-separated ids
 * of the photos shown, each once, in the order first shown (e.g. "12,13,17").
 */
public class PhotoGalleryFull extends Activity {
	private PhotoGalleryParceable gallery;
	private TextView title;
	private TextView caption;
	private final LinkedHashSet<Integer> viewed = new LinkedHashSet<>();

	@Override
	protected void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.photo_gallery_full);
		gallery = getIntent().getParcelableExtra("com.quavaren.player.PhotoGalleryElement");
		if (gallery == null || gallery.getImageUrls() == null || gallery.getImageUrls().length == 0) {
			// Cleared so that finish sets no result and the caller gets the default cancel.
			gallery = null;
			finish();
			return;
		}
		title = (TextView) findViewById(R.id.galleryTitle);
		caption = (TextView) findViewById(R.id.galleryCaption);
		final ViewPager pager = (ViewPager) findViewById(R.id.galleryPager);
		pager.setAdapter(new ImagesAdapter());
		pager.setOnPageChangeListener(new GalleryPageListener(this));
		show(0);
	}

	@Override
	public void finish() {
		if (gallery != null)
			setResult(RESULT_OK, new Intent().putExtra("Images", viewedIds()));
		super.finish();
	}

	/**
	 * The set keeps first-shown order and ignores repeats: viewing indices 0, 2 and then 0 again
	 * gives ids[0],ids[2].
	 */
	String viewedIds() {
		final StringBuilder ids = new StringBuilder();
		for (int index : viewed) {
			if (ids.length() > 0)
				ids.append(',');
			// getIds must have an entry for every image index that was shown.
			ids.append(gallery.getIds()[index]);
		}
		return ids.toString();
	}

	void show(final int index) {
		viewed.add(index);
		final String name = textAt(gallery.getTitles(), index);
		// For example, index 2 of 5 images titled Lake reads "3 of 5  Lake" with two spaces; an
		// empty title adds nothing.
		title.setText((index + 1) + " " + getString(R.string.of) + " " + gallery.getImageUrls().length + (name.length() > 0 ? "  " + name : ""));
		caption.setText(textAt(gallery.getCaptions(), index));
	}

	private static String textAt(final String[] texts, final int index) {
		// A missing array, a short array or a null entry all give an empty string.
		return texts != null && index < texts.length && texts[index] != null ? texts[index] : "";
	}

	// Loads photo index into the view off the UI thread; a URL goes through the gallery's cache, anything else is a file path.
	private void load(final ImageView view, final int index) {
		final String url = gallery.getImageUrls()[index];
		final int galleryId = gallery.getGalleryId();
		// Starts a new thread every time the pager instantiates a page.
		new Thread(new GalleryImageLoader(this, view, url, galleryId, index), "***galleryImage").start();
	}

	private final class ImagesAdapter extends PagerAdapter {
		@Override
		public int getCount() { return gallery.getImageUrls().length; }

		@Override
		public Object instantiateItem(final ViewGroup container, final int position) {
			final ImageView view = new ImageView(PhotoGalleryFull.this);
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The view is in the container before its image starts loading.
			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			load(view, position);
			return view;
		}

		@Override
		public void destroyItem(final ViewGroup container, final int position, final Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(final View view, final Object object) { return view == object; }
	}
}
