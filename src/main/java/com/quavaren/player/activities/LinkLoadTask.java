/*
 * Checks link readiness off the UI thread. Back on the UI thread, it starts loadPageLinks only if
 * links are missing and the player is still on that page.
 */
package com.quavaren.player.activities;

import android.os.AsyncTask;

// Checks whether the link targets of a page are downloaded and loads the missing ones. Argument: page.
final class LinkLoadTask extends AsyncTask<Integer, Void, Boolean> {
	private final Player player;
	private int page;

	LinkLoadTask(Player player) {
		this.player = player;
	}

	@Override
	protected Boolean doInBackground(Integer... params) {
		page = params[0];
		return Player.areLinksReady(player, page);
	}

	@Override
	protected void onPostExecute(Boolean ready) {
		// hasLeftPage drops a result that arrives for a page no longer shown.
		if (!ready && !Player.destroyed && !player.hasLeftPage(page))
			Player.loadPageLinks(player, page);
	}
}
