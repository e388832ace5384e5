/*
 * Holds the result of a text search and sends it through a Parcel. The constructor, writeToParcel
 * and TextSearchCreator all use the same field order: query, error code, page, then the four hit
 * arrays.
 */
package com.quavaren.player.parcels;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The result of a text search: the query, an error code, the current index (the page to show) and
 * four index-aligned fields per hit (SearchActivity: the hit's left, right, top and bottom).
 */
public final class TextSearchParceable implements Parcelable {

	private final String query;
	private final int errorCode;
	private final int page;
	private final int[][] hits; // fields 1 to 4

	public static final Parcelable.Creator<TextSearchParceable> CREATOR = new TextSearchCreator();

	public TextSearchParceable(String query, int errorCode, int page, int[] lefts, int[] rights, int[] tops, int[] bottoms) {
		this.query = query;
		this.errorCode = errorCode;
		this.page = page;
		// Null arrays become empty ones, so hits never holds null, and a search with no data gives
		// a result count of 0 instead of throwing.
		hits = new int[][] { orEmpty(lefts), orEmpty(rights), orEmpty(tops), orEmpty(bottoms) };
	}

	private static int[] orEmpty(int[] values) {
		return values != null ? values : new int[0];
	}

	public int getPage() {
		return page;
	}

	public int getResultCount() {
		// The count comes from the first array only; the other three are index-aligned with it.
		return hits[0].length;
	}

	// which: 1 to 4
	public int[] getHitField(int which) {
		// For example, getHitField(3) returns hits[2], the tops, while 0 or 5 throws
		// IllegalArgumentException.
		if (which < 1 || which > 4)
			throw new IllegalArgumentException("hit field " + which);
		return hits[which - 1];
	}

	public String getQuery() {
		return query;
	}

	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(query);
		out.writeInt(errorCode);
		out.writeInt(page);
		// All four arrays are written even when empty, so a reader always finds four arrays after
		// the page.
		for (int[] field : hits)
			out.writeIntArray(field);
	}
}
