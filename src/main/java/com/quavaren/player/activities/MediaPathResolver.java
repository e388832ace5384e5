/*
 * Runnable that checks the page index before calling MediaLoadTask.fetch, and only logs the path
 * it gets back.
 */
package com.quavaren.player.activities;

import android.util.Log;

/**
 * Thread "***setPathFromMediaId": finds the audio or video with this id on the page (index) and
 * makes its file local; kind is MediaLoadTask.AUDIO or VIDEO (any other looks in both).
 */
final class MediaPathResolver implements Runnable {
	private final Player player;
	private final int page;
	private final int mediaId;
	private final int kind;

	MediaPathResolver(Player player, int page, int mediaId, int kind) {
		this.player = player;
		this.page = page;
		this.mediaId = mediaId;
		this.kind = kind;
	}

	@Override
	public void run() {
		// The guard is needed here because fetch indexes pageData.pages without any bounds check.
		if (Player.destroyed || Player.pageData == null || page < 0 || page >= Player.pageData.pages.length)
			return;
		String path = MediaLoadTask.fetch(player, page, mediaId, kind);
		Log.d(Player.LOG_ID, "setPathFromMediaId (" + mediaId + "): " + path);
	}
}
