/*
 * Rebuilds a PhotoGalleryParceable from a Parcel by reading four arrays and two ints in exactly
 * the order that writeToParcel writes them.
 */
package com.quavaren.player.parcels;

import android.os.Parcel;
import android.os.Parcelable;

// Reads a PhotoGalleryParceable back in the order writeToParcel wrote it (PhotoGalleryParceable.CREATOR).
final class PhotoGalleryCreator implements Parcelable.Creator<PhotoGalleryParceable> {

	@Override
	public final PhotoGalleryParceable createFromParcel(final Parcel in) {
		PhotoGalleryParceable p = new PhotoGalleryParceable();
		// Java evaluates arguments left to right, so the reads happen in parameter order.
		// Reordering either this call or writeToParcel would put data into the wrong fields.
		p.setData(in.createIntArray(), in.createStringArray(), in.createStringArray(), in.createStringArray(), in.readInt(), in.readInt());
		return p;
	}

	@Override
	public final PhotoGalleryParceable[] newArray(final int size) {
		return new PhotoGalleryParceable[size];
	}
}
