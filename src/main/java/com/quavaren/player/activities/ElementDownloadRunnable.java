package com.quavaren.player.activities;

import android.graphics.Bitmap;
import android.view.View;
import com.quavaren.player.actions.CacheManager;
import com.quavaren.player.elements.AnimatedPage;

/**
 * Thread of the "showobject" action for an element that is not ready: downloads and decodes it,
 * then runs its show (or other named) animation on the UI thread.
 */
final class ElementDownloadRunnable implements Runnable {
	private final Player player;
	private final int targetId;
	private final int animationArg;
	private final String animationName;
	private final int index;

	ElementDownloadRunnable(Player player, int targetId, int animationArg, String animationName, int index) {
		this.player = player;
		this.targetId = targetId;
		this.animationArg = animationArg;
		this.animationName = animationName;
		this.index = index;
	}

	@Override
	public void run() {
		// a Player opened meanwhile replaces the registry
		final InteractiveLayer layer = Player.bitmapCache;
		final AnimatedPage element = layer != null && layer.hasElement(index) ? layer.elements[index] : null;
		final Bitmap[] frames = element == null || Player.destroyed ? null : InteractiveElementLoader.load(player, element, true);
		if (frames != null)
			element.setFrames(frames);
		Player.delayHandler.post(new Runnable() {
			@Override
			public void run() {
				player.loadingBar.setVisibility(View.GONE);
				// the page may have changed meanwhile
				if (frames == null || Player.destroyed || Player.bitmapCache != layer || layer.indexOf(targetId) != index)
					return;
				CacheManager.applyVisibility(targetId, animationArg, animationName, element.pageNumber,
						player.getImageTint(element.pageNumber), false, true);
				player.historyPages.add(Integer.valueOf(targetId));
			}
		});
	}
}
