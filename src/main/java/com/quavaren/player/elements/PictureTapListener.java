/*
 * Turns Gallery item clicks on a PictureElement into GestureListener taps. The page is read from
 * the element at tap time, so it follows setPage.
 */
package com.quavaren.player.elements;

import android.view.View;
import android.widget.AdapterView;

// A tap on a picture asks the listener for it in full screen (PictureElement.setListener).
final class PictureTapListener implements AdapterView.OnItemClickListener {
	final PictureElement owner;
	final GestureListener listener;

	PictureTapListener(final PictureElement o, final GestureListener l) {
		owner = o;
		listener = l;
	}

	@Override
	public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		listener.onTap(owner, owner.page);
	}
}
