package com.quavaren.player.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.quavaren.player.content.PageLoader;
import com.quavaren.player.download.DeviceMemory;
import com.quavaren.player.download.StatisticsReporter;
import com.quavaren.player.gestures.GestureListener2;
import com.quavaren.player.model.Edition;
import com.quavaren.player.model.PageIndex;
import com.quavaren.player.model.ResourceInfo;
import com.quavaren.player.views.ViewAnimatorEx;

/**
 * Much page state is static, so it is shared by all instances and outlives any one activity.
 */
public class Player extends FragmentActivity implements View.OnTouchListener {
    public static Edition pageData;
    public static boolean allowDownload;

    static boolean destroyed;
    static ViewAnimatorEx pageFlipper;
    static RelativeLayout[] pageLayouts;
    static InteractiveLayer bitmapCache;

    static int pageHeight, pageWidth;
    static int editionId;
    static int currentPage2;

    int pageCount2, currentIndex, crrPage2;
    int offerEditionId;
    int firstPageIndex;
    public boolean cancelled;
    boolean forceRedraw;
    boolean isRendering;

    PageIndex pageIndex;
    GestureListener2 gestureListener = new PageChangeListener(this);

    static int[] pageOffsets;

    int[] pageWidths;
    int[] pageHeights;

    static int[] pageSteps;
    static int orientationIndex;

    String baseUrl, authToken, downloadKey, productName;

    String[] pageUrls;
    boolean[] archiveLoaded;

    int[] pageMapping;

    ImageView[] pageViews;
    private static Handler uiHandler;

    ProgressDialog progressDialog;
    static Matrix screenMatrix;
    Matrix baseMatrix;

    float screenWidth, centerX, centerY;
    private float scrollX, scrollY;
    private float pageScale;

    float displayDensity;
    static float baseScale2;

    Thread downloadThread;

    private float gestureStartX;

    RelativeLayout topBar, bottomBar, bottomBarLayout;
    HorizontalScrollView thumbnailScroll;
    Button actionButton;
    ImageView centerImage, leftImage;
    ImageView coverView, bottomIcon;
    ImageView navImageA, thumbnailButton, leftIcon, cornerIcon;
    StatisticsReporter galleryState;

    int[] pageDownloadCounts;
    int barOffset;
    int currentHeight;
    int appIconMode;

    public static boolean isTablet() {
        return false;
    }

    public static int getPageLoadState(int pageNum) {
        // Once destroyed, reports 0 instead of touching the cache. pageNum indexes entries
        // directly.
        return !destroyed ? bitmapCache.entries[pageNum].getLoadState() : 0;
    }

    static int getDisplayedChildIndex() {
        return pageFlipper.getDisplayedChild();
    }

    public static void recyclePage2(int pageLoadState) {
        // findSlot gives -1 when nothing matches, and then nothing happens. Off the main thread
        // the work is posted to uiHandler.
        int state = bitmapCache.findSlot(pageLoadState);
        if(state != -1) {
            if(isMainThread()) {
                recyclePage(state);
            } else {
                uiHandler.post(new ShowPageTask(state));
            }
        }
    }

    // Fields of the loader left at Integer.MAX_VALUE are unset: they take the loader's default,
    // or the given value when no default is set either.
    private static void initStartPage(PageLoader loader, int pageNum) {
        if(loader.start == Integer.MAX_VALUE) {
            if(loader.startDefault != Integer.MAX_VALUE) {
                loader.start = loader.startDefault;
                loader.startRef = loader.startDefaultRef;
                if(loader.startAlt == Integer.MAX_VALUE) {
                    loader.startAlt = loader.startDefault;
                    loader.startAltRef = loader.startDefaultRef;
                }
            } else {
                loader.start = pageNum;
                loader.startRef = -1;
            }
        }
    }

    static void showOfflineDialog(Player player) {
        String message = player.getResources().getString(info.slovenia.catalogues.R.string.unavailable_offline);
        AlertDialog dialog = new AlertDialog.Builder(player).create();
        dialog.setTitle(player.getResources().getString(info.slovenia.catalogues.R.string.offline_mode_capitalized));
        dialog.setMessage(message);
        dialog.setCancelable(false);
        // -3 is the neutral button, and the dialog cannot be cancelled, so this button is the only
        // way out.
        dialog.setButton(-3, player.getResources().getString(info.slovenia.catalogues.R.string.continue_caption),
                new OfflineContinueListener(player));
        dialog.setIcon(player.getAppIcon());
        dialog.show();
    }

