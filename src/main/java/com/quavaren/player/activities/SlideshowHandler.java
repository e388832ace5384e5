package com.quavaren.player.activities;

import com.quavaren.player.elements.SlideshowListener;

// Player.slideshowListener: no element calls the slideshow slot yet.
final class SlideshowHandler implements SlideshowListener {
	final Player owner;

	SlideshowHandler(final Player o) { owner = o; }
}
