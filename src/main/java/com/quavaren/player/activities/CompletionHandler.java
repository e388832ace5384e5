/*
 * Clears the playing mark of the text element tied to the audio track once playback completes.
 * markStopped is static and takes the player, so it can be called without a completion event.
 */
package com.quavaren.player.activities;

import android.media.MediaPlayer;

import com.quavaren.player.elements.TextElement;

// The audio track has finished: its text element is no longer shown as playing.
final class CompletionHandler implements MediaPlayer.OnCompletionListener {
	final Player owner;

	CompletionHandler(final Player o) { owner = o; }

	@Override
	public final void onCompletion(final MediaPlayer mp) { markStopped(owner); }

	// -1 means the track is not tied to a text element; the elements may have been replaced since.
	static void markStopped(final Player player) {
		int hotspot = player.audioPlayer.getHotspot();
		TextElement[] elements = player.hotspotStore.elements;
		// The bounds and null checks keep a stale hotspot from indexing a replaced or shorter
		// array. For example, hotspot 4 with 3 elements does nothing.
		if (hotspot != -1 && elements != null && hotspot < elements.length && elements[hotspot] != null)
			elements[hotspot].setPlaying(false);
	}
}
