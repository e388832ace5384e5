package com.quavaren.player.model;

import android.graphics.RectF;

import java.util.ArrayList;

/** Fields shared by the rectangle, polygon and shape links of a page. */
public abstract class HotspotLink {
	public int id;
	public int activeOnObjId = -1;
	public ArrayList<Integer> actions;
	public ArrayList<String> values;
	public ArrayList<Integer> pageNumbers;
	public Catalogue style;
	public boolean goToStats;
	// Remote resource the link refers to (preloaded with the edition).
	public final Action action = new Action();
	// View data of the mounted hotspot views.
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
