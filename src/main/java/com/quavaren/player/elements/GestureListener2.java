/*
 * TextTapListener fires this, and only when a listener is set.
 */
package com.quavaren.player.elements;

import android.view.View;

/** Tap callback of text (audio) elements, with the element's sound file. */
public interface GestureListener2 {
	void onTap(View text, int page, String content);
}
