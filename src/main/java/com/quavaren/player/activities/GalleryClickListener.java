/*
 * Forwards a gallery item click to Player.openPhotoGallery with the item and page; the clicked
 * view itself is not used.
 */
package com.quavaren.player.activities;

import android.view.View;

import com.quavaren.player.elements.GalleryListener;

// An item chosen in a gallery element opens its photo gallery in full screen.
final class GalleryClickListener implements GalleryListener {
	final Player owner;

	GalleryClickListener(final Player o) { owner = o; }

	@Override
	public final void onItemClick(final View gallery, final int item, final int page) { Player.openPhotoGallery(owner, item, page); }
}
