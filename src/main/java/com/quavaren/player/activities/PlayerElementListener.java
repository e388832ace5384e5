package com.quavaren.player.activities;

import com.quavaren.player.elements.ElementListener;

// Player.elementListener: no element calls the element slot yet.
final class PlayerElementListener implements ElementListener {
	final Player owner;

	PlayerElementListener(final Player o) { owner = o; }
}
