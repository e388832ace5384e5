/*
 * Copies the screen matrix, then in the background downloads one HD file per page shown and
 * renders only the screen area into one bitmap. On the UI thread the bitmap is kept only if page,
 * slot and matrix are unchanged and no cancel came; otherwise it is recycled. activeTasks holds
 * the task from onPreExecute until it finishes or is cancelled.
 */
package com.quavaren.player.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.quavaren.player.download.DeviceMemory;
import com.quavaren.player.util.Common;

/**
 * After a zoom beyond 1.1x: loads the HD images of the displayed pages and lays the part that is
 * on screen, sharp, over the page (coverView). Arguments: slot, page. A touch cancels it.
 */
final class ZoomLoadTask extends AsyncTask<Integer, Void, Bitmap> {
	/**
	 * Set from outside to stop the task. It is checked between downloads, before rendering and
	 * again on the UI thread.
	 */
	public boolean cancelRequested;
	private final Player player;
	/**
	 * A copy of Player.screenMatrix taken at start. Comparing it at the end drops a render made
	 * for an earlier zoom or pan.
	 */
	private final Matrix screen = new Matrix();
	private int slot;
	private int page;

	ZoomLoadTask(Player player) {
		this.player = player;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onPreExecute() {
		screen.set(Player.screenMatrix);
		player.activeTasks.add(this);
	}

	@Override
	protected Bitmap doInBackground(Integer... params) {
		slot = params[0];
		page = params[1];
		// One file per page from page to the end of the spread: a spread starting at 6 and ending
		// at 7 gives two files.
		String[] files = new String[player.getSpreadEnd(page) - page + 1];
		for (int i = 0; i < files.length; i++) {
			if (cancelRequested || isCancelled())
				return null;
			int p = page + i;
			// downloadHdPage takes the page number counted from 1. render skips a null path.
			files[i] = DeviceMemory.downloadHdPage(Player.buildHdUrl(player.baseUrl, player.pageUrls[p - 1], player.projectName,
					player.editionName), Player.catalogueId, p, true);
		}
		// sample 0 lets render choose the subsampling.
		return cancelRequested ? null : render(player, page, files, screen, 0);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		player.activeTasks.remove(this);
		if (bitmap == null)
			return;
		// Any change during the load makes the bitmap stale, so it is recycled instead of shown.
		if (cancelRequested || Player.destroyed || page != Player.currentPage
				|| slot != Player.pageFlipper.getDisplayedChild() || !screen.equals(Player.screenMatrix))
			bitmap.recycle();
		else
			showCover(player, slot, bitmap);
	}

	@Override
	protected void onCancelled(Bitmap bitmap) {
		// A cancelled task still leaves activeTasks and recycles whatever it produced.
		player.activeTasks.remove(this);
		if (bitmap != null)
			bitmap.recycle();
	}

	/**
	 * Draws the visible part of the page files (one per page of the spread shown from page) into a
	 * screen-sized bitmap, through the screen matrix. sample 0 picks the subsampling that still
	 * gives one file pixel per screen pixel. Null when nothing is visible or memory runs out.
	 */
	static Bitmap render(Player player, int page, String[] files, Matrix screen, int sample) {
		int width = (int) player.screenWidth;
		int height = (int) player.screenHeight;
		Matrix inverse = new Matrix();
		// A matrix that cannot be inverted cannot map the screen back onto the page, so nothing is
		// drawn.
		if (width <= 0 || height <= 0 || !screen.invert(inverse))
			return null;
		float screenScale = Common.getMatrixValue(screen, Matrix.MSCALE_X);
		// width of one page of the displayed image, in its pixels
		float pageWidth = (float) player.pageWidths[page - 1] / files.length;
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		Bitmap result = null;
		Canvas canvas = null;
		try {
			for (int i = 0; i < files.length; i++) {
				if (files[i] == null)
					continue;
				BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(files[i], false);
				try {
					// fileScale converts displayed-image pixels to file pixels: a file 3000 pixels
					// wide for a page 1000 wide gives 3.
					float fileScale = decoder.getWidth() / pageWidth;
					RectF visible = new RectF(0, 0, width, height);
					// The screen rectangle mapped through the inverse gives the visible area in
					// displayed-image pixels. The offset then moves it into page i's own
					// coordinates.
					inverse.mapRect(visible);
					visible.offset(-i * pageWidth, 0);
					// Floor and ceil round the region outward so no edge pixel is lost. The
					// intersect clips it to the file and skips a page that is wholly off screen.
					Rect region = new Rect((int) Math.floor(visible.left * fileScale), (int) Math.floor(visible.top * fileScale),
							(int) Math.ceil(visible.right * fileScale), (int) Math.ceil(visible.bottom * fileScale));
					if (!region.intersect(0, 0, decoder.getWidth(), decoder.getHeight()))
						continue;
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = player.bitmapConfig;
					// fileScale / screenScale is file pixels per screen pixel. fileScale 3 at
					// screenScale 1.5 gives 2, so sample 2 halves the decode and still gives one
					// pixel per screen pixel.
					options.inSampleSize = sample > 0 ? sample : sampleSize(fileScale / screenScale);
					Bitmap part = decoder.decodeRegion(region, options);
					if (part == null)
						continue;
					if (result == null) {
						// The result is created only once a part decodes, so a render with nothing
						// visible allocates nothing and returns null.
						result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
						canvas = new Canvas(result);
					}
					// from part pixels to file pixels, to displayed image pixels, then to the screen
					Matrix matrix = new Matrix();
					// The scale undoes both the subsampling and fileScale. A region 600 wide
					// decoded to 300 with fileScale 3 gives 600 / 300 / 3, about 0.667 displayed
					// pixels per part pixel.
					matrix.setScale((float) region.width() / part.getWidth() / fileScale,
							(float) region.height() / part.getHeight() / fileScale);
					// The translation places the part at its region's origin, shifted by i page
					// widths for later pages of the spread. The screen matrix then maps it onto
					// the screen.
					matrix.postTranslate(region.left / fileScale + i * pageWidth, region.top / fileScale);
					matrix.postConcat(screen);
					canvas.drawBitmap(part, matrix, paint);
					// Each part, and its decoder, is released once drawn, so only one part at a
					// time sits beside the result.
					part.recycle();
				} finally {
					decoder.recycle();
				}
			}
		} catch (Exception e) {
			Log.e(Player.LOG_ID, "renderVisible (p=" + page + "): " + e.getMessage());
		} catch (OutOfMemoryError e) {
			System.gc();
			Log.e(Player.LOG_ID, "renderVisible (p=" + page + ")" + Player.getFreeMemoryLabel());
			if (result != null)
				result.recycle();
			result = null;
		}
		return result;
	}

	// the largest power of two not above the number of file pixels per screen pixel
	private static int sampleSize(float filePixelsPerScreenPixel) {
		// For 5.5 file pixels per screen pixel it doubles 1, 2 and 4, stops before 8, and returns
		// 4. Any value below 2 returns 1.
		int sample = 1;
		while (sample * 2 <= filePixelsPerScreenPixel)
			sample *= 2;
		return sample;
	}

	// Lays a screen-sized bitmap over the page of the slot, under its elements.
	static void showCover(Player player, int slot, Bitmap bitmap) {
		// One cover view is created when first needed and reused. It is taken out of its old
		// parent before being added to this slot's layer.
		if (player.coverView == null) {
			player.coverView = new ImageView(player);
			player.coverView.setScaleType(ImageView.ScaleType.MATRIX);
		}
		ImageView cover = player.coverView;
		if (cover.getParent() != null)
			((ViewGroup) cover.getParent()).removeView(cover);
		Common.setBitmapRecycled(cover, bitmap);
		// The matrix is the identity, because the bitmap is already drawn in screen coordinates.
		cover.setImageMatrix(new Matrix());
		// Index 0 puts the cover below the other children of the slot's bottom layer.
		Player.bottomLayers[slot].addView(cover, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		if (player.tileFadeIn != null)
			cover.startAnimation(player.tileFadeIn);
	}
}
