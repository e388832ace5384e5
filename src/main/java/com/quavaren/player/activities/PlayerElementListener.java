/*
 * Keeps the owning Player in owner, as an ElementListener with no members of its own.
 */
package com.quavaren.player.activities;

import com.quavaren.player.elements.ElementListener;

// Player.elementListener: the element slot has no methods.
final class PlayerElementListener implements ElementListener {
	final Player owner;

	PlayerElementListener(final Player o) { owner = o; }
}
