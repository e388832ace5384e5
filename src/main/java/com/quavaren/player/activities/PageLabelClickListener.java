/*
 * Routes any click on the label view to the owning Player's toggleThumbnails.
 */
package com.quavaren.player.activities;

import android.view.View;

// A tap on the page label shows or hides the thumbnail strip.
final class PageLabelClickListener implements View.OnClickListener {
	final Player owner;

	PageLabelClickListener(final Player o) { owner = o; }

	@Override
	public final void onClick(final View view) { owner.toggleThumbnails(); }
}
