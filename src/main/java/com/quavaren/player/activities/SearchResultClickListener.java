/*
 * Relies on search() filling the rows and results together, so the tapped list position indexes
 * results directly. choose() then sets the result and finishes.
 */
package com.quavaren.player.activities;

import android.view.View;
import android.widget.AdapterView;

// A tapped row of the search results returns that page's hits.
final class SearchResultClickListener implements AdapterView.OnItemClickListener {
	final SearchActivity owner;

	SearchResultClickListener(final SearchActivity o) { owner = o; }

	@Override
	public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) { owner.choose(owner.results.get(position)); }
}
