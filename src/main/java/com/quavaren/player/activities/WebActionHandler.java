package com.quavaren.player.activities;

import com.quavaren.player.elements.WebListener;

// Player.webListener: the web slot has no methods.
final class WebActionHandler implements WebListener {
	final Player owner;

	WebActionHandler(final Player o) { owner = o; }
}
