package com.quavaren.player.elements;

/** Player's audio callback slot; no element calls it yet. */
public interface AudioListener {
}
