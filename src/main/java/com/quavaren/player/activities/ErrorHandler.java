/*
 * Listens for media player errors: it logs what and extra, marks playback stopped through
 * CompletionHandler, then resets the player.
 */
package com.quavaren.player.activities;

import android.media.MediaPlayer;
import android.util.Log;

// The audio track failed: the player is reset and the text element no longer shown as playing.
final class ErrorHandler implements MediaPlayer.OnErrorListener {
	final Player owner;

	ErrorHandler(final Player o) { owner = o; }

	@Override
	public final boolean onError(final MediaPlayer mp, final int what, final int extra) {
		Log.d(Player.LOG_ID, "audio error " + what + "/" + extra);
		CompletionHandler.markStopped(owner);
		// reset returns the MediaPlayer to its idle state so it can be set up and prepared again.
		mp.reset();
		// handled, so no completion is reported after it
		return true;
	}
}
