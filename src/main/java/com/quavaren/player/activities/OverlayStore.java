package com.quavaren.player.activities;

import com.quavaren.player.elements.SwipeElement;

// The swipe elements of the current page.
final class OverlayStore {
	SwipeElement[] elements;
	private int page = -1;

	OverlayStore(final Player player, final byte unused) {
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
