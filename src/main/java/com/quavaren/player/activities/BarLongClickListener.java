/*
 * Returns showOptionsMenu's result, which tells Android whether the long press was consumed.
 */
package com.quavaren.player.activities;

import android.view.View;

// A long press on the bottom bar opens the options menu, like a long press on the page.
final class BarLongClickListener implements View.OnLongClickListener {
	final Player owner;

	BarLongClickListener(final Player o) { owner = o; }

	@Override
	public final boolean onLongClick(final View view) { return owner.showOptionsMenu(view); }
}
