/*
 * Per-page holder of swipe elements. setPage changes the page and drops the elements but leaves
 * items untouched, and stop resets to page -1 so late results match nothing.
 */
package com.quavaren.player.activities;

import com.quavaren.player.elements.SwipeElement;

import java.util.ArrayList;
import java.util.List;

// The swipe elements of the current page.
final class OverlayStore {
	SwipeElement[] elements;
	final List<Integer> items = new ArrayList<Integer>(); // emptied on each page mount
	private int page = -1;

	OverlayStore(final Player player) {
	}

	void setPage(int page) {
		this.page = page;
		elements = null;
	}

	boolean matchesPage(int page) {
		return this.page == page;
	}

	// Forgets the elements, so the results of loads still running match no page.
	void stop() {
		setPage(-1);
	}
}
