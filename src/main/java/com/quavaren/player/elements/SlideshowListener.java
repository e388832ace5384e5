package com.quavaren.player.elements;

/** Player's slideshow callback slot; it has no methods. */
public interface SlideshowListener {
}
