package com.quavaren.player.activities;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Debug;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import com.quavaren.player.actions.CacheManager;
import com.quavaren.player.download.DeviceMemory;
import com.quavaren.player.download.StatisticsReporter;
import com.quavaren.player.elements.AnimatedPage;
import com.quavaren.player.elements.AnnotationView;
import com.quavaren.player.elements.GalleryListener;
import com.quavaren.player.elements.HotspotView;
import com.quavaren.player.elements.InteractiveTouchListener;
import com.quavaren.player.elements.OverlayView;
import com.quavaren.player.elements.PageListener;
import com.quavaren.player.elements.PageTile;
import com.quavaren.player.elements.SwipeListener;
import com.quavaren.player.model.Edition;
import com.quavaren.player.model.PageAction;
import com.quavaren.player.model.PageIndex;
import com.quavaren.player.model.PageItem;
import com.quavaren.player.model.PageState;
import com.quavaren.player.settings.PlayerConfig;
import com.quavaren.player.util.Common;
import com.quavaren.player.views.ViewAnimatorEx;
import java.io.File;
import java.util.List;

public class Player extends FragmentActivity implements View.OnTouchListener {
    public static Edition pageData;
    public static boolean running;
    private static float touchDownX;
    private static float touchDownY;
    private static float touchLastX;
    private static float touchLastY;
    static ViewAnimatorEx pageFlipper;
    static RelativeLayout[] pageContainers;
    static Matrix screenMatrix;
    static int[] pageOffsets;
    static int currentPage;
    static int catalogueId;
    static int pageWidth;
    static int pageHeight;
    static float baseScale;
    static EditionLoader editionLoader;
    static RelativeLayout.LayoutParams pageLayoutParams;
    static int[] pageSteps;
    static int orientationIndex;
    static boolean[] pageDecoded;
    static float baseScale2;
    LinearLayout navLayout;
    HorizontalScrollView thumbnailScroll;
    ImageView[] pageImages;
    Matrix savedMatrix;
    Matrix baseMatrix;
    Matrix tempMatrix;
    public boolean cancelled;
    public boolean abortRequested;
    PageState pageState;
    ImageView coverView;
    List historyPages;
    public PlayerController controller;
    String baseUrl;
    boolean hasSubpages;
    RelativeLayout[] pageLayouts;
    int lastContainerIndex;
    private int pinchStartX;
    private int pinchStartY;
    private float scrollX;
    private float scrollY;
    int pageSampling;
    int zoomSampling;
    int frameWidth;
    int frameHeight;
    Bitmap.Config bitmapConfig;
    private float startDistance;
    private float lastDistance;
    ViewportUpdater annotationHolder;
    int pageCount;
    String authToken;
    String downloadKey;
    boolean busy;
    private int lockedOrientation;
    boolean fullscreen;
    boolean hideBottomBar;
    PageIndex pageIndex;
    PageNavigator elementHolder;
    boolean hasTempViews;
    OverlayView[] pageSlots;
    private PageTile[] pageTiles;
    ProgressBar loadingBar;
    private Animation fadeInAnim;
    private Animation bounceAnimation;
    boolean clearingCache;
    StatisticsReporter galleryState;
    boolean allPagesCached;
    boolean[] archiveLoaded;
    boolean[] pageDownloaded;
    float screenHeight;
    float screenWidth;
    float centerX;
    String[] pageUrls;
    int downloadRunning;
    int cacheVersion;
    List hiddenViewIds;
    int downloadMode;
    List activeTasks;
    boolean downloadCancelled;
    private boolean hiresBlocked;
    private List pendingActions;
    ImageView thumbnailButton;
    ImageView downloadButton;
    RelativeLayout topBar;
    ProgressDialog progressDialog;
    SwipeListener frameListener = new SwipeClickListener(this);
    InteractiveTouchListener interactiveTouchListener = new InteractiveTouchHandler(this);
    GalleryListener galleryListener = new GalleryClickListener(this);
    final Runnable pendingUpdate = new PendingUpdateRunnable(this);
    final Runnable deferredUpdate = new DeferredUpdateRunnable(this);
    PageListener pageListener = new PageChangeListener(this);

