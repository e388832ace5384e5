/*
 * Keeps the gallery elements of one page and their ids. setPage resets both, and stop first halts
 * any loading in progress.
 */
package com.quavaren.player.activities;

import com.quavaren.player.elements.GalleryElement;

import java.util.ArrayList;
import java.util.List;

// The HTML boxes of the current page; elementIds.get(i) is the id of elements[i].
final class ElementStore {
	GalleryElement[] elements;
	final List<Integer> elementIds = new ArrayList<Integer>();
	int page = -1;

	ElementStore(final Player player) {
	}

	void setPage(int page) {
		this.page = page;
		elements = null;
		elementIds.clear();
	}

	// Stops every page load, then forgets the elements.
	void stop() {
		if (elements != null) {
			for (GalleryElement element : elements) {
				if (element != null)
					element.stopLoading();
			}
		}
		// Page -1 means no page is held, the same as the initial value.
		setPage(-1);
	}
}
