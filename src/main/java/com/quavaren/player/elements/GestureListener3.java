/*
 * PhotoTapListener fires this with the element's current 1-based page.
 */
package com.quavaren.player.elements;

import android.view.View;

/** Tap callback of photo (slideshow) elements; the tapped photo is the selected item. */
public interface GestureListener3 {
	void onTap(View photo, int page);
}
