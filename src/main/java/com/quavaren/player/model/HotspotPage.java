/*
 * Keeps a page's rect, poly and shape links in three arrays that start empty rather than null.
 * Each init method replaces its array with a new one of count null slots, which the caller then
 * fills.
 */
package com.quavaren.player.model;

/** The links of one page. */
public class HotspotPage {
	public RectLink[] rectLinks = new RectLink[0];
	public PolyLink[] polyLinks = new PolyLink[0];
	public ShapeLink[] shapeLinks = new ShapeLink[0];

	public void initRectLinks(int count) {
		rectLinks = new RectLink[count];
	}

	public void initPolyLinks(int count) {
		polyLinks = new PolyLink[count];
	}

	public void initShapeLinks(int count) {
		shapeLinks = new ShapeLink[count];
	}
}
