package com.quavaren.player.elements;

/** Player's web callback slot; it has no methods. */
public interface WebListener {
}
