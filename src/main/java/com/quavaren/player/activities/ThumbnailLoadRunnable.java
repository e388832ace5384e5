package com.quavaren.player.activities;

import android.view.View;
import java.util.ArrayList;

/**
 * Thread "***loadThumbnails": builds one thumbnail per page off the UI thread and adds them to the
 * strip in page order, then ends the loading state that toggleThumbnails set.
 */
final class ThumbnailLoadRunnable implements Runnable {
	private final Player player;

	ThumbnailLoadRunnable(Player player) {
		this.player = player;
	}

	@Override
	public void run() {
		if (player.addedPages == null)
			player.addedPages = new ArrayList<Integer>();
		for (int page = 1; page <= player.pageCount2 && !Player.destroyed; page++) {
			final View thumbnail = Player.createThumbnail(player, page);
			if (thumbnail == null)
				break;
			Player.delayHandler.post(new Runnable() {
				@Override
				public void run() {
					player.navLayout.addView(thumbnail);
				}
			});
		}
		Player.delayHandler.post(new Runnable() {
			@Override
			public void run() {
				if (Player.destroyed)
					return;
				player.loadingBar.setVisibility(View.GONE);
				Player.enableControls(player);
				Player.clearBusy(player);
				player.highlightThumbnail(Player.currentPage);
			}
		});
	}
}
