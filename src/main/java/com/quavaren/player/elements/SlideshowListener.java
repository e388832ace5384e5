package com.quavaren.player.elements;

/** Player's slideshow callback slot; no element calls it yet. */
public interface SlideshowListener {
}
