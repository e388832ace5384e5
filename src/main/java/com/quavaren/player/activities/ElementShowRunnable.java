/*
 * Finishes an element download on the UI thread. It always hides the loading bar. If frames
 * arrived and the same layer still holds the target at the same index, it then starts the
 * element's visibility animation and records the id as pending.
 */
package com.quavaren.player.activities;

import android.graphics.Bitmap;
import android.view.View;
import com.quavaren.player.actions.CacheManager;
import com.quavaren.player.elements.AnimatedPage;

// Runs the downloaded element's animation on the UI thread unless the page changed meanwhile (ElementDownloadRunnable).
final class ElementShowRunnable implements Runnable {
	final ElementDownloadRunnable owner;
	final InteractiveLayer layer;
	final AnimatedPage element;
	final Bitmap[] frames;

	ElementShowRunnable(final ElementDownloadRunnable o, final InteractiveLayer l, final AnimatedPage e, final Bitmap[] f) {
		owner = o;
		layer = l;
		element = e;
		frames = f;
	}

	@Override
	public final void run() {
		// The bar is hidden before the checks, so a download whose page has gone stale still
		// clears it.
		owner.player.loadingBar.setVisibility(View.GONE);
		// the page may have changed meanwhile
		if (frames == null || Player.destroyed || Player.interactiveLayer != layer || layer.indexOf(owner.targetId) != owner.index)
			return;
		CacheManager.applyVisibility(owner.targetId, owner.animationArg, owner.animationName, element.pageNumber,
				owner.player.getSpreadEnd(element.pageNumber), false, true);
		owner.player.pendingAnimatedIds.add(Integer.valueOf(owner.targetId));
	}
}
