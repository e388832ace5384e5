package com.quavaren.player.elements;

/** Player's element callback slot; it has no methods. */
public interface ElementListener {
}
