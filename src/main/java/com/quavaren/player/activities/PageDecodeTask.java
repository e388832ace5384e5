/*
 * Decodes one page image off the UI thread and puts it in a flipper slot on the UI thread.
 * doInBackground reads the slot, page and mode, has getPageFile fetch the file and size the page,
 * and decodes it at the page's sample size through decodeSpread, which joins the next page on a
 * two-page spread. onPostExecute recycles the bitmap and stops if the player is gone, the slot has
 * no view, the shown page was left, or the orientation differs from the one captured when the task
 * was built. Otherwise it sets the bitmap, tags the view with the page and fits it.
 */
package com.quavaren.player.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import com.quavaren.player.download.DeviceMemory;
import com.quavaren.player.util.Common;

/**
 * Decodes a page image into a flipper slot. Arguments: slot, page, mode (1 the page to show now,
 * 0 a page kept in a slot off screen), two unused, the page again and the flip direction.
 */
final class PageDecodeTask extends AsyncTask<Integer, Void, Bitmap> {
	private final Player player;
	/**
	 * Set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on the UI
	 * thread.
	 */
	private int slot;
	private int page;
	private int mode;
	// the page's size was learnt (or changed) by this decode
	private boolean resized;
	// the orientation the page is laid out for; a decode finished after a turn is dropped
	private final int orientation = Player.orientationIndex;

	PageDecodeTask(Player player) {
		this.player = player;
	}

	@Override
	protected Bitmap doInBackground(Integer... params) {
		slot = params[0];
		page = params[1];
		mode = params[2];
		// An out-of-range page returns null before anything is fetched, so onPostExecute empties
		// the slot unless one of its drop checks holds.
		if (Player.destroyed || page < 1 || page > player.totalPages)
			return null;
		// fetches the file and records the page's size and sampling
		int width = player.pageWidths[page - 1];
		String path = player.getPageFile(page);
		// Compares the width before and after getPageFile: for example, 0 before and 1200 after
		// marks the page resized.
		resized = width != player.pageWidths[page - 1];
		if (path == null || isCancelled())
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = player.bitmapConfig;
		// a Player opened meanwhile resets the per-page sampling
		final int[] sampling = Player.pageSampleSizes;
		if (sampling == null)
			return null;
		// A sampling entry of 0 or less decodes at full size.
		options.inSampleSize = Math.max(1, sampling[page - 1]);
		// Without density scaling, the decoded size depends only on inSampleSize.
		options.inScaled = false;
		return decodeSpread(player, page, path, options);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (Player.destroyed || player.pageViews[slot] == null || mode == 1 && player.hasLeftPage(page) || orientation != Player.orientationIndex) {
			if (bitmap != null)
				bitmap.recycle();
			return;
		}
		// a page without an image leaves its slot empty, not showing the page it held
		Common.setBitmapRecycled(player.pageViews[slot], bitmap);
		if (bitmap == null)
			return;
		// the view's id tells which page the slot holds
		player.setPageViewId(slot, page);
		// Only the slot on screen that holds the current page is refitted in place; every other
		// slot goes through fitPageToView.
		if (slot == Player.pageFlipper.getDisplayedChild() && page == Player.currentPage) {
			// fitted again when the flip fitted it to a size not yet known (no scale yet, or a size of
			// the other orientation), with its hotspots and elements
			if (resized || Float.isNaN(Player.getPageScale()))
				player.refreshLayout(slot);
			else
				player.applyImageMatrix(slot);
			Player.restorePageSize(player, page);
			// the search hit's page is painted on each decode into the shown slot
			if (player.showSearchHits && page == Player.clampPage(player.searchResultPage))
				Player.paintCurrentSearchResults(player);
		} else {
			Player.fitPageToView(player, page, slot);
		}
	}

	@Override
	protected void onCancelled(Bitmap bitmap) {
		// AsyncTask calls this instead of onPostExecute after a cancel, so the decoded bitmap is
		// recycled here.
		if (bitmap != null)
			bitmap.recycle();
	}

	/**
	 * Decodes the page; on a two-page spread the following page's file is decoded too and put
	 * beside it, as getPageFile sizes the page (null when memory runs out).
	 */
	static Bitmap decodeSpread(Player player, int page, String path, BitmapFactory.Options options) {
		try {
			Bitmap first = BitmapFactory.decodeFile(path, options);
			// An orientation of -1 counts as single pages.
			int step = Player.orientationIndex == -1 ? 1 : Player.pageSteps[Player.orientationIndex];
			// For example, with a step of 2 and 10 pages, page 1 and page 10 come back alone.
			if (step < 2 || page == 1 || page >= player.totalPages
					|| player.isLastSpread(page) && player.totalPages % step == 0)
				return first;
			// pageUrls and pageImageChecked are 0-based, so index page refers to page + 1.
			String nextPath = DeviceMemory.fetchPageFile(Player.buildRequestUrl(player.baseUrl, player.pageUrls[page],
					player.projectName, player.editionName), Player.catalogueId, page + 1, player.pageImageChecked[page]);
			// Marks page + 1 as checked, so its later fetches pass true.
			player.pageImageChecked[page] = true;
			Bitmap second = BitmapFactory.decodeFile(nextPath, options);
			if (second == null)
				return first;
			// a missing left page leaves its half in the edition's background; the spread takes its size
			// from the right page
			if (first == null) {
				first = Bitmap.createBitmap(second.getWidth(), second.getHeight(), second.getConfig());
				first.eraseColor(player.backgroundColor);
				// For example, a right page of 800 by 1100 gives both pages a width of 1600 and a
				// height of 1100.
				player.pageWidths[page - 1] = player.pageWidths[page] = 2 * second.getWidth();
				player.pageHeights[page - 1] = player.pageHeights[page] = second.getHeight();
			}
			Bitmap spread = Common.concatBitmaps(first, second);
			first.recycle();
			second.recycle();
			return spread;
		} catch (OutOfMemoryError e) {
			// Logs the page with the free-memory label and returns null, just as for a missing
			// file.
			System.gc();
			Log.e(Player.LOG_ID, "decodePage (p=" + page + ")" + Player.getFreeMemoryLabel());
			return null;
		}
	}
}
