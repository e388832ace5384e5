/*
 * Keeps only its owner; no TextBoxListener callback is implemented here.
 */
package com.quavaren.player.activities;

import com.quavaren.player.elements.TextBoxListener;

// Player.textBoxListener: the text box slot has no methods.
final class TextBoxHandler implements TextBoxListener {
	final Player owner;

	TextBoxHandler(final Player o) { owner = o; }
}
