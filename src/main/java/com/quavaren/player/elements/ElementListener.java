package com.quavaren.player.elements;

/** Player's element callback slot; no element calls it yet. */
public interface ElementListener {
}
