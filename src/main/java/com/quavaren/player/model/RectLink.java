/*
 * A hotspot link whose geometry is a box given by x, y, width and height.
 */
package com.quavaren.player.model;

public class RectLink extends HotspotLink {
	public int x;
	public int y;
	public int width;
	public int height;
}
