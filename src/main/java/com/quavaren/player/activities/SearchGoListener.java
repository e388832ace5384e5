/*
 * One instance serves both the keyboard's editor action and the Go button, and each calls
 * SearchActivity.search(). Returning true marks every editor action as handled, whatever its id.
 */
package com.quavaren.player.activities;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

// The search field's action key and the Go button: search for the query typed.
final class SearchGoListener implements TextView.OnEditorActionListener, View.OnClickListener {
	final SearchActivity owner;

	SearchGoListener(final SearchActivity o) { owner = o; }

	@Override
	public final boolean onEditorAction(final TextView view, final int actionId, final KeyEvent event) {
		owner.search();
		return true;
	}

	@Override
	public final void onClick(final View view) { owner.search(); }
}
