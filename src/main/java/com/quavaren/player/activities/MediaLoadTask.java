/*
 * Background task that walks a page's audios and then its videos, downloading each through the
 * static fetch, which MediaPathResolver also uses. params[1] is a page number counted from 1,
 * while fetch takes the index counted from 0.
 */
package com.quavaren.player.activities;

import android.os.AsyncTask;
import android.util.Log;
import com.quavaren.player.download.DeviceMemory;

/**
 * Makes the audio and video files of a page local, so its media elements play from the cache.
 * Arguments: slot, page.
 */
final class MediaLoadTask extends AsyncTask<Integer, Void, Void> {
	// media kinds, as in the page's modules
	static final int VIDEO = 3;
	static final int AUDIO = 5;
	private final Player player;

	MediaLoadTask(Player player) {
		this.player = player;
	}

	@Override
	protected Void doInBackground(Integer... params) {
		// Page 3 becomes index 2; an index outside pageData ends the task at once.
		int page = params[1] - 1;
		if (Player.pageData == null || page < 0 || page >= Player.pageData.pages.length)
			return null;
		// Each pass rechecks cancellation and whether the page was left, so leaving the page stops
		// further downloads between files; hasLeftPage gets the page number counted from 1.
		for (int i = 0; !isCancelled() && !player.hasLeftPage(params[1]) && i < Player.pageData.pages[page].audios.length; i++) {
			if (Player.pageData.pages[page].hasAudioFile(i))
				fetch(player, page, Player.pageData.pages[page].audios[i].id, AUDIO);
		}
		for (int i = 0; !isCancelled() && !player.hasLeftPage(params[1]) && i < Player.pageData.pages[page].videos.length; i++) {
			// Video slots can be null and are skipped.
			if (Player.pageData.pages[page].videos[i] != null)
				fetch(player, page, Player.pageData.pages[page].videos[i].id, VIDEO);
		}
		return null;
	}

	/**
	 * Local path of the audio (kind AUDIO) or video (VIDEO) with this id on the page (index),
	 * downloaded when missing; any other kind looks in both. Null when it cannot be had.
	 */
	static String fetch(Player player, int page, int mediaId, int kind) {
		// kind decides which lists are searched: AUDIO searches only the audios, VIDEO only the
		// videos, and a kind such as 0 searches both, audios first, returning the first id match.
		if (kind != VIDEO) {
			for (int i = 0; i < Player.pageData.pages[page].audios.length; i++) {
				if (Player.pageData.pages[page].hasAudioFile(i) && Player.pageData.pages[page].audios[i].id == mediaId)
					return DeviceMemory.downloadMedia(Player.pageData.pages[page].audios[i].url, Player.catalogueId, mediaId,
							Player.audioChecked[page], null);
			}
		}
		if (kind != AUDIO) {
			for (int i = 0; i < Player.pageData.pages[page].videos.length; i++) {
				if (Player.pageData.pages[page].videos[i] != null && Player.pageData.pages[page].videos[i].id == mediaId)
					return DeviceMemory.downloadResource(Player.pageData.pages[page].videos[i].url, Player.catalogueId, mediaId,
							"video", player.editionVersion, false, null);
			}
		}
		// Reached when no entry has the id; the log shows the page number counted from 1.
		Log.d(Player.LOG_ID, "no media " + mediaId + " on page " + (page + 1));
		return null;
	}
}
