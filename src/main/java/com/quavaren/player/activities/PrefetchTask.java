/*
 * Finds the Player through the flipper's context, so it keeps no reference of its own. It checks
 * the 0-based index against totalPages, then puts either the HD image or the normal page file in
 * the cache and discards the result.
 */
package com.quavaren.player.activities;

import android.os.AsyncTask;
import com.quavaren.player.download.DeviceMemory;

// Puts a page image in the cache ahead of its display. Arguments: mode (2 the HD image), page index.
final class PrefetchTask extends AsyncTask<Integer, Void, Void> {

	PrefetchTask() {
	}

	@Override
	protected Void doInBackground(Integer... params) {
		// started from the static prefetchPage: the flipper belongs to the Player
		if (Player.destroyed || Player.pageFlipper == null || !(Player.pageFlipper.getContext() instanceof Player))
			return null;
		Player player = (Player) Player.pageFlipper.getContext();
		int index = params[1];
		if (index < 0 || index >= player.totalPages)
			return null;
		// Index 0 is page 1, so index + 1 is the page number passed on.
		if (params[0] == 2) {
			DeviceMemory.downloadHdPage(Player.buildHdUrl(player.baseUrl, player.pageUrls[index], player.projectName,
					player.editionName), Player.catalogueId, index + 1, true);
		} else {
			DeviceMemory.fetchPageFile(Player.buildRequestUrl(player.baseUrl, player.pageUrls[index], player.projectName,
					player.editionName), Player.catalogueId, index + 1, player.pageImageChecked[index]);
			// Only the normal fetch marks the page as checked; the HD path leaves the flag
			// unchanged.
			player.pageImageChecked[index] = true;
		}
		return null;
	}
}
