/*
 * Only onPageSelected is overridden; the other page events keep the library's empty defaults.
 */
package com.quavaren.player.activities;

import android.support.v4.view.ViewPager;

// Shows the title and caption of the photo swiped to (PhotoGalleryFull.show).
final class GalleryPageListener extends ViewPager.SimpleOnPageChangeListener {
	final PhotoGalleryFull owner;

	GalleryPageListener(final PhotoGalleryFull o) { owner = o; }

	@Override
	public final void onPageSelected(final int position) { owner.show(position); }
}
