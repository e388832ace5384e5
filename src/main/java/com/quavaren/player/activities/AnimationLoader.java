/*
 * Downloads an animation's source on a background thread, then gives the path to the element on
 * the UI thread. doInBackground takes slot, page index and element index, and uses the element's
 * tag as the index into that page's videos to find imageUrl. onPostExecute proceeds only if the
 * element is still in the holder's current array, because a page change replaces that array.
 */
package com.quavaren.player.activities;

import android.os.AsyncTask;
import com.quavaren.player.download.DeviceMemory;
import com.quavaren.player.elements.AnimationElement;
import java.io.File;

/**
 * Downloads the source of a simple animation, then has the element decode it. Arguments: slot,
 * page index, index in animationHolder.elements.
 */
final class AnimationLoader extends AsyncTask<Integer, Void, String> {
	private final Player player;
	private AnimationElement element;

	AnimationLoader(Player player) {
		this.player = player;
	}

	@Override
	protected String doInBackground(Integer... params) {
		AnimationElement[] elements = player.animationHolder.elements;
		int index = params[2];
		if (elements == null || index >= elements.length || elements[index] == null)
			return null;
		element = elements[index];
		// The tag must be an Integer. A null tag or any other type throws here.
		int elementIndex = (Integer) element.getTag();
		return fetch(player, Player.pageData.pages[params[1]].videos[elementIndex].imageUrl, element.getId(), "animation");
	}

	@Override
	protected void onPostExecute(String path) {
		AnimationElement[] elements = player.animationHolder.elements;
		if (path != null && !Player.destroyed && elements != null && contains(elements, element)) {
			element.setContent(path);
			element.startLoading();
		}
	}

	/**
	 * Compares by identity, so an equal but distinct element does not count.
	 */
	static boolean contains(Object[] elements, Object element) {
		for (Object e : elements) {
			if (e == element)
				return true;
		}
		return false;
	}

	// Local path of an element's content: a local file as it is, anything else through the cache.
	static String fetch(Player player, String url, int id, String kind) {
		// A missing or empty url yields null, which onPostExecute treats as nothing to show. A url
		// naming an existing file is returned without any download.
		if (url == null || url.length() == 0)
			return null;
		if (new File(url).exists())
			return url;
		return DeviceMemory.downloadResource(url, Player.catalogueId, id, kind, player.editionVersion, false, null);
	}
}