    /**
     * Handles a tap on a page: hotspots first, then interactive elements, then the
     * edge areas for page turning and finally the bars.
     */
    private boolean onPageTouch(View view, float x, float y, int containerIndex) {
        if (hitTest((ImageView) view, x, y)) {
            int pageOffset = currentPage - 1;
            int pageLimit;
            // The range pageOffset..pageLimit spans pageSteps pages only when not on page 1 and no
            // next page follows; otherwise only the current page is searched.
            if (currentPage != 1 && !hasNextPage()) {
                pageLimit = pageSteps[orientationIndex] + pageOffset;
            } else {
                pageLimit = pageOffset + 1;
            }
            // Iterate backwards to respect the z-order of overlapping hotspots
            for (int index = elementHolder.hotspots.size() - 1; index >= 0; index--) {
                if (((HotspotView) elementHolder.hotspots.get(index)).containsPoint(x, y)) {
                    PageAction action = (PageAction) elementHolder.actions.get(index);
                    // Skip hotspots whose target page is not ready yet
                    if (action.getTargetPage() != -1) {
                        int slot = editionLoader.findSlot(action.getTargetPage());
                        if (slot != -1 && (!editionLoader.views[slot].isLoaded()
                                || editionLoader.views[slot].getState() < 2)) {
                            continue;
                        }
                    }
                    // Only the topmost matching hotspot runs, and both paths below return true.
                    playClickSound();
                    int count = action.getItemCount();
                    // Both lists are emptied before the actions run. handleAction may fill
                    // historyPages, and those pages are recycled once all items have run.
                    pendingActions.clear();
                    historyPages.clear();
                    for (int i = 0; i < count; i++) {
                        String itemName = action.getItemName(i);
                        switch (action.getActionKind(i)) {
                            case 1: // overlay
                                ((HotspotView) elementHolder.hotspots.get(index)).startAnimation(bounceAnimation);
                                break;
                            default:
                                break;
                        }
                        int pageKind = action.getPageKind();
                        int actionKind = action.getActionKind(i);
                        elementHolder.hotspots.get(index);
                        handleAction(pageKind, actionKind, itemName);
                    }
                    if (!historyPages.isEmpty()) {
                        for (Integer page : (List<Integer>) historyPages) {
                            recyclePage(page.intValue());
                        }
                        historyPages.clear();
                        return true;
                    }
                    return true;
                }
            }
            // Check the interactive elements shown on the active pages
            for (int page = pageOffset; page < pageLimit; page++) {
                if (pageData.pages[page].elements != null) {
                    // Children are scanned from the top of the container down. The first visible
                    // AnimatedPage that holds this page and contains the point ends the search,
                    // whether it is interactive or not.
                    for (int child = pageContainers[containerIndex].getChildCount() - 1; child >= 0; child--) {
                        if (pageContainers[containerIndex].getChildAt(child).getVisibility() == View.VISIBLE
                                && pageContainers[containerIndex].getChildAt(child) instanceof AnimatedPage) {
                            int slot = editionLoader.findSlot(pageContainers[containerIndex].getChildAt(child).getId());
                            View childView = pageContainers[containerIndex].getChildAt(child);
                            Rect rect = new Rect(childView.getLeft(), childView.getTop(), childView.getRight(),
                                    childView.getBottom());
                            if (editionLoader.views[slot].hasPage(page + 1) && rect.contains((int) x, (int) y)) {
                                int elementIndex = editionLoader.views[slot].getElementIndex();
                                if (pageData.pages[page].elements[elementIndex].isInteractive) {
                                    // An empty action only fades the view and deactivates it; any
                                    // other action hides the element through CacheManager.
                                    if (pageData.pages[page].elements[elementIndex].action.equals("")) {
                                        editionLoader.views[slot].startAnimation(fadeInAnim);
                                        editionLoader.views[slot].setActive(false);
                                        return true;
                                    }
                                    CacheManager.applyVisibility(pageData.pages[page].elements[elementIndex].elementId, 0,
                                            "hide", editionLoader.views[slot].pageNumber,
                                            getImageTint(editionLoader.views[slot].pageNumber), false, false);
                                    return true;
                                }
                                break;
                            }
                        }
                    }
                }
            }
            for (; pageOffset < pageLimit; pageOffset++) {
                PageItem[] items = pageData.pages[pageOffset].items;
            }
        }
        // Handle edge taps for page turning
        if (y >= screenHeight / 2.0F - 50.0F && y <= screenHeight / 2.0F + 50.0F) {
            if (x <= 50.0F) {
                needsPageReload(findPrevSpread());
                goToPrevPage(180, false);
                return true;
            }
            if (x >= screenWidth - 50.0F) {
                needsPageReload(findNextPage());
                goToNextPage(180, false);
                return true;
            }
        } else if (x >= screenWidth / 2.0F - 25.0F && x <= screenWidth / 2.0F + 25.0F) {
            if (y >= screenHeight - 50.0F) {
                needsPageReload(findPrevPage());
                goToDownPage(180, false);
                return true;
            }
            if (y <= 50.0F) {
                needsPageReload(findUpPage());
                goToUpPage(180, false);
                return true;
            }
        }
        boolean consumed;
        // The tap is logged and passed on (false) when fullscreen is on with the bottom bar
        // hidden, when the bars are already visible, or when the tap lies outside the top and
        // bottom strips of bar height. Only a tap in those strips while the bars are hidden
        // reveals them.
        if (fullscreen && hideBottomBar || isBarsVisible()
                || !(y < topBar.getHeight()) && !(y > screenHeight - topBar.getHeight())) {
            // With pageWidth 640, a tap at x = 700 on a spread starting at page 4 logs page 5.
            // Dividing by the zoom relative to baseScale2 turns screen coordinates into unzoomed
            // ones.
            int page = currentPage + (int) x / pageWidth;
            float scale = Common.getMatrixValue(screenMatrix, 0) / baseScale2;
            galleryState.logDownloadPercent(page, (int) (x / scale), (int) (y / scale), scale);
            consumed = false;
        } else {
            // Bars are hidden and the tap was on the top or bottom edge: reveal them
            toggleBars(true);
            consumed = true;
        }
        return consumed;
    }

