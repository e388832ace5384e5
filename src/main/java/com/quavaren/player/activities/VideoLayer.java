/*
 * setPage replaces both lists together, so videos and ids stay parallel. isEmpty reports whether
 * the pages shown have any video.
 */
package com.quavaren.player.activities;

import com.quavaren.player.model.VideoItem;

import java.util.ArrayList;
import java.util.List;

// The videos of the pages on display; ids.get(i) is the id of videos[i].
final class VideoLayer {
	final Player owner;
	VideoItem[] videos = new VideoItem[0];
	final List<Integer> ids = new ArrayList<Integer>();

	VideoLayer(final Player o) { owner = o; }

	// Takes the videos of the pages shown together from page on.
	void setPage(int page) {
		List<VideoItem> shown = new ArrayList<VideoItem>();
		ids.clear();
		// getSpreadEnd gives the last page shown, counted from 1, so p runs over 0-based indices.
		// Page 4 with end 5 reads pages[3] and pages[4]. pageData and each videos array must not
		// be null; null entries are skipped.
		for (int p = page - 1; p < owner.getSpreadEnd(page); p++) {
			for (VideoItem video : Player.pageData.pages[p].videos) {
				if (video != null) {
					shown.add(video);
					ids.add(video.id);
				}
			}
		}
		videos = shown.toArray(new VideoItem[shown.size()]);
	}

	boolean isEmpty() {
		return videos.length == 0;
	}
}
