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
}
