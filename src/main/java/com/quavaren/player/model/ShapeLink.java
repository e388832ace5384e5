/*
 * Adds the integer box that bounds the ellipse to the shared link fields.
 */
package com.quavaren.player.model;

/** An elliptic link inside the box x, y, width, height. */
public class ShapeLink extends HotspotLink {
	public int x;
	public int y;
	public int width;
	public int height;
}
