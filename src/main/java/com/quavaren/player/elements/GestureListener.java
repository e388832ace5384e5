/*
 * PictureTapListener fires this when any item of a PictureElement is tapped.
 */
package com.quavaren.player.elements;

import android.view.View;

/** Tap callback of picture elements. */
public interface GestureListener {
	void onTap(View picture, int page);
}
