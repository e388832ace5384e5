/*
 * A MediaPlayer carrying two int tags that callers set and read. Both stay -1 until set.
 */
package com.quavaren.player.activities;

import android.media.MediaPlayer;

// The player of element sounds; remembers which track plays and which text element shows it (-1: none).
final class AudioPlayer extends MediaPlayer {
	private int trackId = -1;
	/**
	 * CompletionHandler.markStopped reads this to clear the playing state of that element.
	 */
	private int hotspot = -1;

	AudioPlayer(final Player player) {
		super();
	}

	int getTrackId() {
		return trackId;
	}

	void setTrackId(int trackId) {
		this.trackId = trackId;
	}

	int getHotspot() {
		return hotspot;
	}

	void setHotspot(int hotspot) {
		this.hotspot = hotspot;
	}
}
