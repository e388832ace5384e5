/*
 * ItemLinkClient fires this when a link of the form item:N is tapped.
 */
package com.quavaren.player.elements;

import android.view.View;

/** A gallery item was chosen in a gallery element (page is 1-based). */
public interface GalleryListener {
	void onItemClick(View gallery, int item, int page);
}
