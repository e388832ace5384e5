/*
 * Puts the page label and, while the strip is visible, the thumbnail highlight on the UI thread.
 */
package com.quavaren.player.activities;

import android.view.View;

// Posted by postPageUpdate once a page is shown: its label and, when open, its thumbnail.
final class PageUpdateRunnable implements Runnable {
	private final Player player;
	private final int page;

	PageUpdateRunnable(Player player, int page) {
		this.player = player;
		this.page = page;
	}

	@Override
	public void run() {
		// A post that runs after another page became current is dropped, so it never labels the
		// wrong page.
		if (Player.destroyed || page != Player.currentPage)
			return;
		player.pageLabel.setText(player.formatPageLabel(page, player.totalPages));
		if (player.thumbnailScroll.getVisibility() == View.VISIBLE)
			player.highlightThumbnail(page);
	}
}
