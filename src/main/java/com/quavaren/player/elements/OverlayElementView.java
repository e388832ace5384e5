/*
 * A concrete HotspotView; construction passes straight to HotspotView, which handles placement,
 * image loading and hit-testing.
 */
package com.quavaren.player.elements;

import android.content.Context;
import android.graphics.RectF;

/**
 * A hotspot overlay at (x, y) with the size of bounds: its source image over the page. index is
 * its place in the holder's array.
 */
public class OverlayElementView extends HotspotView {

	public OverlayElementView(Context context, String source, int x, int y, int type, RectF bounds, int xOffset,
			int index, int pageIndex) {
		super(context, source, x, y, type, bounds, xOffset, pageIndex);
	}
}
