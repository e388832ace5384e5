/*
 * A plain record of one audio module on a page: position, size, sound URL and flags, filled field
 * by field.
 */
package com.quavaren.player.model;

public class AudioItem {
	public int id;
	public int x;
	public int y;
	public int width;
	public int height;
	public boolean goToStats;
	public String url;
	public boolean invisible;
	public boolean autoplay;
	public boolean repeat;
	public boolean connect;
	public boolean framed;
	public boolean active;
}
