package com.quavaren.player.activities;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.quavaren.player.e.BoxElementView;
import com.quavaren.player.e.ContentElementView;
import com.quavaren.player.e.OverlayElementView;
import com.quavaren.player.h.HotspotMap;
import com.quavaren.player.h.HotspotPage;
import com.quavaren.player.h.PageIndex;

public class Player extends FragmentActivity implements View.OnTouchListener {
	static int loadSession;
	static int catalogueId;
	static int pageWidth;
	static int pageHeight;
	static EditionLoader bitmapCache;
	static int[] pageSteps;
	static int orientationIndex;
	static boolean destroyed;
	public boolean cancelled;
	public TouchCallback pageListener;
	boolean customSpreads;
	PageIndex pageIndex;
	HotspotMap hotspots;
	PageNavigator elementHolder;
	private String debugInfo;
	ImageView cornerIcon;
	RelativeLayout bottomBarLayout;
	ProgressDialog progressDialog;
	ImageView bottomIcon;

	/**
	 * Creates the element views (boxes, overlays, contents) of every page shown
	 * together with the given page. Stops as soon as loading is cancelled or the
	 * load session is no longer current.
	 */
	static void mountPageElements(Player player, int requestId, int page) {
		if (!player.cancelled) {
			Log.d("eDitionPlayer.Player", "mountPageElementsAsync.start (" + requestId + ") page: " + page);
			int pageIdx = page - 1;
			int endIdx;
			// Page 1 and single pages mount alone. Otherwise a whole spread of
			// pageSteps[orientationIndex] pages is mounted from this page on. For example, page 4
			// with a step of 2 gives pageIdx 3 and endIdx 5, so indexes 3 and 4 are mounted.
			if (page != 1 && !player.isSinglePage(page)) {
				endIdx = pageSteps[orientationIndex] + pageIdx;
			} else {
				endIdx = pageIdx + 1;
			}
			prepareElements();
			int boxCount = 0;
			int contentCount = 0;
			int overlayCount = 0;
			// The first pass only counts elements over the spread, so each view array can be sized
			// once and shared by all its pages.
			for (int i = pageIdx; i < endIdx; i++) {
				if (player.hotspots.pages[i].boxes != null && player.hotspots.pages[i].boxes.length > 0) {
					boxCount += player.hotspots.pages[i].boxes.length;
				}
				if (player.hotspots.pages[i].contents != null && player.hotspots.pages[i].contents.length > 0) {
					contentCount += player.hotspots.pages[i].contents.length;
				}
				if (player.hotspots.pages[i].overlays != null && player.hotspots.pages[i].overlays.length > 0) {
					overlayCount += player.hotspots.pages[i].overlays.length;
				}
			}
			// With no elements on any mounted page, no view arrays are allocated here.
			if (boxCount + overlayCount + contentCount != 0) {
				if (boxCount > 0) {
					player.elementHolder.boxViews = new BoxElementView[boxCount];
				}
				if (overlayCount > 0) {
					player.elementHolder.overlayViews = new OverlayElementView[overlayCount];
				}
				if (contentCount > 0) {
					player.elementHolder.contentViews = new ContentElementView[contentCount];
				}
				int pageOffset = 0;
				int boxIdx = 0;
				int contentIdx = 0;
				int overlayIdx = 0;
				while (pageIdx < endIdx) {
					if (player.cancelled) {
						return;
					}
					// This local copy shadows the static pageWidth for the rest of the loop.
					int pageWidth = Player.pageWidth;
					int nextPageOffset = pageOffset + 1;
					// Each page's elements are shifted by its position in the spread. With a width
					// of 768, the second page gets an xOffset of 768.
					int xOffset = pageWidth * pageOffset;
					if (!player.cancelled && player.hotspots.pages[pageIdx].boxes != null && player.hotspots.pages[pageIdx].boxes.length > 0) {
						int length = player.hotspots.pages[pageIdx].boxes.length;
						for (int i = 0; !player.cancelled && i < length; i++) {
							// Once a newer load session has started, this run stops and leaves the
							// rest of its elements unmounted.
							if (!player.elementHolder.isSessionValid(loadSession)) {
								return;
							}
							if (!player.cancelled) {
								HotspotPage hotspotPage = player.hotspots.pages[pageIdx];
								if ((hotspotPage.boxes != null && i < hotspotPage.boxes.length && hotspotPage.boxes[i] != null ? 1 : 0) != 0) {
									player.elementHolder.boxViews[boxIdx] = new BoxElementView(player, player.hotspots.pages[pageIdx].boxes[i].source,
											player.hotspots.pages[pageIdx].boxes[i].x, player.hotspots.pages[pageIdx].boxes[i].y,
											player.hotspots.pages[pageIdx].boxes[i].type, player.hotspots.pages[pageIdx].boxes[i].bounds, xOffset, boxIdx, pageIdx);
									player.elementHolder.views.add(player.elementHolder.boxViews[boxIdx]);
									player.elementHolder.elements.add(player.hotspots.pages[pageIdx].boxes[i]);
									player.elementHolder.elementIds.add(Integer.valueOf(player.hotspots.pages[pageIdx].boxes[i].id));
								}
							}
							if (!player.cancelled) {
								PageNavigator holder = player.elementHolder;
								// The slot may still be null if the entry was null. The guard
								// keeps setIndex and setId off empty slots.
								if ((holder.boxViews != null && boxIdx < holder.boxViews.length && holder.boxViews[boxIdx] != null ? 1 : 0) != 0) {
									player.elementHolder.boxViews[boxIdx].setIndex(i);
									player.elementHolder.boxViews[boxIdx].setId(player.hotspots.pages[pageIdx].boxes[i].id);
								}
							}
							// The index advances even when no view was made, so slot numbers match
							// the counts from the first pass.
							boxIdx++;
						}
					}
					if (!player.cancelled && player.hotspots.pages[pageIdx].overlays != null && player.hotspots.pages[pageIdx].overlays.length > 0) {
						int length = player.hotspots.pages[pageIdx].overlays.length;
						for (int i = 0; !player.cancelled && i < length; i++) {
							if (!player.elementHolder.isSessionValid(loadSession)) {
								return;
							}
							if (!player.cancelled) {
								HotspotPage hotspotPage = player.hotspots.pages[pageIdx];
								if ((hotspotPage.overlays != null && i < hotspotPage.overlays.length && hotspotPage.overlays[i] != null ? 1 : 0) != 0) {
									player.elementHolder.overlayViews[overlayIdx] = new OverlayElementView(player, player.hotspots.pages[pageIdx].overlays[i].source,
											player.hotspots.pages[pageIdx].overlays[i].x, player.hotspots.pages[pageIdx].overlays[i].y,
											player.hotspots.pages[pageIdx].overlays[i].type, player.hotspots.pages[pageIdx].overlays[i].bounds, xOffset, overlayIdx, pageIdx);
									player.elementHolder.views.add(player.elementHolder.overlayViews[overlayIdx]);
									player.elementHolder.elements.add(player.hotspots.pages[pageIdx].overlays[i]);
									player.elementHolder.elementIds.add(Integer.valueOf(player.hotspots.pages[pageIdx].overlays[i].id));
								}
							}
							if (!player.cancelled) {
								PageNavigator holder = player.elementHolder;
								if ((holder.overlayViews != null && overlayIdx < holder.overlayViews.length && holder.overlayViews[overlayIdx] != null ? 1 : 0) != 0) {
									player.elementHolder.overlayViews[overlayIdx].setIndex(i);
									player.elementHolder.overlayViews[overlayIdx].setId(player.hotspots.pages[pageIdx].overlays[i].id);
								}
							}
							overlayIdx++;
						}
					}
					if (!player.cancelled && player.hotspots.pages[pageIdx].contents != null && player.hotspots.pages[pageIdx].contents.length > 0) {
						int length = player.hotspots.pages[pageIdx].contents.length;
						for (int i = 0; !player.cancelled && i < length; i++) {
							if (!player.elementHolder.isSessionValid(loadSession)) {
								return;
							}
							if (!player.cancelled) {
								HotspotPage hotspotPage = player.hotspots.pages[pageIdx];
								// A content entry without a source gets no view, but its slot is
								// still used up below.
								if ((hotspotPage.contents != null && i < hotspotPage.contents.length && hotspotPage.contents[i] != null ? 1 : 0) != 0
										&& player.hotspots.pages[pageIdx].contents[i].source != null) {
									player.elementHolder.contentViews[contentIdx] = new ContentElementView(player, player.hotspots.pages[pageIdx].contents[i].source,
											player.hotspots.pages[pageIdx].contents[i].bounds, xOffset, contentIdx, pageIdx);
									player.elementHolder.views.add(player.elementHolder.contentViews[contentIdx]);
									player.elementHolder.elements.add(player.hotspots.pages[pageIdx].contents[i]);
									player.elementHolder.elementIds.add(Integer.valueOf(player.hotspots.pages[pageIdx].contents[i].id));
								}
							}
							if (!player.cancelled) {
								PageNavigator holder = player.elementHolder;
								if ((holder.contentViews != null && contentIdx < holder.contentViews.length && holder.contentViews[contentIdx] != null ? 1 : 0) != 0) {
									player.elementHolder.contentViews[contentIdx].setIndex(i);
									player.elementHolder.contentViews[contentIdx].setId(player.hotspots.pages[pageIdx].contents[i].id);
								}
							}
							contentIdx++;
						}
					}
					pageIdx++;
					pageOffset = nextPageOffset;
				}
				Log.d("eDitionPlayer.Player", "mountPageElementsAsync.end (" + requestId + ") page: " + page);
				return;
			}
			return;
		}
	}

