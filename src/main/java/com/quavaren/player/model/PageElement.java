/*
 * A plain field holder for one image element of a page: its position and size, source and format,
 * show and hide animation names, scroll and overlay settings, and runtime flags.
 */
package com.quavaren.player.model;

/** An image element of a page (shown as an animated/popup element). */
public class PageElement {
	public int id;
	public int index;
	public int x;
	public int y;
	public int width;
	public int height;
	public boolean goToStats;
	public String url;
	public String format;
	public boolean connect;
	public boolean closeOnClick;
	public boolean preload;
	public String animShow;
	public String animHide;
	public String order;
	public int scrollMode;
	public String layer;
	public int scrollbar;
	public String scrollPos;
	public int frameCount;
	public int duration;
	/**
	 * Both overlay strings start empty rather than null, so they can be read without a null check.
	 */
	public String overlayType = "";
	public String overlaySource = "";
	public boolean onHold;
	public boolean surfaceAdded;
	public boolean autoHide;
	public boolean requested;
}
