package com.quavaren.player.elements;

/** Player's web callback slot; no element calls it yet. */
public interface WebListener {
}
