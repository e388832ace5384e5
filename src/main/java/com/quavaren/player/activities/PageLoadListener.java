package com.quavaren.player.activities;

import com.quavaren.player.elements.LoadCallback;

// Player.loadListener: nothing calls the load slot yet.
final class PageLoadListener implements LoadCallback {
	final Player owner;

	PageLoadListener(final Player o) { owner = o; }
}
