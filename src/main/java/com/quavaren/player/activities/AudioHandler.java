package com.quavaren.player.activities;

import com.quavaren.player.elements.AudioListener;

// Player.audioListener: no element calls the audio slot yet.
final class AudioHandler implements AudioListener {
	final Player owner;

	AudioHandler(final Player o) { owner = o; }
}
