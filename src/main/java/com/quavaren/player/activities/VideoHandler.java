/*
 * Keeps only its owner; no VideoListener callback is implemented here.
 */
package com.quavaren.player.activities;

import com.quavaren.player.elements.VideoListener;

// Player.videoListener: the video slot has no methods.
final class VideoHandler implements VideoListener {
	final Player owner;

	VideoHandler(final Player o) { owner = o; }
}
