/*
 * Click handler that shows the owning Player's bars again when the side handle is pressed.
 */
package com.quavaren.player.activities;

import android.view.View;

// The side handle shown while the bars are hidden: brings the bars back.
final class HeadlineClickListener implements View.OnClickListener {
	final Player owner;

	HeadlineClickListener(final Player o) { owner = o; }

	@Override
	public final void onClick(final View view) { owner.toggleBars(true); }
}
