package com.quavaren.player.elements;

/** Player's link callback slot; no element calls it yet. */
public interface LinkListener {
}
