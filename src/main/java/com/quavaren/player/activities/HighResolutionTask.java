/*
 * Background task that renders a sharper overlay for the zoomed page or spread through
 * ZoomLoadTask.render, then checks on the UI thread that nothing has moved before showing it with
 * ZoomLoadTask.showCover. The Player is taken from the static page flipper's context rather than
 * passed in, so the task works from any caller that holds only the arguments.
 */
package com.quavaren.player.activities;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import com.quavaren.player.download.DeviceMemory;
import com.quavaren.player.util.Common;

/**
 * While zoomed: decodes the visible part of the page images at a finer sampling and lays it over
 * the page. Arguments: slot, page, sample level, fit scale x1000, zoom scale x1000 and the
 * translation of the screen matrix; nothing is shown once the zoom has changed.
 */
final class HighResolutionTask extends AsyncTask<Integer, Void, Bitmap> {
	private Player player;
	private Integer[] args;

	@Override
	protected Bitmap doInBackground(Integer... params) {
		args = params;
		// started from onTouch without a Player: the flipper belongs to it
		if (Player.pageFlipper == null || !(Player.pageFlipper.getContext() instanceof Player))
			return null;
		player = (Player) Player.pageFlipper.getContext();
		int page = params[1];
		// There is nothing to sharpen unless the zoom scale is above the fit scale; 1000 against
		// 1000 means the page is shown at its fit size.
		if (Player.destroyed || params[4] <= params[3])
			return null;
		// There is one file for each page of the spread: page 4 with spread end 5 gives two files,
		// pages 4 and 5, and pageUrls is indexed from 0, hence p - 1.
		String[] files = new String[player.getSpreadEnd(page) - page + 1];
		for (int i = 0; i < files.length; i++) {
			int p = page + i;
			files[i] = DeviceMemory.fetchPageFile(Player.buildRequestUrl(player.baseUrl, player.pageUrls[p - 1], player.projectName,
					player.editionName), Player.catalogueId, p, true);
		}
		// The screen matrix is rebuilt from the integer arguments, so a zoom of 2500 becomes a
		// scale of 2.5, followed by the translation.
		Matrix screen = new Matrix();
		screen.setScale(params[4] / 1000.0f, params[4] / 1000.0f);
		screen.postTranslate(params[5], params[6]);
		// The sample level is raised to at least 1, so a level of 0 or below still decodes.
		return ZoomLoadTask.render(player, page, files, screen, Math.max(1, params[2]));
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap == null)
			return;
		// The scale and translation are compared in the same x1000 integer form as the arguments,
		// so any pan, zoom, page change or slot change since the start leaves a mismatch and the
		// bitmap is recycled instead of shown.
		if (Player.destroyed || args[1] != Player.currentPage || args[0] != Player.pageFlipper.getDisplayedChild()
				|| (int) (1000.0f * Common.getMatrixValue(Player.screenMatrix, Matrix.MSCALE_X)) != args[4]
				|| (int) Common.getMatrixValue(Player.screenMatrix, Matrix.MTRANS_X) != args[5]
				|| (int) Common.getMatrixValue(Player.screenMatrix, Matrix.MTRANS_Y) != args[6])
			bitmap.recycle();
		else
			ZoomLoadTask.showCover(player, args[0], bitmap);
	}
}
