/*
 * Background task whose mode is chosen by the argument count. A two-argument run mounts the page's
 * element views through Player.mountPageElements, then adds the overlays on the UI thread. A
 * four-argument run downloads one hotspot's image and sets it on the matching HotspotView. In the
 * first mode kind is never set and stays 0, which onPostExecute uses to tell the two modes apart.
 */
package com.quavaren.player.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import com.quavaren.player.download.DeviceMemory;
import com.quavaren.player.elements.HotspotView;

/**
 * The hotspots of a page, in two forms. {slot, page} (from mountElements): builds the page's
 * hotspot views off the UI thread, then adds them to the slot. {kind, view, element, page} (from
 * addOverlays; kind 1 links, 2 media, 3 boxes): fetches the remote content of one view.
 */
final class HotspotLoadTask extends AsyncTask<Integer, Void, Bitmap> {
	private final Player player;
	private int kind;
	private int viewIndex;
	private int slot;
	private int page;

	HotspotLoadTask(Player player) {
		this.player = player;
	}

	@Override
	protected Bitmap doInBackground(Integer... params) {
		if (params.length == 2) {
			slot = params[0];
			page = params[1];
			Player.mountPageElements(player, slot, page);
			return null;
		}
		// Kind 1 reads shapeLinks, kind 2 reads polyLinks, and any other value reads rectLinks;
		// page indexes hotspots.pages directly.
		kind = params[0];
		viewIndex = params[1];
		int index = params[2];
		page = params[3];
		String url;
		switch (kind) {
		case 1:
			url = player.hotspots.pages[page].shapeLinks[index].action.target.path;
			break;
		case 2:
			url = player.hotspots.pages[page].polyLinks[index].action.target.path;
			break;
		default:
			url = player.hotspots.pages[page].rectLinks[index].action.target.path;
			break;
		}
		// The resource id packs the page and the index together: page 3, index 7 gives 3007, and
		// the id stays distinct while a page has fewer than 1000 hotspots.
		String path = DeviceMemory.downloadResource(url, Player.catalogueId, page * 1000 + index, "hotspot" + kind,
				player.editionVersion, false, null);
		// Nothing is decoded when the download failed or the task was cancelled while it ran.
		return path == null || isCancelled() ? null : BitmapFactory.decodeFile(path);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (kind == 0) {
			if (!player.cancelled && !Player.destroyed)
				Player.addOverlays(player, slot);
			return;
		}
		HotspotView target = target();
		if (bitmap == null)
			return;
		// the holder may have moved on to another page meanwhile
		if (target != null && target.getPageIndex() == page && !Player.destroyed)
			target.setImageBitmap(bitmap);
		else
			bitmap.recycle();
	}

	private HotspotView target() {
		HotspotView[] views = kind == 1 ? player.pageNavigator.linkViews
				: kind == 2 ? player.pageNavigator.mediaViews : player.pageNavigator.boxViews;
		// Returns null when the navigator's array for the kind is missing or shorter than the
		// stored view index.
		return views != null && viewIndex < views.length ? views[viewIndex] : null;
	}
}
