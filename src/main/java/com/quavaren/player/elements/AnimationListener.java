/*
 * A callback interface: onTap receives the tapped view and its page.
 */
package com.quavaren.player.elements;

import android.view.View;

/** Tap callback of simple animation elements. */
public interface AnimationListener {
	void onTap(View animation, int page);
}
