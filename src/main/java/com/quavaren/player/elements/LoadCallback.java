package com.quavaren.player.elements;

/** Player's load callback slot; no element calls it yet. */
public interface LoadCallback {
}