    static boolean hasPageImage(Player player, int index) {
        // A drawable with zero intrinsic width counts as no image.
        return player.pageViews[index].getDrawable() != null && player.pageViews[index].getDrawable().getIntrinsicWidth() > 0;
    }

    static void collectGarbage() {
        System.gc();
    }

    /**
     * Reverses the store done in loadPageSpread, reading the size of a 1-based page back into
     * barOffset/currentHeight.
     */
    static void restorePageSize(Player player, int pageNum) {
        int index = pageNum - 1;
        player.barOffset = player.pageWidths[index];
        player.currentHeight = player.pageHeights[index];
    }

    /**
     * Page 1 is a single page, so its successor is 2; after that spreads advance by two, for
     * example 4 to 6.
     */
    static int nextSpreadPage(int pageNum) {
        return pageNum == 1 ? 2 : pageNum + 2;
    }

    static boolean isFullyDownloaded(Player player, int index) {
        // A page counts as complete when its count reaches six times the current step, for example
        // 12 for step 2.
        return player.pageDownloadCounts[index] == pageSteps[orientationIndex] * 6;
    }

    static int getPageViewId(Player player, int index) {
        return player.pageViews[index].getId();
    }

    /**
     * Returns null when pageNum is out of range or fetching throws. archiveLoaded[i] is passed to
     * the fetch before it is set, so only the first fetch of a page sees false.
     */
    final String getPageFile(int pageNum) {
        String filename = null;
        if(pageNum <= pageCount2 && pageNum >= 0) {
            int i = pageNum - 1;
            String userId = buildRequestUrl(baseUrl, pageUrls[i], authToken, downloadKey);
            try {
                filename = DeviceMemory.fetchPageFile(userId, editionId, pageNum, archiveLoaded[i]);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Only the bounds are decoded, so no pixel memory is allocated just to learn the
                // page size.
                options.inJustDecodeBounds = true;
                try {
                    BitmapFactory.decodeFile(filename, options);
                    archiveLoaded[i] = true;
                    pageOffsets[i] = firstPageIndex;
                    // Width and height are the decoded bitmap size divided by firstPageIndex, with
                    // integer truncation; pageOffsets[i] is set first because it is the divisor.
                    pageWidths[i] = options.outWidth / pageOffsets[i];
                    pageHeights[i] = options.outHeight / pageOffsets[i];
                    if(orientationIndex != -1 && pageSteps[orientationIndex] > 1) {
                        pageOffsets[i] = currentIndex;
                        // Page 1 always stands alone. A later page shares its image with the next
                        // page unless it is on the last spread and the page count is a whole
                        // multiple of the step. For example, outWidth 2000, step 2 and
                        // currentIndex 4 give both pages a width of 2000 * 2 / 4 = 1000.
                        if(pageNum != 1 && (!isLastSpread(pageNum) || pageCount2 % pageSteps[orientationIndex] != 0)) {
                            archiveLoaded[i + 1] = true;
                            pageWidths[i] = options.outWidth * pageSteps[orientationIndex] / pageOffsets[i];
                            pageHeights[i] = options.outHeight / pageOffsets[i];
                            pageOffsets[i + 1] = pageOffsets[i];
                            pageWidths[i + 1] = pageWidths[i];
                            pageHeights[i + 1] = pageHeights[i];
                        } else {
                            pageWidths[i] = options.outWidth / pageOffsets[i];
                            pageHeights[i] = options.outHeight / pageOffsets[i];
                        }
                    }
                } catch(Error error) {
                    Log.e("eDitionPlayer.Player", "loadPageAsync: " + error.getMessage());
                    System.gc();
                }
            } catch(Exception exception) {
                Log.e("eDitionPlayer.Player", "loadPageAsync.Error (p=" + pageNum + "): " + exception.getMessage());
            }
        }
        return filename;
    }

