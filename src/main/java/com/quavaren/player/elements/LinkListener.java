package com.quavaren.player.elements;

/** Player's link callback slot; it has no methods. */
public interface LinkListener {
}