    /**
     * Checks if the given coordinate hits the displayed bounds of the ImageView.
     */
    private static boolean hitTest(ImageView view, float x, float y) {
        return getDisplayedRect(view).contains((int) x, (int) y);
    }

    /**
     * Returns false when page equals target and for any direction other than -2, -1, 1 or 2. It
     * also returns false when the neighbour of page in that direction is already the current page
     * (up, left, right, or getPrevPage for 2). Returns true otherwise.
     */
    static boolean needsNavigation(Player player, int page, int target, int direction) {
        boolean result = true;
        if (page != target) {
            switch (direction) {
                case -2:
                    if (player.pageIndex.getUpPage(page) == currentPage) {
                        result = false;
                    }
                    return result;
                case -1:
                    if (player.pageIndex.getLeftPage(page) == currentPage) {
                        result = false;
                    }
                    return result;
                case 1:
                    if (player.pageIndex.getRightPage(page) == currentPage) {
                        result = false;
                    }
                    return result;
                case 2:
                    if (player.pageIndex.getPrevPage(page) == currentPage) {
                        result = false;
                    }
                    return result;
                default:
                    break;
            }
        }
        return false;
    }

    static boolean callElementAction(Player player, int page, int kind, String name, boolean show, boolean animate) {
        return player.handleElementAction(page, kind, name, show, animate);
    }

    static boolean callLinkAction(Player player, int page, String name) {
        return player.handleAction(page, 2, name);
    }

    static boolean callViewTapped(Player player, View view) {
        return player.onViewTapped(view);
    }

    static boolean callPageTouch(Player player, View view, float x, float y, int containerIndex) {
        return player.onPageTouch(view, x, y, containerIndex);
    }

    static void resetStatistics(Player player) {
        player.galleryState.reset();
    }

    static void startPageUpdate(Player player) {
        player.updatePages(1, 0);
    }

