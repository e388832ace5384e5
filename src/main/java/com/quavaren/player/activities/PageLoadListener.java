/*
 * Keeps the owning Player in owner, as a LoadCallback with no members of its own.
 */
package com.quavaren.player.activities;

import com.quavaren.player.elements.LoadCallback;

// Player.loadListener: the load slot has no methods.
final class PageLoadListener implements LoadCallback {
	final Player owner;

	PageLoadListener(final Player o) { owner = o; }
}
