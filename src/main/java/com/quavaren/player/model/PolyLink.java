/*
 * A hotspot link whose geometry is a polygon given as an array of points.
 */
package com.quavaren.player.model;

import android.graphics.PointF;

public class PolyLink extends HotspotLink {
	public PointF[] points;
}
