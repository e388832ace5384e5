/*
 * A plain holder for one gallery photo, filled by direct field writes: two ids, three image
 * strings (bigImage, image, thumb), a title, a description and a link.
 */
package com.quavaren.player.model;

/** One photo of a gallery document. */
public class GalleryImage {
	public int id;
	public int mediaId;
	public String bigImage;
	public String image;
	public String thumb;
	public String title;
	public String description;
	public String link;

	// The parser passes the edition that owns the gallery; nothing here needs it.
	public GalleryImage(Edition edition) {
	}
}
