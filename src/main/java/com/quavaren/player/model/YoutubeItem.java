/*
 * A field holder for an embedded YouTube video: its placement, stats flag, video id and source.
 */
package com.quavaren.player.model;

public class YoutubeItem {
	public int id;
	public int x;
	public int y;
	public int width;
	public int height;
	public boolean goToStats;
	public String youtubeId;
	public String source;
}
