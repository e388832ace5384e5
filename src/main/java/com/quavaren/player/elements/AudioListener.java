package com.quavaren.player.elements;

/** Player's audio callback slot; it has no methods. */
public interface AudioListener {
}
