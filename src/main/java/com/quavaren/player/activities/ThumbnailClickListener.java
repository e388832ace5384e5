/*
 * The view id is taken as the page number. The tap navigates with the toolbar's flip mode and then
 * highlights that thumbnail.
 */
package com.quavaren.player.activities;

import android.view.View;

// A tapped thumbnail (its view id is its page) goes to that page.
final class ThumbnailClickListener implements View.OnClickListener {
	final Player owner;

	ThumbnailClickListener(final Player o) { owner = o; }

	@Override
	public final void onClick(final View view) {
		int page = view.getId();
		owner.goToPage(page, false, ToolbarButtonListener.FLIP_MODE);
		owner.highlightThumbnail(page);
	}
}
