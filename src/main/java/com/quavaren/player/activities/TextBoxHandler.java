package com.quavaren.player.activities;

import com.quavaren.player.elements.TextBoxListener;

// Player.textBoxListener: no element calls the text box slot yet.
final class TextBoxHandler implements TextBoxListener {
	final Player owner;

	TextBoxHandler(final Player o) { owner = o; }
}
