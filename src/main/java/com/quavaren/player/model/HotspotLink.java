/*
 * Holds the state that every kind of page link shares, on top of PageAction's action list: the
 * pages it belongs to, a Catalogue style, a nested action target with a preload flag and path, a
 * source string, a type code and bounds. Subclasses add only their own geometry.
 */
package com.quavaren.player.model;

import android.graphics.RectF;

import java.util.ArrayList;

/** Fields shared by the rectangle, polygon and shape links of a page. */
public abstract class HotspotLink extends PageAction {
	public ArrayList<Integer> pageNumbers = new ArrayList<>(2);
	public Catalogue style;
	// Remote resource the link refers to (preloaded with the edition).
	public final Action action = new Action();
	// View data of the mounted hotspot views (a poly link's source is its corners, "x,y*x,y*...").
	public String source;
	public int type;
	public RectF bounds;

	public static class Action {
		public final Target target = new Target();
	}

	public static class Target {
		public boolean preload;
		public String path;
	}
}
