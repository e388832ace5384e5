package com.quavaren.player.elements;

/** Player's video callback slot; no element calls it yet. */
public interface VideoListener {
}
