/*
 * Passes Player.openPictureFullscreen the owner, the tapped view's id and null.
 */
package com.quavaren.player.activities;

import android.view.View;

import com.quavaren.player.elements.GestureListener;

// A tap on a picture element shows the picture (its id is the element's) in full screen.
final class PictureClickListener implements GestureListener {
	final Player owner;

	PictureClickListener(final Player o) { owner = o; }

	@Override
	public final void onTap(final View picture, final int page) { Player.openPictureFullscreen(owner, picture.getId(), null); }
}
