/*
 * Parses the edition on a worker thread and, when the result is 0, computes orientation, scale,
 * bitmap settings and the start page, then fetches that page. onPostExecute then does the view
 * work on the UI thread. Result 0 shows the page and may offer or start a download,
 * NO_EDITION_FILE shows the offline dialog, and any other code, including PARSE_ERROR for an
 * exception, logs, shows an error and finishes.
 */
package com.quavaren.player.activities;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import info.slovenia.catalogues.R;

// Opens the edition at the end of onCreate: parses its XML off the UI thread, then shows the
// first page, or the offline dialog or an error when parseEditionXml fails.
final class EditionOpenTask extends AsyncTask<Integer, Void, Integer> {
	// parseEditionXml results: no XML cached nor downloadable, and a parse error
	private static final int NO_EDITION_FILE = 900001;
	private static final int PARSE_ERROR = 900000;
	private final Player player;
	/**
	 * Kept so that both phases can log the edition.
	 */
	private int editionId;

	EditionOpenTask(Player player) {
		this.player = player;
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		editionId = params[0];
		int result;
		try {
			// the cached XML is tried first while offline or while the stored version is current
			result = player.parseEditionXml(!Player.allowDownload || player.useCachedDataXML);
		} catch (Exception e) {
			Log.e(Player.LOG_ID, "EditionOpenTask.parse (" + editionId + "): " + e.getMessage());
			// Returns before the setup below, so no player state past the parse is touched on
			// failure.
			return PARSE_ERROR;
		}
		// Setup is skipped once destroyed, but the result is still returned; onPostExecute then
		// stops on destroyed.
		if (result == 0 && !Player.destroyed) {
			player.forceRedraw = player.hasSubpages;
			// Needs both subpages and a theme other than the literal "none".
			player.hasTempViews = player.forceRedraw && !player.defaultTheme.equals("none");
			// orientation, page steps and page links, then the scale and decode settings
			player.updateDisplayOrientation();
			player.computeBaseScale();
			Player.chooseBitmapConfig(player);
			Player.computePageSampling(player);
			Player.currentPage = Player.clampPage(Player.currentPage);
			// requestedPage follows the page shown last
			player.requestedPage = Player.currentPage;
			// the reporter made in onCreate takes the page info read from the edition's XML
			player.statisticsReporter.setPageInfo(player.pageInfoProvider);
			// fetches the first page and records its size
			player.getPageFile(Player.currentPage);
		}
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// An activity that closed during the parse gets no view work.
		if (Player.destroyed || player.isFinishing())
			return;
		if (result == 0) {
			player.editionLoaded = true;
			player.applyOrientationLock();
			if (player.hasSubpages)
				Player.setupSubPageSlots(player);
			if (player.hideToolbar)
				player.bottomBar.setVisibility(View.GONE);
			player.enableTableOfContents();
			// the page's size counts as the one on display, so goToPage keeps it
			Player.restorePageSize(player, Player.currentPage);
			player.goToPage(Player.currentPage, true, 0);
			// The first opening of an edition (or of a new version) not downloaded in this version
			// offers the download; otherwise a downloaded edition is completed in the background.
			if (Player.allowDownload && player.publicationVersionChanged && player.getDownloadStatus(player.editionVersion) != 2)
				Player.showDownloadOffer(player);
			else if (player.getDownloadStatus(player.editionVersion) != 0)
				player.startBackgroundDownload(Thread.MIN_PRIORITY);
		} else if (result == NO_EDITION_FILE) {
			// Hides the loading bar, since no page will load.
			player.loadingBar.setVisibility(View.GONE);
			Player.showOfflineDialog(player);
		} else {
			// token errors (203, 209) and unreadable XML end the reading
			Log.e(Player.LOG_ID, "EditionOpenTask: edition " + editionId + " not opened (" + result + ")");
			Toast.makeText(player, R.string.error, Toast.LENGTH_LONG).show();
			player.finish();
		}
	}
}
