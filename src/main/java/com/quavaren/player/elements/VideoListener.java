package com.quavaren.player.elements;

/** Player's video callback slot; it has no methods. */
public interface VideoListener {
}
