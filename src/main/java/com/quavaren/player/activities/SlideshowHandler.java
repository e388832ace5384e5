/*
 * Keeps only its owner; no SlideshowListener callback is implemented here.
 */
package com.quavaren.player.activities;

import com.quavaren.player.elements.SlideshowListener;

// Player.slideshowListener: the slideshow slot has no methods.
final class SlideshowHandler implements SlideshowListener {
	final Player owner;

	SlideshowHandler(final Player o) { owner = o; }
}
