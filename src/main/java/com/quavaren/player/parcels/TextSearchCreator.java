/*
 * Rebuilds a TextSearchParceable from a Parcel by reading the query, error code, page and four hit
 * arrays in the order that writeToParcel writes them.
 */
package com.quavaren.player.parcels;

import android.os.Parcel;
import android.os.Parcelable;

// Reads a TextSearchParceable back in the order writeToParcel wrote it (TextSearchParceable.CREATOR).
final class TextSearchCreator implements Parcelable.Creator<TextSearchParceable> {

	@Override
	public final TextSearchParceable createFromParcel(final Parcel in) {
		// Arguments are evaluated left to right, so the four createIntArray calls fill lefts,
		// rights, tops and bottoms in turn.
		return new TextSearchParceable(in.readString(), in.readInt(), in.readInt(), in.createIntArray(), in.createIntArray(), in.createIntArray(), in.createIntArray());
	}

	@Override
	public final TextSearchParceable[] newArray(final int size) {
		return new TextSearchParceable[size];
	}
}
