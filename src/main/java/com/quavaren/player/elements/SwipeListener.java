/*
 * SwipeElement fires this on a release that turned no frames.
 */
package com.quavaren.player.elements;

import android.view.View;

/** Tap callback of swipe elements, with the frame shown. */
public interface SwipeListener {
	void onTap(View swipe, int page, int frame);
}
