/*
 * Ties the AudioListener interface to the owning Player; it has no behaviour of its own.
 */
package com.quavaren.player.activities;

import com.quavaren.player.elements.AudioListener;

// Player.audioListener: the audio slot has no methods.
final class AudioHandler implements AudioListener {
	final Player owner;

	AudioHandler(final Player o) { owner = o; }
}
