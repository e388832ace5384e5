/*
 * Adds nothing; it only hands the Player to PageChangeListener.
 */
package com.quavaren.player.activities;

// Player.touchHandler: the same audio-element taps as PageChangeListener.
final class PlayerTouchHandler extends PageChangeListener {
	PlayerTouchHandler(final Player o) { super(o); }
}