    static void enableControls(Player player) {
        player.setLoadingState(true);
        player.thumbnailButton.setEnabled(true);
        pageFlipper.setEnabled(true);
        // pageImages must hold at least three views.
        for (int i = 0; i < 3; i++) {
            player.pageImages[i].setOnTouchListener(player);
        }
    }

    static void startFailSafeThread(Player player) {
        Thread thread = new Thread(new FailSafeRunnable(player));
        thread.setName("failSafeForOnPageHolderReady");
        // Priority 1 is Thread.MIN_PRIORITY.
        thread.setPriority(1);
        thread.start();
    }

    static void resetDownloadCounter(Player player) {
        player.downloadRunning = 0;
    }

    static void clearCache(Player player) {
        Log.d("eDitionPlayer.Player", "Player.clearCache.Start ...");
        player.clearingCache = true;
        // clearingCache is set and downloads are stopped before any files are removed.
        player.stopDownload(0);
        String path = Environment.getExternalStorageDirectory() + "/com.quavaren.player.samplecatalogues/" + catalogueId;
        String deletedPath = path + ".deleted";
        File deletedDir = new File(deletedPath);
        // A leftover .deleted directory is removed first, since renaming onto an existing
        // directory can fail.
        if (deletedDir.exists()) {
            Common.deleteRecursively(deletedDir);
        }
        // Rename first so the old cache is out of the way before it is deleted
        new File(path).renameTo(deletedDir);
        // Deletion runs only when the rename left a directory at deletedPath.
        if (deletedDir.isDirectory()) {
            Common.deleteRecursively(deletedDir);
        }
        player.allPagesCached = false;
        // archiveLoaded, pageDownloaded and pageDecoded must each hold at least pageCount entries.
        for (int i = 0; i < player.pageCount; i++) {
            player.archiveLoaded[i] = false;
            player.pageDownloaded[i] = false;
            pageDecoded[i] = false;
        }
        SharedPreferences sharedPreferences = player.getSharedPreferences("Versions", 0);
        String key = Integer.toString(catalogueId);
        // commit writes synchronously, so the reset version is stored before the method returns.
        sharedPreferences.edit().putInt(key, 0).commit();
        player.cacheVersion = 1000001;
        Log.d("eDitionPlayer.Player", "Player.clearCache.End");
    }

    private int findPrevPage() {
        return pageIndex.getPrevPage(currentPage);
    }

    private int findUpPage() {
        return pageIndex.getUpPage(currentPage);
    }

    static void stopActiveItems() {
        if (editionLoader.views != null) {
            int count = editionLoader.views.length;
            for (int i = 0; i < count; i++) {
                if (editionLoader.views[i] != null && editionLoader.views[i].isRunning()) {
                    editionLoader.views[i].stop();
                }
            }
            return;
        }
    }

    final void removeTempViews() {
        int count = pageSlots.length;
        for (int i = 0; i < count; i++) {
            if (pageSlots[i] != null) {
                pageSlots[i].setActive(false);
                pageSlots[i].invalidate();
                // Each slot is removed from the layout of the currently displayed child and then
                // nulled, so drawPageLayers skips it.
                pageLayouts[pageFlipper.getDisplayedChild()].removeView(pageSlots[i]);
                pageSlots[i] = null;
            }
        }
    }

    final void applyOrientationLock() {
        switch (lockedOrientation) {
            case 1:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 2:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
        }
        Log.d("eDitionPlayer.Player", "SCREEN_ORIENTATION_LOCK = " + lockedOrientation);
    }

    private static int getFreeHeapKb() {
        // Free native heap bytes divided by 1024, truncated toward zero.
        return (int) (Debug.getNativeHeapFreeSize() / 1024L);
    }

    final void toggleThumbnails() {
        if (thumbnailScroll.getVisibility() != View.VISIBLE) {
            // Load the thumbnails in the background the first time the strip is shown
            if (navLayout.getChildCount() == 0) {
                loadingBar.setVisibility(View.VISIBLE);
                toggleSideBar(true);
                setLoadingState(false);
                busy = true;
                new Thread(new ThumbnailLoadRunnable(this), "***loadThumbnails").start();
            } else {
                toggleSideBar(true);
            }
        } else {
            toggleSideBar(false);
        }
    }

