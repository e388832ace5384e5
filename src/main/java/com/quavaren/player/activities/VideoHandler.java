package com.quavaren.player.activities;

import com.quavaren.player.elements.VideoListener;

// Player.videoListener: no element calls the video slot yet.
final class VideoHandler implements VideoListener {
	final Player owner;

	VideoHandler(final Player o) { owner = o; }
}
