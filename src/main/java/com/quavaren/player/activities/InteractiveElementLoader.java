/*
 * Background loader that downloads an animated element's source and, when asked, decodes it into
 * frames. On the UI thread it then counts the load for its slot, hands the frames to the element
 * and may show the element's popup. The static load method does the download and decode. A
 * subclass can override countsAsPicture to keep its loads out of the slot's picture count. The
 * element is read from Player.interactiveLayer by index, so the layer must be mounted for the page
 * before this runs.
 */
package com.quavaren.player.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import com.quavaren.player.download.DeviceMemory;
import com.quavaren.player.elements.AnimatedPage;

/**
 * Loads an animated element. Arguments: slot, page index, element index in interactiveLayer, mode (1
 * decode and show; 0 only download, for an element on hold) and showOnLoad (1 show it when loaded).
 * Each finished load counts in loadedPictureCounts[slot], which PictureLoadCounter waits for.
 */
class InteractiveElementLoader extends AsyncTask<Integer, Void, Bitmap[]> {
	final Player player;
	private int slot;
	private int showOnLoad;
	private AnimatedPage element;

	InteractiveElementLoader(Player player) {
		this.player = player;
	}

	@Override
	protected Bitmap[] doInBackground(Integer... params) {
		slot = params[0];
		int index = params[2];
		showOnLoad = params[4];
		// the registry is dropped when Player is destroyed while this runs
		final InteractiveLayer layer = Player.interactiveLayer;
		if (Player.destroyed || layer == null || !layer.hasElement(index))
			return null;
		element = layer.elements[index];
		// The element is decoded when the mode is 1 or it must show on load; otherwise it is only
		// downloaded.
		return load(player, element, params[3] == 1 || showOnLoad == 1);
	}

	@Override
	protected void onPostExecute(Bitmap[] frames) {
		// The count is taken even when nothing loaded, so a failed or skipped load still lets the
		// slot's count reach its total.
		if (countsAsPicture()) {
			synchronized (player.loadedPictureCounts) {
				// The increment is made under the array's own lock, so other threads that lock the
				// same array see it consistently.
				player.loadedPictureCounts[slot]++;
			}
		}
		if (element == null || Player.destroyed)
			return;
		// Without frames, the element's loading flag is cleared instead.
		if (frames != null)
			element.setFrames(frames);
		else
			element.setLoading(false);
		if (showOnLoad == 1) {
			// The loading bar is hidden whether or not the load succeeded; the popup opens only
			// when there are frames.
			player.loadingBar.setVisibility(View.GONE);
			if (frames != null)
				element.setPopupVisible(true);
		}
	}

	// whether the load is one of the slot's pictures that PictureLoadCounter counts
	boolean countsAsPicture() {
		return true;
	}

	/**
	 * Downloads the element's source into the cache as the picture of its id (it then counts as
	 * downloaded, and the picture can be shown full screen) and, with
	 * decode, decodes it into its frames. Null when nothing was decoded.
	 */
	static Bitmap[] load(Player player, AnimatedPage element, boolean decode) {
		if (!element.isLoadable())
			return null;
		String path = DeviceMemory.downloadResource(element.getSource(), Player.catalogueId, element.getId(), "picture",
				player.editionVersion, element.downloadState == 1, null);
		if (path == null)
			return null;
		// The element is marked downloaded before decoding, so a later decode failure or an
		// out-of-memory error still leaves it counted as downloaded.
		element.downloadState = 1;
		if (!decode)
			return null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The image is decoded in the player's bitmap configuration.
			options.inPreferredConfig = player.bitmapConfig;
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			if (bitmap == null)
				return null;
			Bitmap shown = Player.downscaleBitmap(player, bitmap);
			// The original is recycled only when downscaling produced a new bitmap; if the same
			// bitmap came back, it is itself the result.
			if (shown != bitmap)
				bitmap.recycle();
			return new Bitmap[] { shown };
		} catch (OutOfMemoryError e) {
			// On out-of-memory the load gives up with null, after asking for a collection and
			// logging the free memory.
			System.gc();
			Log.e(Player.LOG_ID, "loadElement (" + element.getId() + ")" + Player.getFreeMemoryLabel());
			return null;
		}
	}
}
