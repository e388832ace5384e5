/*
 * A HotspotView that narrows the hit test to a polygon. The constructor parses the corner string
 * into page-unit arrays. containsPoint first relies on the parent's test, then maps the point into
 * page units and counts how many polygon edges a ray from it crosses.
 */
package com.quavaren.player.elements;

import android.content.Context;
import android.graphics.RectF;

/**
 * A polygon hotspot filling bounds: source is its corners in page units, "x,y*x,y*...". index is
 * its place in the holder's array.
 */
public class ContentElementView extends HotspotView {
	private final RectF bounds;
	private final float[] xs;
	private final float[] ys;

	public ContentElementView(Context context, String source, RectF bounds, int xOffset, int index, int pageIndex) {
		super(context, null, Math.round(bounds.left), Math.round(bounds.top), 0, bounds, xOffset, pageIndex);
		this.bounds = bounds;
		// The corner string must be well formed; a corner without a comma or with a non-numeric
		// part throws during construction.
		String[] corners = source.split("\\*");
		xs = new float[corners.length];
		ys = new float[corners.length];
		for (int i = 0; i < corners.length; i++) {
			String[] xy = corners[i].split(",");
			xs[i] = Float.parseFloat(xy[0]);
			ys[i] = Float.parseFloat(xy[1]);
		}
	}

	/** Whether the point (in the parent layout) falls inside the polygon (even-odd rule). */
	@Override
	public boolean containsPoint(float px, float py) {
		if (!super.containsPoint(px, py))
			return false;
		// This maps the point from the parent layout into page units. For example, with bounds
		// left 100 and width 200, and the view at left 50 with width 400, px 250 gives 100 +
		// 200·200/400 = 200.
		float x = bounds.left + (px - getLeft()) * bounds.width() / getWidth();
		float y = bounds.top + (py - getTop()) * bounds.height() / getHeight();
		boolean inside = false;
		// j trails i, starting at the last corner, so the edge from the last corner back to the
		// first is also tested.
		for (int i = 0, j = xs.length - 1; i < xs.length; j = i++) {
			// The division runs only when the y test finds the edge crossing the point's height,
			// so its two ends differ in y and the divisor is never zero.
			if ((ys[i] > y) != (ys[j] > y) && x < (xs[j] - xs[i]) * (y - ys[i]) / (ys[j] - ys[i]) + xs[i])
				inside = !inside;
		}
		return inside;
	}
}