    final void updateScreenSize() {
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        // centerX follows the new width before refreshLayout runs.
        centerX = screenWidth / 2.0F;
        refreshLayout();
    }

    /**
     * Rebuilds the neighbour links of all pages and assigns each page its style slot
     * (0..2 for main pages, 3..5 for sub pages).
     */
    final void relayoutPages() {
        // page is used only by the spread style loop at the end.
        int page = 1;
        if (hasSubpages) {
            // First pass: each sub page gets its clamped parent, and that parent is flagged, so
            // later passes can ask hasSubPages.
            for (int n = 1; n <= pageCount; n++) {
                pageIndex.resetLinks(n);
                int p = clampPage(n);
                if (pageIndex.isSubPage(p)) {
                    int parent = clampPage(pageIndex.getParentPage(p));
                    pageIndex.setParentPage(n, parent);
                    pageIndex.markHasSubPages(parent);
                }
            }
            int lastMainPage = -1;
            int previousMainPage = -1;
            // Forward pass: previousMainPage is the main page before the most recent one. It
            // advances only on a main page equal to its clampPage value, so other pages of the
            // same spread share one previous link.
            for (int n = 0; n < pageCount; n++) {
                int current = n + 1;
                int p = clampPage(current);
                if (!pageIndex.isSubPage(p)) {
                    if (current == p) {
                        previousMainPage = lastMainPage;
                        lastMainPage = p;
                    }
                    pageIndex.setPreviousLink(current, previousMainPage);
                    if (pageIndex.hasSubPages(p)) {
                        int lower = p + pageSteps[orientationIndex];
                        pageIndex.setLowerPageType(current, pageIndex.getPageType(lower));
                        pageIndex.setLowerLink(current, lower);
                    }
                } else {
                    // A sub page gets the main page before its parent as its previous link, and
                    // the page one step above it as its upper link.
                    pageIndex.setPreviousLink(current, previousMainPage);
                    pageIndex.setUpperLink(current, p - pageSteps[orientationIndex]);
                    // A lower link is set only when the page one step below is also a sub page.
                    // The p < clampPage(pageCount) test keeps that lookup inside the edition.
                    if (p < clampPage(pageCount) && pageIndex.isSubPage(pageSteps[orientationIndex] + p)) {
                        pageIndex.setLowerLink(current, p + pageSteps[orientationIndex]);
                    }
                }
            }
            // Backward pass: walking from the last page lets nextMainPage carry the next main page
            // seen so far. It starts at -1, so the last main page and everything after it get no
            // next link. Only a main page equal to its clampPage value replaces the carried value.
            int n = pageCount - 1;
            int nextMainPage = -1;
            while (n >= 0) {
                int current = n + 1;
                int p = clampPage(current);
                if (!pageIndex.isSubPage(p)) {
                    pageIndex.setNextLink(current, nextMainPage);
                    if (current != p) {
                        p = nextMainPage;
                    }
                } else {
                    pageIndex.setNextLink(current, nextMainPage);
                    p = nextMainPage;
                }
                n--;
                nextMainPage = p;
            }
            // An up or down move is marked as a transition unless both pages have page type 1.
            for (int i = 0; i < pageCount; i++) {
                int p = clampPage(i + 1);
                int upper = pageIndex.getUpPage(p);
                if (upper != -1) {
                    boolean pairPage = pageIndex.getPageType(p) == 1 && pageIndex.getPageType(upper) == 1;
                    pageIndex.setUpTransition(p, !pairPage);
                }
                int lower = pageIndex.getPrevPage(p);
                if (lower != -1) {
                    boolean pairPage = pageIndex.getPageType(p) == 1 && pageIndex.getPageType(lower) == 1;
                    pageIndex.setDownTransition(p, !pairPage);
                }
            }
        } else {
            // Without sub pages, page 1 stands alone: it links forward to 2, and the spread whose
            // clampPage is 2 links back to 1 instead of 2 minus the step. Pages whose clampPage is
            // not below clampPage(pageCount) get no next link (-1).
            for (int i = 0; i < pageCount; i++) {
                int current = i + 1;
                if (current > 1) {
                    int p = clampPage(current);
                    if (p == 2) {
                        pageIndex.setPreviousLink(current, 1);
                    } else {
                        pageIndex.setPreviousLink(current, p - pageSteps[orientationIndex]);
                    }
                    if (current < clampPage(pageCount)) {
                        pageIndex.setNextLink(current, p + pageSteps[orientationIndex]);
                    } else {
                        pageIndex.setNextLink(current, -1);
                    }
                } else {
                    pageIndex.setNextLink(current, 2);
                }
            }
        }
        // Single-page steps: main pages cycle through style slots 1, 2, 0, 1, ...; the counter is
        // raised before use, so the first main page gets 1. A sub page directly after its parent
        // starts at 3, and further sub pages continue 4, 5, 3, ... from the page before.
        if (pageSteps[orientationIndex] == 1) {
            int mainSlot = 0;
            for (int p = 1; p < pageCount + 1; p++) {
                if (!pageIndex.isSubPage(p)) {
                    if (++mainSlot > 2) {
                        mainSlot = 0;
                    }
                    pageIndex.setStyleIndex(p, mainSlot);
                } else if (p - pageIndex.getParentPage(p) == 1) {
                    pageIndex.setStyleIndex(p, 3);
                } else {
                    int subSlot = pageIndex.getStyleIndex(p - 1) + 1;
                    if (subSlot > 5) {
                        subSlot = 3;
                    }
                    pageIndex.setStyleIndex(p, subSlot);
                }
            }
            return;
        }
        // Spreads: the counters advance only on a page equal to its clampPage value. The other
        // page reuses the same main slot or copies the style of its clampPage. subSlot restarts at
        // 3 after every main page and is 0 before the first one.
        int mainSlot = 0;
        int subSlot = 0;
        for (; page < pageCount + 1; page++) {
            int p = clampPage(page);
            if (!pageIndex.isSubPage(p)) {
                if (p == page && ++mainSlot > 2) {
                    mainSlot = 0;
                }
                pageIndex.setStyleIndex(page, mainSlot);
                subSlot = 3;
            } else {
                pageIndex.getParentPage(p);
                if (p == page) {
                    pageIndex.setStyleIndex(page, subSlot);
                    if (++subSlot > 5) {
                        subSlot = 3;
                    }
                } else {
                    pageIndex.setStyleIndex(page, pageIndex.getStyleIndex(p));
                }
            }
        }
    }

