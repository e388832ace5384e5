package com.quavaren.player.activities;

import com.quavaren.player.elements.WebListener;

// Player.webListener: no element calls the web slot yet.
final class WebActionHandler implements WebListener {
	final Player owner;

	WebActionHandler(final Player o) { owner = o; }
}
