/*
 * Per-page cache of photo and picture elements and of the link id lists, all reset together by
 * setPage. matchesPage lets results that arrive late check that they still belong to the page
 * held.
 */
package com.quavaren.player.activities;

import com.quavaren.player.elements.PhotoElement;
import com.quavaren.player.elements.PictureElement;

import java.util.List;

// The photo and picture elements of the current page, and its links once they are known.
final class LinkResolver {
	int page = -1;
	PhotoElement[] photoElements;
	PictureElement[] pictureElements;
	// Target ids of the page's links and of its activation links; null until loaded.
	List<Integer> links;
	List<Integer> activations;

	LinkResolver(final Player player) {
	}

	void setPage(int page) {
		this.page = page;
		photoElements = null;
		pictureElements = null;
		links = null;
		activations = null;
	}

	boolean matchesPage(int page) {
		return this.page == page;
	}

	boolean hasLinks(int page) {
		// An empty list means the links were loaded and none exist, which hasLinks treats the same
		// as not loaded.
		return matchesPage(page) && links != null && !links.isEmpty();
	}

	// Drops everything, so the results of loads still running match no page.
	void cancel() {
		setPage(-1);
	}
}
