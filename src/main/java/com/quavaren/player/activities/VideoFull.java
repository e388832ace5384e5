/*
 * Plays a path or URL in a VideoView with a media controller. The prepared and completion events
 * go to VideoPreparedListener and VideoCompletionListener.
 */
package com.quavaren.player.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import info.slovenia.catalogues.R;

// A video full screen: extra "URL" is its file path or URL. The spinner shows until it is prepared.
public class VideoFull extends Activity {
	VideoView video;

	@Override
	protected void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.video_full);
		final String url = getIntent().getStringExtra("URL");
		// Without a URL the activity closes at once, and video stays null.
		if (url == null) {
			finish();
			return;
		}
		video = (VideoView) findViewById(R.id.video);
		video.setMediaController(new MediaController(this));
		video.setOnPreparedListener(new VideoPreparedListener(this));
		video.setOnCompletionListener(new VideoCompletionListener(this));
		video.setVideoPath(url);
	}
}
