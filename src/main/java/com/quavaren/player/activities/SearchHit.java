/*
 * Holds the four edges as final fields, set from the constructor arguments in the order left,
 * right, top, bottom.
 */
package com.quavaren.player.activities;

// The rectangle of one text-search hit on its page, in page coordinates.
final class SearchHit {
	final int left;
	final int right;
	final int top;
	final int bottom;

	SearchHit(final Player player, int left, int right, int top, int bottom) {
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
	}
}
