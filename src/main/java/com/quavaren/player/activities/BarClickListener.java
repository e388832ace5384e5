/*
 * Every click on a bar calls toggleBars(true), whichever bar view was clicked.
 */
package com.quavaren.player.activities;

import android.view.View;

// A tap on the top or bottom bar keeps the bars shown and restarts their auto-hide.
final class BarClickListener implements View.OnClickListener {
	final Player owner;

	BarClickListener(final Player o) { owner = o; }

	@Override
	public final void onClick(final View view) { owner.toggleBars(true); }
}
