/*
 * Carries a gallery's photo data between components as a Parcelable. setData stores the arrays,
 * the getters hand them back, and writeToParcel writes them in a fixed order that
 * PhotoGalleryCreator reads back. The four arrays are index-aligned, one entry per photo.
 */
package com.quavaren.player.parcels;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The photos of a gallery for PhotoGalleryFull: ids, image URLs, captions and titles are
 * index-aligned, one entry per photo.
 */
public final class PhotoGalleryParceable implements Parcelable {

	private int[] ids;
	private String[] imageUrls;
	private String[] captions;
	private String[] titles;
	private int pageCount;
	private int galleryId;

	public static final Parcelable.Creator<PhotoGalleryParceable> CREATOR = new PhotoGalleryCreator();

	/**
	 * Every field stays null or 0 until setData is called.
	 */
	public PhotoGalleryParceable() {
	}

	public void setData(int[] ids, String[] imageUrls, String[] captions, String[] titles, int pageCount, int galleryId) {
		// The arrays are stored by reference, so later changes by the caller show through the
		// getters.
		this.ids = ids;
		this.imageUrls = imageUrls;
		this.captions = captions;
		this.titles = titles;
		this.pageCount = pageCount;
		this.galleryId = galleryId;
	}

	public int[] getIds() {
		return ids;
	}

	public String[] getImageUrls() {
		return imageUrls;
	}

	public String[] getCaptions() {
		return captions;
	}

	public String[] getTitles() {
		return titles;
	}

	public int getGalleryId() {
		return galleryId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The order here is ids, imageUrls, captions, titles, then the two ints, and
		// createFromParcel must match it. A null array is parcelled as null and reads back as
		// null.
		out.writeIntArray(ids);
		out.writeStringArray(imageUrls);
		out.writeStringArray(captions);
		out.writeStringArray(titles);
		out.writeInt(pageCount);
		out.writeInt(galleryId);
	}
}
