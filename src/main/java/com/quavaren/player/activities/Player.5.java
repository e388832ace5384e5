package com.quavaren.player.activities;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.quavaren.player.download.Downloader;
import com.quavaren.player.download.StatisticsReporter;
import com.quavaren.player.events.GestureCallback;
import com.quavaren.player.events.LoadCallback;
import com.quavaren.player.events.TouchCallback;
import com.quavaren.player.layout.PageLoader;
import com.quavaren.player.model.DownloadStats;
import com.quavaren.player.model.Edition;
import com.quavaren.player.model.HotspotMap;
import com.quavaren.player.model.PageIndex;
import com.quavaren.player.util.Common;
import com.quavaren.player.views.ViewAnimatorEx;
import java.util.LinkedHashMap;

public class Player extends FragmentActivity implements View.OnTouchListener {
	private static final long TAP_MENU_DELAY = 100L;
	static boolean destroyed;
	public static Edition pageData;
	static ViewAnimatorEx pageFlipper;
	static RelativeLayout[] pageLayouts;
	static Handler delayHandler;
	static int[] pageOffsets;
	private static Handler uiHandler;
	static int currentPage;
	static int catalogueId;
	static InteractiveLayer bitmapCache;
	static int[] pageSteps;
	static int orientationIndex;
	static boolean[] pageLoaded;
	static float baseScale;

