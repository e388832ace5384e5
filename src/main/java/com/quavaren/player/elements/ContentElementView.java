package com.quavaren.player.elements;

import android.content.Context;
import android.graphics.RectF;

/**
 * A hotspot content: its source image filling bounds. index is its place in the holder's array.
 */
public class ContentElementView extends HotspotView {

	public ContentElementView(Context context, String source, RectF bounds, int xOffset, int index, int pageIndex) {
		super(context, source, Math.round(bounds.left), Math.round(bounds.top), 0, bounds, xOffset, pageIndex);
	}
}
