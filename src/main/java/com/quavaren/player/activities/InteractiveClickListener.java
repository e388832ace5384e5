/*
 * Tap handler for gallery elements that records which slide was seen and then opens the
 * full-screen gallery for that element.
 */
package com.quavaren.player.activities;

import android.view.View;

import com.quavaren.player.elements.GalleryView;
import com.quavaren.player.elements.GestureListener3;

// A tap on a photo (slideshow) element: the photo shown is counted as a slide seen, and the
// gallery (the element's tag is its index on the page) opens full screen.
final class InteractiveClickListener implements GestureListener3 {
	final Player owner;

	InteractiveClickListener(final Player o) { owner = o; }

	@Override
	public final void onTap(final View photo, final int page) {
		// The selected position starts at 0, so the first photo is reported as slide 1.
		owner.trackGallerySlide(photo.getId(), ((GalleryView) photo).getSelectedItemPosition() + 1);
		Player.openPhotoGallery(owner, (Integer) photo.getTag(), page);
	}
}