	// Binds the views and layers of slots 3 to 5 and builds the page transition animations
	static void setupSecondSpread(Player player) {
		player.pageViews[3] = (ImageView) player.findViewById(info.slovenia.catalogues.R.id.imageView3);
		player.pageViews[3].setOnTouchListener(player);
		player.pageViews[4] = (ImageView) player.findViewById(info.slovenia.catalogues.R.id.imageView4);
		player.pageViews[4].setOnTouchListener(player);
		player.pageViews[5] = (ImageView) player.findViewById(info.slovenia.catalogues.R.id.imageView5);
		player.pageViews[5].setOnTouchListener(player);
		pageLayouts[3] = (RelativeLayout) player.findViewById(info.slovenia.catalogues.R.id.layerBottom3);
		pageLayouts[4] = (RelativeLayout) player.findViewById(info.slovenia.catalogues.R.id.layerBottom4);
		pageLayouts[5] = (RelativeLayout) player.findViewById(info.slovenia.catalogues.R.id.layerBottom5);
		player.pageContainers[3] = (RelativeLayout) player.findViewById(info.slovenia.catalogues.R.id.layerMiddle3);
		player.pageContainers[4] = (RelativeLayout) player.findViewById(info.slovenia.catalogues.R.id.layerMiddle4);
		player.pageContainers[5] = (RelativeLayout) player.findViewById(info.slovenia.catalogues.R.id.layerMiddle5);
		player.topContainers[3] = (RelativeLayout) player.findViewById(info.slovenia.catalogues.R.id.layerTop3);
		player.topContainers[4] = (RelativeLayout) player.findViewById(info.slovenia.catalogues.R.id.layerTop4);
		player.topContainers[5] = (RelativeLayout) player.findViewById(info.slovenia.catalogues.R.id.layerTop5);
		// Slides in from one parent height below; animInBackward comes from one height above.
		player.animInForward = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0F,
				Animation.RELATIVE_TO_PARENT, 0.0F,
				Animation.RELATIVE_TO_PARENT, 1.0F,
				Animation.RELATIVE_TO_PARENT, 0.0F);
		player.animInForward.setDuration(500L);
		player.animInForward.setAnimationListener(player.animationListener);
		player.animInForward.setInterpolator(player.animInterpolator);
		player.animInBackward = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0F,
				Animation.RELATIVE_TO_PARENT, 0.0F,
				Animation.RELATIVE_TO_PARENT, -1.0F,
				Animation.RELATIVE_TO_PARENT, 0.0F);
		player.animInBackward.setDuration(500L);
		player.animInBackward.setAnimationListener(player.animationListener);
		player.animInBackward.setInterpolator(player.animInterpolator);
		player.animInFade = new AlphaAnimation(0.0F, 1.0F);
		player.animInFade.setDuration(500L);
		player.animInFade.setAnimationListener(player.animationListener);
		player.animInFade.setInterpolator(player.animInterpolator);
		// No listener is set, so the end of this fade is not reported to animationListener.
		player.animOutFade = new AlphaAnimation(1.0F, 0.0F);
		player.animOutFade.setInterpolator(player.animInterpolator);
		player.animOutFade.setDuration(500L);
	}

	final void hideOverlay() {
		// No-op while cornerIcon is null.
		if (cornerIcon != null) {
			Animation slideOut = AnimationUtils.loadAnimation(this,
					info.slovenia.catalogues.R.anim.slide_out_left);
			slideOut.setInterpolator(accelerateInterpolator);
			slideOut.setDuration(300);
			cornerIcon.startAnimation(slideOut);
			cornerIcon.setVisibility(View.GONE);
		}
	}

	static void refreshSingleLayout(Player player) {
		player.refreshLayout(1);
	}

	public static int getPageWidth(int pageIndex) {
		int idx = bitmapCache.indexOfPage(pageIndex);
		// Pages not held in bitmapCache give 0; getPageGroup works the same way.
		return idx != -1 ? bitmapCache.layers[idx].getWidth() : 0;
	}

	private static boolean isMainThread() {
		// Threads without a Looper get null here and so count as not main.
		return Looper.myLooper() == Looper.getMainLooper();
	}

	public static int getPageGroup(int pageIndex) {
		int idx = bitmapCache.indexOfPage(pageIndex);
		return idx != -1 ? bitmapCache.layers[idx].getGroup() : 0;
	}

	public static int parseActionType(String actionType) {
		// Exact, case-sensitive match; unknown names give 0, and a null name throws
		// NullPointerException.
		return actionType.compareTo("go") == 0 ? 1
				: actionType.compareTo("http") == 0 ? 2
						: actionType.compareTo("email") == 0 ? 3
								: actionType.compareTo("gallery") == 0 ? 4
										: actionType.compareTo("showobject") == 0 ? 5
												: actionType
														.compareTo("layershowobject") == 0 ? 6
														: actionType
																.compareTo("popup") == 0 ? 7
																: actionType
																		.compareTo("audio") == 0 ? 8
																		: actionType
																				.compareTo("textbox") == 0 ? 9
																				: actionType
																						.compareTo("gotopubl") == 0 ? 10
																						: actionType
																								.compareTo("exitpubl") == 0 ? 11
																								: 0;
	}

	public static void applyPageScroll(int index, int offset) {
		// Ignored after destroy. scrollTo must run on the main thread, so calls from other threads
		// are posted to uiHandler instead.
		if (!destroyed) {
			if (isMainThread())
				bitmapCache.layers[index].scrollTo(offset);
			else
				uiHandler.post(new PageScrollTask(index, offset));
		}
	}

	private static void resetPageOffsets(PageLoader pageLoader) {
		// An edge with anchor 0 gets the full width or height as its inset; any other anchor gets
		// 0.
		pageLoader.leftInset = pageLoader.leftAnchor == 0 ? pageLoader.width : 0;
		pageLoader.rightInset = pageLoader.rightAnchor == 0 ? pageLoader.width : 0;
		pageLoader.topInset = pageLoader.topAnchor == 0 ? pageLoader.height : 0;
		pageLoader.bottomInset = pageLoader.bottomAnchor == 0 ? pageLoader.height : 0;
	}

	private static void initPageSize(PageLoader pageLoader, int screenW,
			int screenH) {
		// Integer.MAX_VALUE marks an unset bound. A missing minimum takes the default and, if the
		// maximum is also unset, the maximum too; with no default, only the minimum is set, to the
		// screen size.
		if (pageLoader.autoSize) {
			if (pageLoader.minWidth == Integer.MAX_VALUE) {
				if (pageLoader.defaultWidth != Integer.MAX_VALUE) {
					pageLoader.minWidth = pageLoader.defaultWidth;
					if (pageLoader.maxWidth == Integer.MAX_VALUE)
						pageLoader.maxWidth = pageLoader.defaultWidth;
				} else
					pageLoader.minWidth = screenW;
			}
			if (pageLoader.minHeight == Integer.MAX_VALUE) {
				if (pageLoader.defaultHeight != Integer.MAX_VALUE) {
					pageLoader.minHeight = pageLoader.defaultHeight;
					if (pageLoader.maxHeight == Integer.MAX_VALUE)
						pageLoader.maxHeight = pageLoader.defaultHeight;
				} else
					pageLoader.minHeight = screenH;
			}
		} else
			pageLoader.maxHeight = pageLoader.minHeight = pageLoader.maxWidth = pageLoader.minWidth = 0;
	}

	RelativeLayout[] pageContainers;
	String baseUrl;
	int singleSampleSize;
	int doubleSampleSize;
	private float gestureStartX;
	int barOffset;
	Bitmap.Config bitmapConfig;
	private double pinchDistance;
	OverlayStore overlayStore;
	RelativeLayout[] topContainers;
	ImageView[] pageViews;
	HotspotStore hotspotStore;
	ElementStore bookmarks;
	ElementHolder annotationHolder;
	int pageCount;
	String authToken;
	String downloadKey;
	private float dragStart;
	Thread downloadThread;
	Matrix imageMatrix;
	int maxRetries;
	public boolean abortRequested;
	public boolean cancelled;
	public PageHistory pageChangeListener;
	int pendingPage;
	long lastFlipTime;
	boolean busy;
	PageIndex pageIndex;
	HotspotMap hotspots;
	ActivationGuard activationGuard;
	boolean hasTempViews;
	LinkResolver downloadManager;
	AnimationHolder animationHolder;
	ProgressBar loadingBar;
	private Animation fadeOutAnimation;
	Animation animInForward;
	Animation animInBackward;
	Animation animInFade;
	Animation animOutFade;
	private Interpolator accelerateInterpolator;

	Interpolator animInterpolator;	

	boolean downloadRunning;
	StatisticsReporter galleryState;
	boolean[] archiveLoaded;
	boolean[] pageFlagsB;
	float screenWidth;
	String[] pageUrls;

	int targetPage;
	TextView pageLabel;
	int downloadMode;
	boolean downloadCancelled;

	int[] pageDownloadCounts;

	LinkedHashMap pageIndexMap;

	Button menuButton;
	ImageView pageIcon;
	ImageView zoomBadge;
	ImageView cornerIcon;
	
	ProgressDialog progressDialog;

	public static String buildHdUrl(String baseUrl, String param, String param2, String dir) {
		String url = buildRequestUrl(baseUrl, param,
				param2, dir);
		// Every occurrence is replaced, and a URL without it comes back unchanged.
		return url.replace("canvas.asp", "canvas_HD.asp");
	}

	public static void prefetchPage(int pageIndex, int mode) {
		// Mode goes first, then the page as a 0-based index.
		new PrefetchTask((byte) 0).execute(new Integer[] { Integer.valueOf(mode),
				Integer.valueOf(pageIndex - 1) });
	}

	TouchCallback touchHandler = new PlayerTouchHandler(
			this);

	GestureCallback gestureListener = new InteractiveClickListener(
			this);

	Animation.AnimationListener animationListener = new PlayerAnimationListener(this);

	LoadCallback loadListener = new PageLoadListener(this);

	private static int bytesPerPixel(Bitmap.Config config) {
		// ARGB_8888 counts as 4 bytes, and every other config counts as 2.
		int bPP = 2;
		switch (config) {
		case ARGB_8888:
			bPP = 4;
			break;
		default:
			break;
		}
		return bPP;
	}

	private static Rect getDisplayedRect(ImageView imageView) {
		Rect rect2 = new Rect();
		// Works on a copy, so the view's own matrix is not changed.
		Matrix matrixCopy = new Matrix();
		matrixCopy.set(imageView.getImageMatrix());
		// Matrix values 0, 2 and 5 are MSCALE_X, MTRANS_X and MTRANS_Y; the x scale is used for
		// the height too.
		float scale = Common.getMatrixValue(matrixCopy, 0);
		rect2.left = (int) Common.getMatrixValue(matrixCopy, 2);
		rect2.top = (int) Common.getMatrixValue(matrixCopy, 5);
		// Without a drawable, right and bottom stay 0.
		if (imageView.getDrawable() != null) {
			rect2.right = rect2.left
					+ (int) (scale * imageView.getDrawable()
							.getIntrinsicWidth());
			rect2.bottom = rect2.top
					+ (int) (scale * imageView.getDrawable()
							.getIntrinsicHeight());
		}
		return rect2;
	}

	private void onZoomChanged(int idx, int layerIdx, float newScale) {
		// Reloads only above 10% past the base scale, e.g. base 1.0 and new scale 1.2. Note the
		// layer index goes first.
		if (newScale / baseScale > 1.1F)
			new ZoomLoadTask(this).execute(new Integer[] {
					Integer.valueOf(layerIdx), Integer.valueOf(idx) });
	}

	private void layoutSlot(int i, int j, int k, int l) {
		Thread worker = new Thread(new PictureLoader(this, j, i, k, l),
				"***loadPictureAsync#" + l);
		worker.setPriority(Thread.NORM_PRIORITY);
		worker.start();
	}

	static void applyElementText(int page, int elementId, String text) {
		setElementText(page, elementId, text);
	}

	public static void setDelay(long delayMs) {
		long elapsed = 0L;
		// Sleeps in 50 ms steps and stops early once the activity is destroyed. The loop runs
		// while elapsed is below delayMs + 1, so 100 ms actually waits 150 ms. This blocks the
		// calling thread.
		while (!destroyed && elapsed < (delayMs + 1L)) {
			SystemClock.sleep(50L);
			elapsed += 50L;
		}
	}

	static void applyLayout(PageLoader pageLoader, int screenW, int screenH) {
		layoutElement(pageLoader, screenW, screenH);
	}

	static void reportPageShown(Player player, int page) {
		player.galleryState.onPageShown(page);
	}

	static void requestActivationLinks(Player player, int slot, int page) {
		if (!player.activationGuard.isBlocked()) {
			LinkResolver resolver = player.downloadManager;
			// Skipped when both links and activations are null, or when currentPage, not the page
			// argument, is inactive.
			if (!(resolver.links == null && resolver.activations == null)
					&& player.downloadManager.isActivePage(currentPage)) {
				Thread worker = new Thread(new ActivationLinksLoader(player, slot, page),
						"***getLinksForActivation");
				worker.setPriority(Thread.MIN_PRIORITY);
				worker.start();
			}
		}
	}

	static void setPathFromMediaId(Player player, int page, int mediaId, int kind) {
		// page arrives 1-based and is passed on 0-based.
		MediaPathResolver resolver = new MediaPathResolver(player, page - 1, mediaId, kind);
		Thread worker = new Thread(resolver, "***setPathFromMediaId");
		worker.setPriority(Thread.MIN_PRIORITY);
		worker.start();
	}

	static void openPictureFullscreen(Player player, int pictureId, String path) {
		player.loadingBar.setVisibility(View.GONE);
		// With no path given, the cached picture file for this catalogue is used.
		String filePath = path == null ? Downloader.getPicturePath(catalogueId, pictureId) : path;
		Intent intent = new Intent(player, PicFull.class);
		intent.putExtra("id", pictureId);
		intent.putExtra("filePath", filePath);
		player.startActivity(intent);
		player.overridePendingTransition(info.slovenia.catalogues.R.anim.fade_in,
				info.slovenia.catalogues.R.anim.fade_out);
	}

	static void loadPageBitmap(Player player, String path) {
		player.setLoadingState(1, 1);
		// A step of 1 means one page per view, so the single sample size applies; otherwise the
		// spread size does. Sample size 2 halves width and height and keeps a quarter of the
		// pixels.
		if (pageSteps[orientationIndex] == 1) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			options.inInputShareable = true;
			// No density scaling, so the decoded size depends only on the sample size.
			options.inScaled = false;
			options.inPreferredConfig = player.bitmapConfig;
			options.inSampleSize = player.singleSampleSize;
			delayHandler.post(new SingleBitmapLoader(player, path, options));
			// Records which sample size the pending decode uses.
			pageOffsets[0] = player.singleSampleSize;
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inScaled = false;
			options.inPreferredConfig = player.bitmapConfig;
			options.inSampleSize = player.doubleSampleSize;
			delayHandler.post(new DoubleBitmapLoader(player, path, options));
			pageOffsets[0] = player.doubleSampleSize;
		}
	}

	private boolean goToNextPage(int direction, boolean forceReload) {
		boolean handled = false;
		// Cleared up front, so it stays -1 even when no flip happens and false is returned.
		pendingPage = -1;
		if (!hasNextPage()) {
			if (nextPageIndex() != -1) {
				// The current spread is loaded and remembered before currentPage moves on, so the
				// history keeps the page being left.
				loadPageSpread(currentPage, pageFlipper.getDisplayedChild());
				pageChangeListener.remember(pageFlipper.getDisplayedChild(),
						currentPage);
				loadingBar.setVisibility(View.VISIBLE);
				int nextPage = nextPageIndex();
				currentPage = nextPage;
				// mountElements sets this back to false; until then, work still tied to the old
				// page can see the flip.
				cancelled = true;
				targetPage = nextPage;
				Rect displayedRect = getDisplayedRect(pageViews[pageFlipper
						.getDisplayedChild()]);
				// Fraction of the screen the page is already shifted by. Example: left -240, bar
				// offset 0, width 480 gives -0.5, so the page slides from -0.5 to -1 in 500 * (1 -
				// 0.5) = 250 ms.
				float scrollPercent = (displayedRect.left - getBarOffset())
						/ screenWidth;
				Animation slideOut = new TranslateAnimation(
						Animation.RELATIVE_TO_PARENT, scrollPercent,
						Animation.RELATIVE_TO_PARENT, -1.0F,
						Animation.RELATIVE_TO_PARENT, 0.0F,
						Animation.RELATIVE_TO_PARENT, 0.0F);
				// Clamped at -1 so the duration never goes below 0; a positive shift lengthens it,
				// e.g. 0.2 gives 600 ms.
				slideOut.setDuration((int) (500.0F * (1.0F
						+ (!(scrollPercent < -1.0F) ? scrollPercent : -1.0F))));
				slideOut.setInterpolator(animInterpolator);
				pageFlipper.setOutAnimation(slideOut);
				pageFlipper.setInAnimation(fadeOutAnimation);
				int bestSlot = pageIndex.slotOf(nextPage);
				// The view chosen by getBestViewIndex has its bitmap recycled before the new page
				// is decoded into bestSlot.
				Common.recycleAndClearBitmap(pageViews[getBestViewIndex(bestSlot)]);
				// Decoding runs only when the slot is empty or a reload is forced.
				if (pageViews[bestSlot].getDrawable() == null || forceReload)
					new PageDecodeTask(this, (byte) 0).execute(new Integer[] {
							Integer.valueOf(bestSlot), Integer.valueOf(nextPage),
							Integer.valueOf(1), Integer.valueOf(0), Integer.valueOf(0),
							Integer.valueOf(nextPage), Integer.valueOf(1) });
				pageFlipper.setDisplayedChild(bestSlot);
				// Time of this flip, on the uptime clock, which does not count deep sleep.
				lastFlipTime = SystemClock.uptimeMillis();
				Thread worker = new Thread(new PageAdvanceTask(this,
						forceReload, bestSlot, nextPage),
						"***goToNextPage");
				worker.setPriority(Thread.NORM_PRIORITY);
				worker.start();
				fitPageToScreen(nextPage);
				applyImageMatrix(pageFlipper.getDisplayedChild());
				pageLabel.setText(buildLogTag(nextPage, pageCount));
				notifyPageScroll(nextPage, direction);
				handled = true;
			}
		}
		return handled;
	}

	private boolean showOptionsMenu(View view) {
		openOptionsMenu();
		// On API 14 and up, devices without a hardware menu key also get a MenuOpenTask 100 ms
		// after this call.
		if (Build.VERSION.SDK_INT >= 14) {
			ViewConfiguration config = ViewConfiguration.get(this);
			if (!config.hasPermanentMenuKey())
				delayHandler.postDelayed(new MenuOpenTask(this, view),
						TAP_MENU_DELAY);
		}
		return true;
	}	

	static void markDownloadCancelled(Player player) {
		player.downloadCancelled = true;
	}

	static void showControls(Player player) {
		player.toggleControls(true);
	}

	static void clearBusy(Player player) {
		player.busy = false;
	}

	// Downloads all remaining content of the edition in the background.
	// Returns -1 when aborted, 0 otherwise.
	static int silentBackgroundDownload(Player player) {
		Log.d("eDitionPlayer.Player", "silentBackgroundDownloader.Start");
		DownloadStats stats = new DownloadStats();
		// Pages 1 and 2 are not fetched by this loop. Each page's flag goes to the downloader
		// before it is set, so a page marked earlier is reported as such, and it is set true once
		// the call returns.
		for (int page = 3; !player.abortRequested && !player.downloadRunning && page <= player.pageCount; page++) {
			Downloader.downloadPage(buildRequestUrl(player.baseUrl, player.pageUrls[page - 1], player.authToken, player.downloadKey),
					catalogueId, page, player.archiveLoaded[page - 1], stats);
			player.archiveLoaded[page - 1] = true;
		}
		// Every stage ends the same way: an abort gives -1, a set downloadRunning gives 0, and
		// either one skips all later stages.
		int result;
		if (player.abortRequested) {
			result = -1;
		} else if (player.downloadRunning) {
			result = 0;
		} else {
			if (!player.abortRequested && pageData != null) {
				// The thumbnail pass walks pages[1] to pages[pageCount - 1], and only the item
				// loop checks the stop flags, so a stop request still runs through the remaining
				// pages.
				for (int page = 1; page < player.pageCount; page++) {
					if (pageData.pages[page] != null && pageData.pages[page].galleries != null) {
						for (int item = 0; !player.abortRequested && !player.downloadRunning
								&& item < pageData.pages[page].galleries.length; item++) {
							if (pageData.pages[page].galleries[item] != null
									&& pageData.pages[page].galleries[item].gallery != null
									&& pageData.pages[page].galleries[item].gallery.images != null) {
								for (int image = 0; image < pageData.pages[page].galleries[item].gallery.images.length; image++) {
									Downloader.downloadGalleryImage(
											pageData.pages[page].galleries[item].gallery.images[image].thumbnailUrl,
											catalogueId, pageData.pages[page].galleries[item].id, image, 2,
											player.pageFlagsB[page], stats);
								}
							}
						}
					}
					// Set for every visited page, including pages without galleries; the preview
					// and full-size pass below reads the same flags.
					player.pageFlagsB[page] = true;
				}
			}
			if (player.abortRequested) {
				result = -1;
			} else if (player.downloadRunning) {
				result = 0;
			} else {
				if (!player.abortRequested && pageData != null) {
					for (int page = 1; !player.abortRequested && !player.downloadRunning && page < player.pageCount; page++) {
						if (pageData.pages[page] != null && pageData.pages[page].audios != null) {
							for (int item = 0; !player.abortRequested && !player.downloadRunning
									&& item < pageData.pages[page].audios.length; item++) {
								if (pageData.pages[page].hasAudioFile(item)) {
									Downloader.downloadMedia(pageData.pages[page].audios[item].url, catalogueId,
											pageData.pages[page].audios[item].id, pageLoaded[page], stats);
								}
							}
						}
						// pageLoaded is shared static state, so every Player instance sees these
						// marks.
						pageLoaded[page] = true;
					}
				}
				if (player.abortRequested) {
					result = -1;
				} else if (player.downloadRunning) {
					result = 0;
				} else {
					if (!player.abortRequested && pageData != null) {
						for (int page = 1; !player.abortRequested && !player.downloadRunning && page < player.pageCount; page++) {
							if (pageData.pages[page] != null && pageData.pages[page].videos != null) {
								for (int item = 0; !player.abortRequested && !player.downloadRunning
										&& item < pageData.pages[page].videos.length; item++) {
									if (pageData.pages[page].videos[item].url != null) {
										Downloader.downloadResource(pageData.pages[page].videos[item].url, catalogueId,
												pageData.pages[page].videos[item].id, "video", player.maxRetries, false, stats);
									}
								}
							}
						}
					}
					if (player.abortRequested) {
						result = -1;
					} else if (player.downloadRunning) {
						result = 0;
					} else {
						if (!player.abortRequested && player.hotspots != null) {
							for (int page = 1; !player.abortRequested && !player.downloadRunning && page < player.pageCount; page++) {
								if (player.hotspots.pages[page] != null) {
									if (player.hotspots.pages[page].links != null) {
										for (int item = 0; !player.abortRequested && !player.downloadRunning
												&& item < player.hotspots.pages[page].links.length; item++) {
											if (player.hotspots.pages[page].links[item].action.target.preload
													&& player.hotspots.pages[page].links[item].action.target.path != null) {
												Downloader.downloadResource(player.baseUrl
														+ player.hotspots.pages[page].links[item].action.target.path, catalogueId,
														player.hotspots.pages[page].links[item].id, "link", player.maxRetries, false, stats);
											}
										}
									}
									if (player.hotspots.pages[page].buttons != null) {
										for (int item = 0; !player.abortRequested && !player.downloadRunning
												&& item < player.hotspots.pages[page].buttons.length; item++) {
											if (player.hotspots.pages[page].buttons[item].action.target.preload
													&& player.hotspots.pages[page].buttons[item].action.target.path != null) {
												Downloader.downloadResource(player.baseUrl
														+ player.hotspots.pages[page].buttons[item].action.target.path, catalogueId,
														player.hotspots.pages[page].buttons[item].id, "link", player.maxRetries, false, stats);
											}
										}
									}
									if (player.hotspots.pages[page].areas != null) {
										for (int item = 0; !player.abortRequested && !player.downloadRunning
												&& item < player.hotspots.pages[page].areas.length; item++) {
											if (player.hotspots.pages[page].areas[item].action.target.preload
													&& player.hotspots.pages[page].areas[item].action.target.path != null) {
												Downloader.downloadResource(player.baseUrl
														+ player.hotspots.pages[page].areas[item].action.target.path, catalogueId,
														player.hotspots.pages[page].areas[item].id, "link", player.maxRetries, false, stats);
											}
										}
									}
								}
							}
						}
						if (player.abortRequested) {
							result = -1;
						} else if (player.downloadRunning) {
							result = 0;
						} else {
							if (!player.abortRequested && pageData != null) {
								for (int page = 1; page < player.pageCount; page++) {
									if (pageData.pages[page] != null && pageData.pages[page].galleries != null) {
										pause(1000L);
										for (int item = 0; !player.abortRequested && !player.downloadRunning
												&& item < pageData.pages[page].galleries.length; item++) {
											if (pageData.pages[page].galleries[item] != null
													&& pageData.pages[page].galleries[item].gallery != null
													&& pageData.pages[page].galleries[item].gallery.images != null) {
												for (int image = 0; !player.abortRequested && !player.downloadRunning
														&& image < pageData.pages[page].galleries[item].gallery.images.length; image++) {
													Downloader.downloadGalleryImage(
															pageData.pages[page].galleries[item].gallery.images[image].previewUrl,
															catalogueId, pageData.pages[page].galleries[item].id, image, 1,
															player.pageFlagsB[page], stats);
													Downloader.downloadGalleryImage(
															pageData.pages[page].galleries[item].gallery.images[image].fullUrl,
															catalogueId, pageData.pages[page].galleries[item].id, image, 3,
															player.pageFlagsB[page], stats);
												}
											}
										}
									}
								}
							}
							// From here on only an abort returns -1; downloadRunning merely ends
							// the HD loop, and finishDownload still runs.
							if (player.abortRequested) {
								result = -1;
							} else {
								if (player.downloadMode == 1) {
									for (int page = 1; !player.abortRequested && !player.downloadRunning && page <= player.pageCount; page++) {}
								}
								if (player.downloadMode == 2) {
									for (int page = 1; !player.abortRequested && !player.downloadRunning && page <= player.pageCount; page++) {
										// HD pages cover 1 to pageCount inclusive and are always
										// fetched with the flag true.
										Downloader.downloadHdPage(buildHdUrl(player.baseUrl, player.pageUrls[page - 1], player.authToken, player.downloadKey),
												catalogueId, page, true);
									}
								}
								player.finishDownload(player.maxRetries);
								result = 0;
							}
						}
					}
				}
			}
		}
		return result;
	}

	static void reportPageHidden(Player player, int page) {
		player.galleryState.onPageHidden(page);
	}

	static void mountElements(Player player, int slot, int page) {
		Log.d("eDitionPlayer.Player", "mountElements.start (" + slot + ") page: " + page);
		// Old elements go first, and every store switches to the new page before any load task
		// starts, so late results land on the right page.
		player.unmountElements();
		// Reset before mountPageImage, which can set it; both checks below read the result.
		player.cancelled = false;
		player.activationGuard.setPage(page);
		bitmapCache.setPage(page);
		player.downloadManager.setPage(page);
		player.animationHolder.setPage(page);
		player.hotspotStore.setPage(page);
		player.bookmarks.setPage(page);
		player.annotationHolder.setPage(page);
		player.overlayStore.items.clear();
		player.pageIndexMap.clear();
		player.resetOverlays();
		// pageData.pages is 0-based, while page is 1-based.
		if (!pageData.pages[page - 1].isReady()) {
			player.clearSlot(slot);
		}
		player.mountPageImage(slot, page);
		if (!player.cancelled) {
			new HotspotLoadTask(player).execute(new Integer[] { Integer.valueOf(slot), Integer.valueOf(page) });
		}
		if (!player.cancelled) {
			if (player.hasTempViews
					&& (player.pageIndex.videoIndexOf(page) != -1 || player.pageIndex.audioIndexOf(page) != -1)) {
				new MediaLoadTask(player, (byte) 0).execute(new Integer[] { Integer.valueOf(slot), Integer.valueOf(page) });
			}
			player.mountLayers(slot, 3, true);
			// Counts one or two pages per mount, following the step for the current orientation.
			player.pageDownloadCounts[slot] += pageSteps[orientationIndex];
		}
		Log.d("eDitionPlayer.Player", "mountElements.end (" + slot + ") page: " + page);
	}

	final Runnable hideTask = new PageTimerTask(this);	
}
