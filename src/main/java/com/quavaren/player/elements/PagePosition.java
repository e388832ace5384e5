/*
 * A plain value holder for one keyframe of a step. Every field is public, and the constructor sets
 * them all in declaration order.
 */
package com.quavaren.player.elements;

/**
 * One start or end state of an element animation step (alpha and zoom in percent).
 */
public class PagePosition {
	public int x;
	public int y;
	public int alpha;
	/**
	 * As a percentage, 100 is the natural size and 50 is half of it.
	 */
	public int zoom;
	public int rotation;
	public int motionX;
	public int motionY;
	public int panX; // pan offset of the content
	public int panY;

	public PagePosition(int x, int y, int alpha, int zoom, int rotation, int motionX, int motionY, int panX, int panY) {
		this.x = x;
		this.y = y;
		this.alpha = alpha;
		this.zoom = zoom;
		this.rotation = rotation;
		this.motionX = motionX;
		this.motionY = motionY;
		this.panX = panX;
		this.panY = panY;
	}
}
