package com.quavaren.player.activities;

import com.quavaren.player.elements.LinkListener;

// Player.linkListener: no element calls the link slot yet.
final class LinkActionHandler implements LinkListener {
	final Player owner;

	LinkActionHandler(final Player o) { owner = o; }
}
