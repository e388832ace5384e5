/*
 * Each view is posted to delayHandler as soon as it is built, and the handler runs posts in order.
 * The done runnable, posted last, therefore runs after every add.
 */
package com.quavaren.player.activities;

import android.view.View;
import java.util.ArrayList;

/**
 * Thread "***loadThumbnails": builds one thumbnail per page off the UI thread and adds them to the
 * strip in page order, then ends the loading state that toggleThumbnails set.
 */
final class ThumbnailLoadRunnable implements Runnable {
	final Player player;

	ThumbnailLoadRunnable(Player player) {
		this.player = player;
	}

	@Override
	public void run() {
		if (player.addedPages == null)
			player.addedPages = new ArrayList<Integer>();
		for (int page = 1; page <= player.totalPages && !Player.destroyed; page++) {
			final View thumbnail = Player.createThumbnail(player, page);
			// A null thumbnail stops the loop. Later pages get no thumbnail, but the done step is
			// still posted.
			if (thumbnail == null)
				break;
			Player.delayHandler.post(new ThumbnailAddRunnable(this, thumbnail));
		}
		Player.delayHandler.post(new ThumbnailsDoneRunnable(this));
	}
}
