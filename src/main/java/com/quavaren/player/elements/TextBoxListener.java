package com.quavaren.player.elements;

/** Player's text box callback slot; it has no methods. */
public interface TextBoxListener {
}