    /**
     * Counts visible elements on non-empty pages. abortRequested stops both loops, while
     * downloadCancelled stops only the element loop, so the result may be partial.
     */
    private int countAvailablePages() {
        int count = 0;
        for (int i = 0; !abortRequested && i < pageCount; i++) {
            if (!pageData.pages[i].isEmptyPage()) {
                for (int e = 0; !downloadCancelled && !abortRequested && e < pageData.pages[i].elements.length; e++) {
                    if (pageData.pages[i].isItemVisible(e)) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    static String getFreeMemoryLabel() {
        return " (free " + getFreeHeapKb() + " kB)";
    }

    final void clearPageViews() {
        int count = pageTiles.length;
        for (int i = 0; i < count; i++) {
            pageTiles[i] = null;
        }
    }

    private float getBarOffset() {
        return Common.getMatrixValue(baseMatrix, Matrix.MTRANS_X);
    }

    static void chooseBitmapConfig(Player player) {
        player.bitmapConfig = PlayerConfig.bitmapConfig;
        DisplayMetrics metrics = new DisplayMetrics();
        player.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenPixels = player.getWindowManager().getDefaultDisplay().getWidth()
                * player.getWindowManager().getDefaultDisplay().getHeight();
        // Ratio of page pixels to screen pixels. Rotating the device leaves the product of width
        // and height, and so the ratio, unchanged. Example: a 1000 x 1000 page on a 1280 x 800
        // screen gives 0.98.
        float pageToScreen = (float) (pageHeight * pageWidth) / screenPixels;
        int memoryClass = ((ActivityManager) player.getApplicationContext().getSystemService("activity"))
                .getMemoryClass();
        // Use full colour depth only when the device has enough memory for the page size
        if (memoryClass < 64) {
            player.bitmapConfig = PlayerConfig.bitmapConfig;
        } else if (memoryClass < 96 ? pageToScreen < 1.1F
                : memoryClass < 128 ? pageToScreen < 1.2F
                : memoryClass < 160 ? pageToScreen < 1.3F
                : memoryClass >= 192 || pageToScreen < 1.4F) {
            // Reached when the ratio is below 1.1 for memory class 64..95, below 1.2 for 96..127,
            // below 1.3 for 128..159 and below 1.4 for 160..191, or for any ratio from 192 up. A
            // 1600 x 1200 page on a 1280 x 800 screen (ratio 1.875) gets ARGB_8888 only from 192.
            // Every other case keeps PlayerConfig.bitmapConfig.
            player.bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        Log.i("eDitionPlayer.Player", "bitmapPreferredConfig=" + player.bitmapConfig.name());
    }

    /**
     * Rescales hotspots, annotations, element views, temporary slots and tiles to the current
     * zoom, using one scale and the offset of the current page. cancelled is rechecked between
     * groups, so a cancel skips the rest.
     */
    private void drawPageLayers() {
        int tile = 0;
        if (!cancelled) {
            float scale = Common.getMatrixValue(screenMatrix, 0) * baseScale;
            int slotIndex = currentPage - 1;
            int offset = pageOffsets[slotIndex];
            prepareLayout();
            int hotspotCount = elementHolder.hotspots.size();
            for (int i = 0; i < hotspotCount; i++) {
                ((HotspotView) elementHolder.hotspots.get(i)).applyScale(scale, pageLayoutParams, offset);
            }
            if (!cancelled) {
                int annotationCount = annotationHolder.annotations.size();
                for (int i = 0; i < annotationCount; i++) {
                    ((AnnotationView) annotationHolder.annotations.get(i)).applyScale(scale, pageLayoutParams, offset);
                }
                if (!cancelled) {
                    if (editionLoader.views != null) {
                        int count = editionLoader.views.length;
                        for (int i = 0; !cancelled && i < count; i++) {
                            if (editionLoader.views[i] != null) {
                                editionLoader.views[i].applyScale(scale, pageLayoutParams, offset);
                            }
                        }
                    }
                    if (!cancelled) {
                        if (hasTempViews) {
                            int count = pageSlots.length;
                            for (int i = 0; i < count; i++) {
                                if (pageSlots[i] != null) {
                                    pageSlots[i].applyScale(scale, pageLayoutParams);
                                }
                            }
                        }
                        // Once the first tile is set, every tile must be non-null.
                        if (pageTiles[0] != null) {
                            int count = pageTiles.length;
                            for (; tile < count; tile++) {
                                pageTiles[tile].applyScale(scale, pageLayoutParams, 1);
                            }
                        }
                    }
                }
            }
        }
    }

    static void computePageSampling(Player player) {
        int width = Player.pageWidth;
        int height = Player.pageHeight;
        float scale = Math.min((float) width / player.getWindowManager().getDefaultDisplay().getWidth(),
                (float) height / player.getWindowManager().getDefaultDisplay().getHeight());
        float rotatedScale = Math.min((float) height / player.getWindowManager().getDefaultDisplay().getWidth(),
                (float) width / player.getWindowManager().getDefaultDisplay().getHeight());
        float minScale = Math.min(scale, rotatedScale);
        Log.d("eDitionPlayer.Player",
                "Original width=" + width + " height=" + height + " scale = " + scale + " / " + rotatedScale);
        // Pages up to 1.2 times the screen are decoded at full size. Above that, the scale plus
        // 0.31 is rounded and then dropped to an even number: 1.3 gives round(1.61) = 2, 2.5 gives
        // round(2.81) = 3 and so 2, and 3.3 gives 4. The smaller of the two orientation ratios is
        // used, so one sampling serves both orientations.
        int sampling;
        if (minScale < 1.2F) {
            sampling = 1;
        } else {
            // Round to an even sample size
            float rounded = Math.round(0.31F + minScale);
            sampling = (int) (rounded - rounded % 2.0F);
        }
        player.pageSampling = sampling;
        player.updatePageSampling();
        // zoomSampling equals pageSampling only when the page is smaller than the screen in both
        // directions; otherwise it is double.
        if (Player.pageWidth < player.screenWidth && Player.pageHeight < player.screenHeight) {
            player.zoomSampling = player.pageSampling;
        } else {
            player.zoomSampling = player.pageSampling * 2;
        }
        Log.d("eDitionPlayer.Player",
                "Original page bytes = "
                + String.format("%,d", Integer.valueOf(Player.pageWidth * Player.pageHeight
                        * bytesPerPixel(player.bitmapConfig))).replace(",", "."));
        Log.d("eDitionPlayer.Player", "Page Sampling  = " + player.pageSampling + " / " + player.zoomSampling);
    }

    private String getDownloadStatus() {
        // Empty string when nothing is stored for this catalogue.
        return getSharedPreferences("Download", 0).getString(Integer.toString(catalogueId), "");
    }

    private void showPendingViews() {
        // Hidden views are shown again only while the loader has no loaded pages, but the list is
        // emptied in every case.
        if (!editionLoader.hasLoadedPages()) {
            for (int i = 0; i < hiddenViewIds.size(); i++) {
                int slot = editionLoader.findSlot((Integer) hiddenViewIds.get(i));
                if (slot != -1 && editionLoader.views[slot] != null) {
                    editionLoader.views[slot].show();
                    CacheManager.applyVisibility(editionLoader.views[slot].getId(), editionLoader.views[slot].getDataId(),
                            "show", editionLoader.views[slot].pageNumber,
                            getImageTint(editionLoader.views[slot].pageNumber), true, false);
                }
            }
        }
        hiddenViewIds.clear();
    }

    final Drawable getAppIconDrawable() {
        // Square icon, 128 px when hiresBlocked and 256 px otherwise.
        int iconSize = hiresBlocked ? 128 : 256;
        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                info.slovenia.catalogues.R.drawable.specific_app_icon);
        icon = Bitmap.createScaledBitmap(icon, iconSize, iconSize, true);
        return new BitmapDrawable(icon);
    }

    final int[] getPageDimensions() {
        int[] dims = new int[2];
        String url = buildRequestUrl(baseUrl, pageUrls[0], authToken, downloadKey);
        try {
            String filePath = DeviceMemory.resolvePagePath(url, catalogueId, 1, archiveLoaded[0]);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the size is read and no pixels are allocated. The result stays {0, 0} when
            // resolving the path or decoding throws.
            options.inJustDecodeBounds = true;
            try {
                // Errors such as OutOfMemoryError are caught below and followed by a GC request.
                BitmapFactory.decodeFile(filePath, options);
                dims[0] = options.outWidth;
                dims[1] = options.outHeight;
            } catch (Error e) {
                Log.e("eDitionPlayer.Player", "getPageImageDimensions.decode: " + e.getMessage());
                System.gc();
            }
        } catch (Exception e) {
            Log.e("eDitionPlayer.Player", "getPageImageDimensions.Error (p=1): " + e.getMessage());
        }
        return dims;
    }

    static float getPageScale() {
        return Common.getMatrixValue(screenMatrix, 0) * baseScale;
    }

    final void recycleThumbnail() {
        if (downloadMode == 2) {
            Common.recycleAndClear(coverView);
        }
    }

    final void cancelPendingTasks() {
        if (downloadMode == 2) {
            // Walks backwards so that remove(i) does not shift entries not yet visited. The flag
            // is set before cancel, so a task that cannot be cancelled still sees it; such tasks
            // stay in the list.
            for (int i = activeTasks.size() - 1; i >= 0; i--) {
                ((ZoomLoadTask) activeTasks.get(i)).cancelRequested = true;
                if (((ZoomLoadTask) activeTasks.get(i)).cancel(true)) {
                    activeTasks.remove(i);
                }
            }
            return;
        }
    }
}
