/*
 * The coordinates are in the same space that HotspotView.containsPoint takes.
 */
package com.quavaren.player.elements;

import android.view.View;

/** Tap on an interactive animated element; x and y are in its parent layout. */
public interface InteractiveTouchListener {
	boolean onElementTouch(View element, float x, float y);
}
