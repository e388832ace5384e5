/*
 * One listener serves every toolbar button and picks the action by comparing the clicked view with
 * the owner's button fields. A view matching none does nothing. All page moves pass FLIP_MODE and
 * false to Player's navigation methods.
 */
package com.quavaren.player.activities;

import android.content.Intent;
import android.view.View;

import info.slovenia.catalogues.R;

// The toolbar buttons: search, table of contents, back, player menu and page navigation.
final class ToolbarButtonListener implements View.OnClickListener {
	// flip mode of navigation from the toolbar, the same as the table of contents
	static final int FLIP_MODE = 181;

	final Player owner;

	ToolbarButtonListener(final Player o) { owner = o; }

	@Override
	public final void onClick(final View view) {
		if (view == owner.searchButton) {
			// The result comes back in Player.onActivityResult with request code 5.
			Intent intent = new Intent(owner, SearchActivity.class);
			// The search screen puts the last query from this extra in its field and searches at
			// once.
			intent.putExtra("id", Player.catalogueId);
			intent.putExtra("query", owner.searchQuery);
			owner.startActivityForResult(intent, 5);
			owner.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
		} else if (view == owner.tocButton) {
			// The table of contents opens as the context menu of this view.
			owner.openContextMenu(view);
		} else if (view == owner.backButton) {
			owner.finish();
		} else if (view == owner.playerMenuButton) {
			owner.showOptionsMenu(view);
		} else if (view == owner.firstButton) {
			owner.goToPage(1, false, FLIP_MODE);
		} else if (view == owner.lastButton) {
			// totalPages is also the last page number, because pages count from 1.
			owner.goToPage(owner.totalPages, false, FLIP_MODE);
		} else if (view == owner.nextButton) {
			owner.goToNextPage(FLIP_MODE, false);
		} else if (view == owner.prevButton) {
			owner.goToPrevPage(FLIP_MODE, false);
		}
	}
}
