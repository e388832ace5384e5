/*
 * Completion callback for the VideoFull player; it keeps its owner but its handler body is empty.
 */
package com.quavaren.player.activities;

import android.media.MediaPlayer;

// The callback that fires when the video stops playing.
final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
	final VideoFull owner;

	VideoCompletionListener(final VideoFull o) { owner = o; }

	@Override
	public final void onCompletion(final MediaPlayer mediaPlayer) { }
}
