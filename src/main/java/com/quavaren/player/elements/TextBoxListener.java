package com.quavaren.player.elements;

/** Player's text box callback slot; no element calls it yet. */
public interface TextBoxListener {
}
