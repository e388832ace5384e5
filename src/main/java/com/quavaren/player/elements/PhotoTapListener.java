/*
 * Turns Gallery item clicks into GestureListener3 taps. The clicked position is ignored, and the
 * page is read from the element at tap time, so it follows setPage.
 */
package com.quavaren.player.elements;

import android.view.View;
import android.widget.AdapterView;

// A tap on a photo tells the listener (PhotoElement.setListener).
final class PhotoTapListener implements AdapterView.OnItemClickListener {
	final PhotoElement owner;
	final GestureListener3 listener;

	PhotoTapListener(final PhotoElement o, final GestureListener3 l) {
		owner = o;
		listener = l;
	}

	@Override
	public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		listener.onTap(owner, owner.page);
	}
}
