/*
 * doInBackground finds the element in the overlay store, picks its address from the page data and
 * fetches it. onPostExecute, on the UI thread, gives the path to the element and starts its
 * loading. The element field carries state between the two steps.
 */
package com.quavaren.player.activities;

import android.os.AsyncTask;
import com.quavaren.player.elements.SwipeElement;

/**
 * Fetches the images of a swipe gallery, then has the element decode them. Arguments: slot, page
 * index, index in overlayStore.elements, 0 when the swipe has a source (fetched) or 1 when its content
 * is all it has.
 */
final class SwipeLoader extends AsyncTask<Integer, Void, String> {
	private final Player player;
	private SwipeElement element;

	SwipeLoader(Player player) {
		this.player = player;
	}

	@Override
	protected String doInBackground(Integer... params) {
		SwipeElement[] elements = player.overlayStore.elements;
		int index = params[2];
		// An index past the store or an empty entry returns null, which onPostExecute ignores.
		if (elements == null || index >= elements.length || elements[index] == null)
			return null;
		element = elements[index];
		// The element's tag is its index in the page's swipes array, which need not match its
		// index in the store.
		int elementIndex = (Integer) element.getTag();
		String url = params[3] == 0 ? Player.pageData.pages[params[1]].swipes[elementIndex].source
				: Player.pageData.pages[params[1]].swipes[elementIndex].youtubeId;
		return AnimationLoader.fetch(player, url, element.getId(), "swipe");
	}

	@Override
	protected void onPostExecute(String path) {
		SwipeElement[] elements = player.overlayStore.elements;
		// The store may change during the fetch. The path is used only if the same element is
		// still in the store.
		if (path != null && !Player.destroyed && elements != null && AnimationLoader.contains(elements, element)) {
			element.setContent(path);
			element.startLoading();
		}
	}
}
