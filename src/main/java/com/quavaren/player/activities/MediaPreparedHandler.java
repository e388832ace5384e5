/*
 * Prepared listener that starts playback as soon as the MediaPlayer reports it is ready; it uses
 * nothing from its Player.
 */
package com.quavaren.player.activities;

import android.media.MediaPlayer;

// The audio player has prepared its track (prepareAsync in playMp3): play it.
final class MediaPreparedHandler implements MediaPlayer.OnPreparedListener {
	final Player owner;

	MediaPreparedHandler(final Player o) { owner = o; }

	@Override
	public final void onPrepared(final MediaPlayer mp) { mp.start(); }
}