    static boolean areLinksReady(Player player, int pageNum) {
        int end = player.getSpreadEnd(pageNum);
        // Covers every page from pageNum to the spread end. Cancellation ends the scan early and
        // reports true.
        for(int i = pageNum - 1; !player.cancelled && i < end; i++) {
            if(!pageData.pages[i].isEmpty()) {
                int length = pageData.pages[i].links.length;
                for(int j = 0; !player.cancelled && j < length; j++) {
                    if(pageData.pages[i].links[j].enabled && !isLinkDownloaded(pageData.pages[i].links[j].target)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    static void loadPageLinks(Player player, int pageNum) {
        if(!player.hasLeftPage(pageNum)) {
            int page = pageNum - 1;
            int length = pageData.pages[page].links.length;
            // hasLeftPage is rechecked between steps so work stops as soon as the page is left.
            // Each link entry is added only once, and a download starts only if the target is
            // neither downloaded nor already downloading.
            for(int i = 0; !player.hasLeftPage(pageNum) && i < length; i++) {
                if(pageData.pages[page].links[i].enabled) {
                    int target = pageData.pages[page].links[i].target;
                    if(!player.hasLeftPage(pageNum) && !hasLinkEntry(pageNum, target)) {
                        addLinkEntry(pageNum, target, pageData.pages[page].links[i].mode);
                    }
                    if(player.hasLeftPage(pageNum)) {
                        return;
                    }
                    if(!isLinkDownloaded(target) && !isLinkDownloading(target)) {
                        new LinkedPageTask(player, (byte) 0)
                                .execute(new Integer[]{Integer.valueOf(pageFlipper.getDisplayedChild()), Integer.valueOf(page),
                                Integer.valueOf(bitmapCache.findSlot(target)), Integer.valueOf(1), Integer.valueOf(0)});
                    }
                }
            }
        }
    }

    static boolean isFlagSet(Player player) {
        return player.getFlag(181, false);
    }

    static void updateFileCache(Player player, int pageNum) {
        int page;
        int linkedPage;
        // crrPage2 below pageNum means moving forward. Linked pages are preferred, with the plain
        // next/previous page as the fallback when none exists. linkedPage is passed on even when
        // it is -1.
        if(player.crrPage2 < pageNum) {
            if(!player.pageIndex.isLinked(pageNum)) {
                page = player.pageIndex.nextPage(pageNum);
            } else {
                page = player.pageIndex.nextLinkedPage(pageNum);
                if(page == -1) {
                    page = player.pageIndex.nextPage(pageNum);
                }
            }
            linkedPage = player.pageIndex.nextLinkedPage(pageNum);
        } else {
            if(!player.pageIndex.isLinked(pageNum)) {
                page = player.pageIndex.previousPage(pageNum);
            } else {
                page = player.pageIndex.previousLinkedPage(pageNum);
                if(page == -1) {
                    page = player.pageIndex.previousPage(pageNum);
                }
            }
            linkedPage = player.pageIndex.previousLinkedPage(pageNum);
        }
        if(page != -1 && page <= player.pageCount2) {
            page--;
            if(!pageData.pages[page].isEmpty()) {
                Thread thread = new Thread(new FileCacheUpdater(player, page, linkedPage));
                thread.setName("***updateFileCache");
                // Priority 1 is Thread.MIN_PRIORITY, so cache filling yields to the UI. Empty
                // pages start no thread.
                thread.setPriority(1);
                thread.start();
            }
        }
    }

    static void clearPageViewId(Player player, int index) {
        player.pageViews[index].setId(0);
    }

    static void playNotificationSound(Player player) {
        try {
            // Type 2 is the notification sound. Any failure is ignored so the sound never
            // interrupts the caller.
            Uri defaultUri = RingtoneManager.getDefaultUri(2);
            RingtoneManager.getRingtone(player.getApplicationContext(), defaultUri).play();
        } catch(Exception exception) {}
    }

    static void resetOrientationIndex() {
        orientationIndex = 0;
    }

    static void showDownloadOffer(Player player) {
        if(player.isRendering) {
            player.dismissOverlay(5);
        }
        String title;
        // Mode 1 uses the app name and icon. Otherwise the product name and the offered edition's
        // thumbnail are used, falling back to the app icon when no thumbnail file is found.
        if(player.appIconMode == 1) {
            title = new StringBuilder(String.valueOf(player.getResourceString(info.slovenia.catalogues.R.string.download_offer_title)))
                    .append(" ").append(player.getResourceString(info.slovenia.catalogues.R.string.app_name)).toString();
        } else {
            title = new StringBuilder(String.valueOf(player.getResourceString(info.slovenia.catalogues.R.string.download_offer_title)))
                    .append(" ").append(player.productName).toString();
        }
        String declineCaption;
        String message;
        // Status 0 gets the first-offer wording; any other status gets the new-version wording.
        if(player.getVersionStatus(player.offerEditionId) == 0) {
            message = player.getResourceString(info.slovenia.catalogues.R.string.download_offer_msg);
            declineCaption = player.getResourceString(info.slovenia.catalogues.R.string.download_offer_no);
        } else {
            message = player.getResourceString(info.slovenia.catalogues.R.string.download_offer_msg_new_version);
            declineCaption = player.getResourceString(info.slovenia.catalogues.R.string.download_offer_no_new_version);
        }
        AlertDialog dialog = new AlertDialog.Builder(player).create();
        if(player.appIconMode == 1) {
            dialog.setIcon(player.getAppIcon());
            dialog.setTitle(title);
        } else {
            dialog.setTitle(title);
            ResourceInfo resourceInfo = new ResourceInfo();
            String thumbPath = DeviceMemory.fetchResourceFile("null", editionId, 0, "thumb", player.offerEditionId, false, resourceInfo);
            if(thumbPath != null) {
                dialog.setIcon(BitmapDrawable.createFromPath(thumbPath));
            } else {
                dialog.setIcon(player.getAppIcon());
            }
        }
        dialog.setCancelable(false);
        dialog.setMessage(message);
        // -1 and -2 are the positive and negative buttons.
        dialog.setButton(-1, player.getResourceString(info.slovenia.catalogues.R.string.download_offer_yes), new DownloadOfferAcceptListener(player));
        dialog.setButton(-2, declineCaption, new DownloadOfferDeclineListener(player));
        dialog.show();
    }

    final void scheduleSectionLoad(int id, int index) {
        pageViews[id].setId(index);
    }

    final boolean isLastSpread(int pageNum) {
        // Without forceRedraw this is pure arithmetic. With 20 pages and step 2, page 18 is not
        // last (18 + 2 = 20 <= 20), but page 19 is. With forceRedraw, pageIndex decides.
        return !forceRedraw ? !(pageNum + pageSteps[orientationIndex] <= pageCount2) : pageIndex.nextPage(pageNum) == -1;
    }

    static int clampPage(int pageNum) {
        // Pages below 2 map to 1. Other pages round down to a multiple of the step: with step 2,
        // page 7 becomes 6 and page 6 stays 6.
        return pageNum < 2?1:pageNum - pageNum % pageSteps[orientationIndex];
    }

    /**
     * Same rule as initStartPage: MAX_VALUE means unset, the default wins, and otherwise pageCount
     * is used with ref -1.
     */
    static void initEndPage(PageLoader loader, int pageCount) {
        if(loader.end == Integer.MAX_VALUE) {
            if(loader.endDefault != Integer.MAX_VALUE) {
                loader.end = loader.endDefault;
                loader.endRef = loader.endDefaultRef;
                if(loader.endAlt == Integer.MAX_VALUE) {
                    loader.endAlt = loader.endDefault;
                    loader.endAltRef = loader.endDefaultRef;
                }
            } else {
                loader.end = pageCount;
                loader.endRef = -1;
            }
        }
    }

    final void resetPageViews(int pageNum) {
        // Hides panels 1 to 3 for the page.
        setPanelVisibility(pageNum, 1, false);
        setPanelVisibility(pageNum, 2, false);
        setPanelVisibility(pageNum, 3, false);
    }

    final void prefetchPage(int pageNum) {
        galleryState.logVolume(pageNum);
    }

    /**
     * The scrollX argument is used as a view index. The body runs only when the stored size of the
     * 1-based page differs from barOffset/currentHeight. The matrix is applied, then the new size
     * is stored and the decode task started.
     */
    private void loadPageSpread(int pageViewId, int scrollX) {
        if(barOffset != pageWidths[pageViewId - 1] || currentHeight != pageHeights[pageViewId - 1]) {
            applyImageMatrix(scrollX);

            int offset = pageViewId - 1;
            pageWidths[offset] = barOffset;
            pageHeights[offset] = currentHeight;
            // On a two-up spread that is neither page 1 nor the last spread, the facing page gets
            // the plain pageWidth/pageHeight.
            if(pageSteps[orientationIndex] > 1 && offset != 0 && !isLastSpread(pageViewId)) {
                pageWidths[offset + 1] = pageWidth;
                int[] heights = pageHeights;
                offset++;
                heights[offset] = pageHeight;
            }

            (new PageDecodeTask(this, (byte) 0)).execute(new Integer[]{Integer.valueOf(scrollX), Integer.valueOf(pageViewId), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(currentPage2), Integer.valueOf(0)});
        }

    }

    /**
     * MAX_VALUE means unset. The default fills both the value and an unset alternate; otherwise
     * pageNum is used.
     */
    static void initPagePosition(PageLoader loader, int pageNum) {
        if(loader.position == Integer.MAX_VALUE) {
            if(loader.positionDefault != Integer.MAX_VALUE) {
                loader.position = loader.positionDefault;
                if(loader.positionAlt == Integer.MAX_VALUE) {
                    loader.positionAlt = loader.positionDefault;
                }
            } else {
                loader.position = pageNum;
            }
        }
    }

    final void fitPageToScreen(int id) {
        float viewWidth = pageWidths[id - 1];
        float viewHeight = pageHeights[id - 1];
        computeBaseScale();
        // Takes the smaller ratio so the whole page fits, with displayDensity as the vertical
        // bound. For example, screenWidth 1080 and displayDensity 1800 with a 1000x2000 page give
        // min(1.08, 0.9) = 0.9. The page is then offset by 450 and 900 from the centre.
        baseScale2 = Math.min(screenWidth / viewWidth, displayDensity / viewHeight);
        screenMatrix.reset();
        screenMatrix.postScale(baseScale2, baseScale2);
        screenMatrix.postTranslate(centerX - 0.5F * viewWidth * baseScale2, centerY - 0.5F * viewHeight * baseScale2);
        baseMatrix.set(screenMatrix);
        scrollY = scrollX / baseScale2;
        pageScale = baseScale2 * scrollY;
    }

    static void initSecondaryPosition(PageLoader loader, int pageCount) {
        if(loader.secondary == Integer.MAX_VALUE) {
            if(loader.secondaryDefault != Integer.MAX_VALUE) {
                loader.secondary = loader.secondaryDefault;
                if(loader.secondaryAlt == Integer.MAX_VALUE) {
                    loader.secondaryAlt = loader.secondaryDefault;
                }
            } else {
                loader.secondary = pageCount;
            }
        }
    }

    static void initTertiaryPosition(PageLoader loader, int pageNum) {
        if(loader.tertiary == Integer.MAX_VALUE) {
            if(loader.tertiaryDefault != Integer.MAX_VALUE) {
                loader.tertiary = loader.tertiaryDefault;
                if(loader.tertiaryAlt == Integer.MAX_VALUE) {
                    loader.tertiaryAlt = loader.tertiaryDefault;
                }
            } else {
                loader.tertiary = pageNum;
            }
        }
    }

    /**
     * Only fills the alternate if it is still unset, leaving the main value untouched.
     */
    static void initStartOffset(PageLoader loader, int pageNum) {
        if(loader.startAlt == Integer.MAX_VALUE) {
            loader.startAlt = pageNum;
            loader.startAltRef = -1;
        }
    }

    final void applyImageMatrix(int id) {
        pageViews[id].setImageMatrix(screenMatrix);
    }

    static void initPageIndex(PageLoader loader, int pageNum) {
        if(loader.positionAlt == Integer.MAX_VALUE) {
            loader.positionAlt = pageNum;
        }
    }

    /**
     * Pages 0 and 1 map to views 1 and 2, and page 2 falls through to 0. Above page 2, returns the
     * index among the first three whose pageMapping is largest and not -1, starting from
     * pageMapping[pageNum]. It returns 0 when none is larger.
     */
    final int getBestViewIndex(int pageNum) {
        if (pageNum <= 2) {
            if (pageNum + 1 <= 2) {
                return pageNum + 1;
            }
        } else {
            int maxValue = pageMapping[pageNum];
            int index = 0;
            for (int i = 0; i < 3; i++) {
                if (pageMapping[i] != -1 && maxValue < pageMapping[i]) {
                    maxValue = pageMapping[i];
                    index = i;
                }
            }
            return index;
        }
        return 0;
    }

    static void initEndOffset(PageLoader loader, int pageNum) {
        if(loader.endAlt == Integer.MAX_VALUE) {
            loader.endAlt = pageNum;
            loader.endAltRef = -1;
        }
    }

    static void initSpreadIndex(PageLoader loader, int pageNum) {
        if(loader.secondaryAlt == Integer.MAX_VALUE) {
            loader.secondaryAlt = pageNum;
        }
    }

    static void initSpreadPosition(PageLoader loader, int pageNum) {
        if(loader.tertiaryAlt == Integer.MAX_VALUE) {
            loader.tertiaryAlt = pageNum;
        }
    }

}
