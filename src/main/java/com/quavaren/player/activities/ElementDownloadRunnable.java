/*
 * Loads frames for element index off the UI thread through InteractiveElementLoader.load and sets
 * them on the element. It always posts ElementShowRunnable with the layer, the element and the
 * frames, any of which may be null.
 */
package com.quavaren.player.activities;

import android.graphics.Bitmap;
import com.quavaren.player.elements.AnimatedPage;

/**
 * Thread of the "showobject" action for an element that is not ready: downloads and decodes it,
 * then runs its show (or other named) animation on the UI thread.
 */
final class ElementDownloadRunnable implements Runnable {
	final Player player;
	final int targetId;
	final int animationArg;
	final String animationName;
	final int index;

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
		final InteractiveLayer layer = Player.interactiveLayer;
		// A missing layer or index, or a destroyed player, leaves frames null and skips loading.
		final AnimatedPage element = layer != null && layer.hasElement(index) ? layer.elements[index] : null;
		final Bitmap[] frames = element == null || Player.destroyed ? null : InteractiveElementLoader.load(player, element, true);
		// The frames are set before the post, so they are on the element when ElementShowRunnable
		// runs.
		if (frames != null)
			element.setFrames(frames);
		// Posted even when frames is null, so the show step always runs.
		Player.delayHandler.post(new ElementShowRunnable(this, layer, element, frames));
	}
}