	/**
	 * Only one error is kept. Key "0" is overwritten each time, and commit writes it before
	 * returning.
	 */
	private void saveLastError(String string) {
		SharedPreferences prefs = getSharedPreferences("LastError", MODE_PRIVATE);

		String toSend = "ID " + String.valueOf(catalogueId) + " " + string;
		debugInfo = string;
		prefs
		.edit()
		.putString(
				"" + 0,
				toSend)
		.commit();

	}

	public static int getCurrentScale() {
		return pageHeight;
	}

	public static int getPageState(int page) {
		// After destroy the cache is not read at all, and 0 is returned.
		if (destroyed)
			return 0;
		// The page number is used directly as the cache index.
		return bitmapCache.cacheArray[page].getValue();
	}

	/**
	 * Returns the first page of the spread that contains the given page.
	 */
	static int alignPage(Player player, int page) {
		// Page 1 always stands alone and is never grouped into a spread.
		if (page == 1) {
			page = 1;
		} else if (!player.customSpreads) {
			// This rounds down to a multiple of the step. With a step of 2, page 5 becomes 4 and
			// page 4 stays 4.
			page -= page % pageSteps[orientationIndex];
		} else if (player.pageIndex.hasSpread(page)) {
			page = player.pageIndex.spreadStart(page);
		}
		return page;
	}

	private static String appendEdpi(String url) {
			String edpi = "3";
			
			String param = "edpi";
		    
			// The separator depends on whether a query string already exists. For example, "a?b=1"
			// becomes "a?b=1&edpi=3" and "a" becomes "a?edpi=3".
			url = url.concat(url.contains("?") ? "&" : "?");
			url = url.concat(param).concat("=");
			url = url.concat(edpi);
			return url;
	}
}
