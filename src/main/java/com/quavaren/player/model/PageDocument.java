/*
 * Holds a photo gallery's display settings as public fields and its photos in entries. entries
 * starts as an empty array, so it is never null before allocate is called.
 */
package com.quavaren.player.model;

/** A parsed photo-gallery document: display settings and its photos. */
public class PageDocument {
	public int width;
	public int height;
	public float interval;
	/**
	 * Because this is a boxed Integer, it can be null as well as any colour value.
	 */
	public Integer backgroundColor;
	public boolean showThumbs;
	public boolean showNavBar;
	public boolean showFullscreenButton;
	public boolean showDescText;
	public boolean swipeEnabled;
	public boolean hasLinks;
	public boolean alternate;
	public boolean zoomEnabled;
	public int maxScale;
	public String albumTitle;
	public String albumDesc;
	public String template;
	public int viewMode;
	public int thumbDimension;
	public int transitionEffect;
	public GalleryImage[] entries = new GalleryImage[0];

	// The parser passes the edition that owns the gallery; nothing here needs it.
	public PageDocument(Edition edition) {
	}

	/**
	 * Replaces entries with count null slots, so any earlier photos are dropped and the caller
	 * must fill every slot.
	 */
	public void allocate(int count) {
		entries = new GalleryImage[count];
	}
}
