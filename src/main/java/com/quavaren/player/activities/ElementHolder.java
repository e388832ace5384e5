/*
 * Holds the element views of the current page in one list; setPage empties it whenever the page
 * changes.
 */
package com.quavaren.player.activities;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

// Every element view mounted on the current page, whatever its holder, to lay them out together.
final class ElementHolder {
	final List<View> elements = new ArrayList<View>();

	ElementHolder(final Player player) {
	}

	// A new page starts with no views.
	void setPage(int page) {
		elements.clear();
	}
}
