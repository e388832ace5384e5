/*
 * A plain field holder for a page's text box: its placement, url, settings and items strings,
 * title, and display flags.
 */
package com.quavaren.player.model;

public class TextBoxItem {
	public int id;
	public int x;
	public int y;
	public int width;
	public int height;
	public boolean goToStats;
	public String url;
	public String settings;
	public boolean preload;
	public String title;
	public boolean fullscreen;
	public String items;
}
