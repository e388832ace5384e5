/*
 * A field holder for a photo gallery on a page: its position and size, its detail size, the path
 * of its XML and the parsed PageDocument.
 */
package com.quavaren.player.model;

public class PhotoGalleryItem {
	public int id;
	public boolean goToStats;
	public int left;
	public int top;
	public int width;
	public int height;
	public int detailWidth;
	public int detailHeight;
	public int size;
	public String xmlPath;
	public PageDocument gallery;
}
