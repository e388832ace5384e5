/*
 * Keeps the page's animation elements together with the page they belong to. setPage always drops
 * the elements, so they must be assigned after each setPage.
 */
package com.quavaren.player.activities;

import com.quavaren.player.elements.AnimationElement;

// The simple animations of the current page.
final class AnimationHolder {
	AnimationElement[] elements;
	/**
	 * -1 means no page, so matchesPage(-1) is true after reset.
	 */
	private int page = -1;

	AnimationHolder(final Player player) {
	}

	void setPage(int page) {
		this.page = page;
		elements = null;
	}

	boolean matchesPage(int page) {
		return this.page == page;
	}

	// Stops every animation in its initial state, then forgets them.
	void reset() {
		if (elements != null) {
			for (AnimationElement element : elements) {
				if (element != null)
					element.initState();
			}
		}
		setPage(-1);
	}
}
