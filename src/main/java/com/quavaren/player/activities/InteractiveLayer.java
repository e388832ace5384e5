/*
 * Per-page registry of animated elements, indexed both by position in elements and, through
 * elementIds, by id. setPage resets it for a new page. Loaders and animation threads call
 * hasElement before indexing. clear releases every element and returns the registry to page -1.
 */
package com.quavaren.player.activities;

import com.quavaren.player.elements.AnimatedPage;

import java.util.ArrayList;
import java.util.List;

// The animated elements mounted for the current page; elementIds.get(i) is the id of elements[i].
final class InteractiveLayer {
	AnimatedPage[] elements;
	final List<Integer> elementIds = new ArrayList<Integer>();
	private int page = -1;

	InteractiveLayer(final Player player) {
	}

	// A new page starts with no elements.
	void setPage(int page) {
		this.page = page;
		elements = null;
		elementIds.clear();
	}

	boolean matchesPage(int page) {
		return this.page == page;
	}

	// Index in elements of the element with this id, -1 if none.
	int indexOf(int id) {
		// indexOf searches the id list, so elements and elementIds must be filled in the same
		// order; with a duplicate id, the first index wins.
		return elements == null ? -1 : elementIds.indexOf(Integer.valueOf(id));
	}

	boolean hasElement(int index) {
		// Bounds and null are checked here, so callers can index elements directly once this
		// returns true.
		return elements != null && index >= 0 && index < elements.length && elements[index] != null;
	}

	boolean isEmpty() {
		return elements == null || elements.length == 0;
	}

	// True until every slot of elements holds its element.
	boolean isBusy() {
		// An unset array counts as busy, the same as an array with an empty slot.
		if (elements == null)
			return true;
		for (AnimatedPage element : elements) {
			if (element == null)
				return true;
		}
		return false;
	}

	// Stops and frees every element, then forgets them.
	void clear() {
		if (elements != null) {
			for (AnimatedPage element : elements) {
				if (element != null)
					element.release();
			}
		}
		setPage(-1);
	}
}
