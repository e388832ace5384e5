/*
 * Prepared callback for VideoFull: once the media is ready, it hides the buffering progress bar
 * and starts owner.video.
 */
package com.quavaren.player.activities;

import android.media.MediaPlayer;
import android.view.View;

import info.slovenia.catalogues.R;

// The callback that fires when the video is ready to play.
final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
	final VideoFull owner;

	VideoPreparedListener(final VideoFull o) { owner = o; }

	@Override
	public final void onPrepared(final MediaPlayer mp) {
		owner.findViewById(R.id.progressBuffering).setVisibility(View.GONE);
		
		owner.video.start();
	}
}
