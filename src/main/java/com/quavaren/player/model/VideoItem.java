/*
 * A field holder for a page video. Its getters pass id, url and imageUrl straight through, and
 * getStartPosition always reports 0.
 */
package com.quavaren.player.model;

public class VideoItem {
	public int id;
	public int x;
	public int y;
	public int width;
	public int height;
	public boolean goToStats;
	public String url;
	public String imageUrl;
	public boolean connect;
	public boolean autoPlay;

	public int getId() {
		return id;
	}

	public String getSource() {
		return url;
	}

	// the still frame shown for the video
	public String getFrame() {
		return imageUrl;
	}

	// a video plays from its start
	public int getStartPosition() {
		return 0;
	}
}
