package com.quavaren.player.elements;

/** Player's load callback slot; it has no methods. */
public interface LoadCallback {
}
