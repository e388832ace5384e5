/*
 * Holds the text elements of one page with a parallel list of their ids. setPage empties both for
 * a new page. clear also switches off every highlight before resetting to page -1, which matches
 * no real page.
 */
package com.quavaren.player.activities;

import com.quavaren.player.elements.TextElement;

import java.util.ArrayList;
import java.util.List;

// The text (audio) elements of the current page; elementIds.get(i) is the id of elements[i].
final class HotspotStore {
	TextElement[] elements;
	final List<Integer> elementIds = new ArrayList<Integer>();
	int page = -1;

	HotspotStore(final Player player) {
	}

	void setPage(int page) {
		this.page = page;
		elements = null;
		elementIds.clear();
	}

	boolean isEmpty() {
		return elements == null || elements.length == 0;
	}

	// Switches every highlight off, then forgets the elements.
	void clear() {
		if (elements != null) {
			for (TextElement element : elements) {
				if (element != null)
					element.setPlaying(false);
			}
		}
		setPage(-1);
	}
}
