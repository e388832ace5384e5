package com.quavaren.player.activities;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.quavaren.player.util.ImageUtils;
import com.quavaren.player.e.PageTile;
import com.quavaren.player.views.ViewAnimatorEx;
import java.util.LinkedHashMap;
import java.util.List;

public class Player extends FragmentActivity implements View.OnTouchListener {
	public static com.quavaren.player.h.Edition pageData;
	public static boolean autoHideBars;
	public static boolean allowDownload;
	private static float minScaleX;
	private static float minScaleY;
	private static float maxScaleX;
	private static float maxScaleY;
	static ViewAnimatorEx pageFlipper;
	static RelativeLayout[] pageLayouts;
	static Matrix screenMatrix;
	static int[] pageOffsets;
	/**
	 * 1-based; arrays indexed by page use currentPage - 1.
	 */
	static int currentPage;
	static int catalogueId;
	static int displayWidth;
	static int displayHeight;
	static float baseScale;
	static LayerCache bitmapCache;
	static RelativeLayout.LayoutParams pageLayoutParams;
	static int[] pageSteps;
	/**
	 * -1 while the orientation is unknown; otherwise 0 or 1, the index into pageSteps and
	 * screenMarkers.
	 */
	static int orientationIndex;
	static boolean[] pageLoaded;
	static float scaleLimit;
	static boolean flipInProgress;
	static int thumbSize;
	static int thumbSpacing;
	private static Handler mainHandler;
	static Handler uiHandler;
	static int thumbHeight;
	private static int[] pageOrder;

	LinearLayout navLayout;
	HorizontalScrollView thumbnailScroll;
	ImageView[] pageViews;
	Matrix fitMatrix;
	Matrix baseMatrix;
	Matrix imageMatrix;
	public boolean cancelled;
	public boolean abortRequested;
	Thread downloadThread;
	com.quavaren.player.h.DownloadQueue bookReaderData;
	boolean destroyed;
	ImageView coverView;
	List pageList;
	public PageEventListener pageEventListener;
	public PageStateListener pageStateListener;
	private float lastTouchX;
	private float lastTouchY;
	private float lastScale;
	private int touchMode;
	String baseUrl;
	String baseUrl2;
	private String mp4Path;
	private String scriptPath;
	private String cachePath;
	private String imageUrlPattern;
	private String galleryPrefix;
	private String galleryName;
	private int galleryIndex;
	private List historyPages;
	private boolean zoomed;
	boolean hasSubpages;
	boolean forceRedraw;
	private boolean bitmapsReleased;
	RelativeLayout[] overlayContainers;
	RelativeLayout[] pageContainers;
	int pageCount;
	private int dragOffsetX;
	private int dragOffsetY;
	private float startDistance;
	private float startScale;
	int marginLeft;
	int marginTop;
	int marginRight;
	int marginBottom;
	Bitmap.Config bitmapConfig;
	private float pinchStartX;
	private float pinchStartY;
	private float gestureStartX;
	private float dragStart;
	private double pinchDistance;
	private long lastTapTime;
	private double lastTapDistance;
	SearchThread searchThread;
	PageRenderer pageRenderer;
	ThumbnailLoader thumbnailLoader;
	PageLoader pageLoader;
	private int lastPage;
	int pageCount2;
	String authToken;
	String downloadKey;
	String productName;
	String editionXmlName;
	private int retryCount;
	int maxRetries;
	private boolean hasCachedXml;
	private boolean isOnlineOnly;
	private String userToken;
	private String userId;
	int appIconMode;
	private boolean isDirty;
	private int chapterCount;
	private String chapterName;
	private boolean isPreviewOnly;
	int[] pageWidths;
	int[] pageHeights;
	private String bookTitle;
	private String lastError;
	boolean showingForeground;
	boolean triggerSound;
	boolean isMuted;
	int pendingPage;
	long lastFlipTime;
	boolean busy;
	private int lockedOrientation;
	boolean fullscreen;
	boolean hideBottomBar;
	private com.quavaren.player.h.PageInfoProvider audioSettings;
	com.quavaren.player.h.PageIndex pageIndex;
	com.quavaren.player.h.HotspotMap hotspots;
	private com.quavaren.player.h.Catalogue defaultLinkStyle;
	OverlaySet overlays;
	String currentTheme;
	boolean hasTempViews;
	com.quavaren.player.e.PageBitmap[] pageSlots;
	private PageTile[] pageTiles;
	LinkResolver downloadManager;
	AnimationHolder animationHolder;
	ProgressBar progressBar;
	ProgressBar loadingBar;
	private Animation fadeOutAnimation;
	private Animation fadeInAnimation;
	Animation animInForward;
	Animation animInBackward;
	Animation animInFade;
	Animation animOutFade;
	private Animation slideInAnimation;
	private Animation animOutBounce;
	private Animation bounceInAnimation;
	private AudioManager audioManager;
	private Interpolator pageInterpolator;
	private Interpolator zoomInterpolator;
	Interpolator flipInterpolator;
	private Interpolator scrollInterpolator;
	private float pageScale;
	private boolean isSinglePage;
	private float[] screenMarkers;
	private boolean[] screenMarkersFilled;
	int backgroundColor;
	boolean downloadRunning;
	com.quavaren.player.download.StatisticsReporter statReporter;
	boolean useCachedDataXML;
	boolean[] archiveLoaded;
	boolean[] pageFlagsB;
	private boolean isHighRes;
	private long loadStartTime;
	private long loadEndTime;
	long lastUpdateTime;
	int[] pageMapping;
	float displayDensity;
	float screenWidth;
	float centerX;
	float centerY;
	private int landscapeNofP;
	private int landscapeCount;
	private String[] pageNames;
	int[] pageIds;
	String[] pageUrls;
	int targetPage;
	boolean animateThumbnail;
	int loadedPages;
	private int downloadCount;
	private int failedCount;
	TextView pageLabel;
	List searchResults;
	String searchText;
	int searchIndex;
	boolean searchRunning;
	SearchMatch[] searchMatches;
	int searchMatchCount;
	int coverState;
	List bookmarks;
	Animation notificationFlip;
	private LinkedHashMap downloadQueue;
	private StateTracker stateTracker;
	private com.quavaren.player.util.CacheStore pageRepository;
	OverlayController overlayController;
	int downloadedCount;
	int progressValue;
	boolean savePages;
	int[] pageDownloadCounts;
	int[] pageOffsetsY;
	int[] pageSizesX;
	int[] pageReadyFlags;
	long downloadStartTime;
	int downloadProgress;
	Handler slideHandler;
	Handler loadHandler;
	Handler downloadHandler;
	boolean isSlideShow;
	com.quavaren.player.a.BitmapCache fileAccess;
	int visiblePage;
	boolean isPageFlipping;
	private boolean hiresBlocked;
	private StringBuilder logBuilder;
	private String debugInfo;
	private double zoomDistance;
	LinkedHashMap pageCache;
	private List imageList;
	BitmapFactory.Options thumbOptions;
	LinearLayout.LayoutParams thumbParams;
	LinearLayout.LayoutParams rightThumbParams;
	List addedPages;
	Matrix leftThumbMatrix;
	Matrix rightThumbMatrix;
	int thumbIndex;
	ImageView logoView;
	ImageView backView;
	ImageView forwardView;
	Button closeButton;
	ImageView zoomInView;
	ImageView zoomOutView;
	ImageView shareView;
	ImageView searchView;
	RelativeLayout topBar;
	RelativeLayout bottomBar;
	RelativeLayout contentLayout;
	ProgressDialog progressDialog;
	ImageView backgroundView;
	private Rect visibleRect = new Rect();
	private PointF startPoint = new PointF();
	private PointF midPoint = new PointF();
	private PointF lastPoint = new PointF();
	private PointF pivotPoint = new PointF();
	private PointF touchPoint = new PointF();
	String defaultTheme = "default";
	final Runnable hideBarsRunnable = new HideBarsRunnable(this);
	final Runnable showBarsRunnable = new ShowBarsRunnable(this);
	com.quavaren.player.e.TextBoxListener textBoxListener = new TextBoxHandler(this);
	com.quavaren.player.e.AudioListener audioListener = new AudioHandler(this);
	com.quavaren.player.e.VideoListener videoListener = new VideoHandler(this);
	com.quavaren.player.e.GalleryListener galleryListener = new GalleryHandler(this);
	com.quavaren.player.e.LinkListener linkListener = new LinkActionHandler(this);
	Animation.AnimationListener flipAnimationListener = new FlipAnimationListener(this);
	private Animation.AnimationListener fadeAnimationListener = new FadeAnimationListener(this);
	private View.OnClickListener toolbarClickListener = new ToolbarClickListener(this);
	private View.OnClickListener menuClickListener = new MenuClickListener(this);
	private View.OnLongClickListener pageLongClickListener = new PageLongClickListener(this);
	private PageEventListener defaultPageEventListener = new DefaultPageEventListener(this);
	private PageStateListener defaultPageStateListener = new DefaultPageStateListener(this);
	com.quavaren.player.e.WebListener webListener = new WebActionHandler(this);
	View.OnClickListener barClickListener = new BarClickListener(this);
	private MediaPlayer.OnPreparedListener mediaPreparedListener = new MediaPreparedListener(this);
	private MediaPlayer.OnCompletionListener mediaCompletionListener = new MediaCompletionListener(this);
	private MediaPlayer.OnErrorListener mediaErrorListener = new MediaErrorListener(this);
	final Runnable flipRunnable = new FlipRunnable(this);
	final Runnable restoreRunnable = new RestoreRunnable(this);
	com.quavaren.player.e.SlideshowListener slideshowListener = new SlideshowHandler(this);
	View.OnClickListener thumbnailClickListener = new ThumbnailClickListener(this);

    /**
     * For arguments 0 to 2 this returns the preceding flipper slot with wrap-around (0→2, 1→0,
     * 2→1). Above 2 it picks the slot holding the lowest mapped page below pageMapping[page],
     * skipping slots marked -1, and falls back to slot 2; pageMapping must have an entry at that
     * index.
     */
    final int findSlotForPage(int page) {
        int idx = 2;
        if (page > 2) {
            int check = pageMapping[page];
            for (int i = 0; i < 3; i++) {
                if (pageMapping[i] == -1) continue;
                if (check > pageMapping[i]) {
                    idx = i;
                    check = pageMapping[i];
                }
            }
        } else if (page > 0) {
            idx = page - 1;
        }
        return idx;
    }


    static boolean isPageDownloaded(int page) {
        // -1 means the page is not in the cache; only layers of kind 1 count as downloaded.
        int idx = bitmapCache.findIndex(page);
        if (idx == -1) return false;
        return bitmapCache.layers[idx].kind == 1;
    }

    // Maps the previous and next page to flipper slots and returns the pages that have to be loaded.
    static SlotAssignment[] assignSlots(Player player, int slot) {
        // Index 0 is the previous page and index 1 the next; the first page gets no previous entry
        // and the last page no next.
        SlotAssignment[] assignments = new SlotAssignment[2];
        int nextPage;
        int previousPage;
        if (currentPage == 1) {
            nextPage = player.getNextPage();
            previousPage = -1;
        } else if (player.isLastPage()) {
            previousPage = player.getPreviousPage();
            nextPage = -1;
        } else {
            previousPage = player.getPreviousPage();
            nextPage = player.getNextPage();
        }
        // A slot of -1 means the slot the flipper is displaying right now.
        if (slot == -1) {
            slot = pageFlipper.getDisplayedChild();
        }
        player.pageMapping[slot] = currentPage;
        int previousSlot = player.findSlotForPage(slot);
        int nextSlot = player.findNextSlotForPage(slot);
        if (currentPage > 1 && previousPage != -1) {
            assignments[0] = new SlotAssignment(player, previousSlot, previousPage, player.getPageInfo(previousPage));
        }
        if (!player.isLastPage() && nextPage != -1) {
            assignments[1] = new SlotAssignment(player, nextSlot, nextPage, player.getPageInfo(nextPage));
        }
        // Slots of missing neighbours receive -1, which findSlotForPage later skips.
        player.pageMapping[previousSlot] = previousPage;
        player.pageMapping[nextSlot] = nextPage;
        return assignments;
    }

    static void recyclePage(int page) {
        // Pages outside the layer array, or with no layer, are left alone.
        if (bitmapCache.isEmpty()) return;
        if (bitmapCache.layers.length <= page) return;
        if (bitmapCache.layers[page] != null) {
            bitmapCache.layers[page].release();
        }
    }

    // Like assignSlots, but also maps the pages that belong to the current spread (slot 3 when none is free).
    static SlotAssignment[] assignSpreadSlots(Player player, int slot) {
        // Result order: 0 previous, 1 next, 2 secondary, 3 primary; an entry stays null when that
        // page does not exist.
        SlotAssignment[] assignments = new SlotAssignment[4];
        int previousPage = player.getPreviousPage();
        int nextPage = player.getNextPage();
        int spreadStart;
        int secondaryPage;
        int primaryPage;
        if (player.pageIndex.isStandalone(currentPage)) {
            secondaryPage = player.pageIndex.getSecondaryPage(currentPage);
            spreadStart = currentPage;
            primaryPage = -1;
        } else {
            primaryPage = player.pageIndex.getPrimaryPage(currentPage);
            secondaryPage = player.pageIndex.getSecondaryPage(currentPage);
            spreadStart = player.pageIndex.getSpreadStart(currentPage);
            if (spreadStart == -1) {
                spreadStart = currentPage;
            }
        }
        if (slot == -1) {
            slot = pageFlipper.getDisplayedChild();
        }
        // The displayed slot is recorded before the neighbour slots are resolved; further down it
        // may be overwritten with the spread start.
        player.pageMapping[slot] = currentPage;
        int previousSlot = player.pageIndex.getSlot(previousPage);
        int nextSlot = player.pageIndex.getSlot(nextPage);
        int primarySlot = player.pageIndex.getSlot(primaryPage);
        int secondarySlot = player.pageIndex.getSlot(secondaryPage);
        // When pageIndex has no slot for a neighbour, the ring of three slots is used: from slot 0
        // the previous page goes to slot 2 and the next to slot 1.
        if (previousSlot == -1) {
            previousSlot = slot - 1;
            if (previousSlot == -1) {
                previousSlot = 2;
            }
        }
        if (nextSlot == -1) {
            nextSlot = slot + 1;
            if (nextSlot > 2) {
                nextSlot = 0;
            }
        }
        // Slot 3 lies outside the three-slot ring, so pageMapping needs at least four entries
        // whenever a primary or secondary page has no slot of its own.
        if (primarySlot == -1) {
            primarySlot = 3;
        }
        if (secondarySlot == -1) {
            secondarySlot = 3;
        }
        if (currentPage > 1 && previousPage != -1) {
            assignments[0] = new SlotAssignment(player, previousSlot, previousPage, player.getPageInfo(previousPage));
        }
        if (!player.isLastPage() && nextPage != -1) {
            assignments[1] = new SlotAssignment(player, nextSlot, nextPage, player.getPageInfo(nextPage));
        }
        if (secondaryPage != -1) {
            assignments[2] = new SlotAssignment(player, secondarySlot, secondaryPage, player.getPageInfo(secondaryPage));
        }
        if (primaryPage != -1) {
            assignments[3] = new SlotAssignment(player, primarySlot, primaryPage, player.getPageInfo(primaryPage));
        }
        // The mapping is written only after the assignments are built; a missing neighbour stores
        // -1 in its slot.
        player.pageMapping[previousSlot] = previousPage;
        player.pageMapping[nextSlot] = nextPage;
        int spreadSlot = player.pageIndex.getSlot(spreadStart);
        int currentSlot = spreadSlot != -1 ? spreadSlot : slot;
        player.pageMapping[currentSlot] = spreadStart;
        // Primary and secondary slots are written only for spread or standalone pages; for other
        // pages any earlier mapping in those slots is kept.
        if (player.pageIndex.isSpread(currentPage) || player.pageIndex.isStandalone(currentPage)) {
            player.pageMapping[secondarySlot] = secondaryPage;
            player.pageMapping[primarySlot] = primaryPage;
        }
        return assignments;
    }

    static float getScreenScale() {
        return ImageUtils.getMatrixValue(screenMatrix, Matrix.MSCALE_X);
    }

    static String getPageTitle(Player player, int page) {
        return player.getPageText(1, page);
    }

    private boolean needsPageReload(int page) {
        // Never true for page -1; otherwise true when the page differs or a redraw is forced.
        return (currentPage != page || forceRedraw) && page != -1;
    }

    final String getLocalizedString(int id) {
        return getResources().getString(id);
    }

    static void removePageTiles(Player player, int slot) {
        int childCount = player.pageContainers[slot].getChildCount();
        // Children are removed from the end so that removing one does not shift those not yet
        // visited.
        for (int i = childCount - 1; i >= 0; i--) {
            if (player.pageContainers[slot].getChildAt(i) instanceof PageTile) {
                player.pageContainers[slot].removeViewAt(i);
            }
        }
        // Containers are refreshed once, after every tile has been removed.
        player.updatePageContainers();
    }

    static float getScreenTranslateX() {
        return ImageUtils.getMatrixValue(screenMatrix, Matrix.MTRANS_X);
    }

    final void saveDownloadState(int type) {
        // The state is stored per catalogue under its id in the "Downloaded" preferences; commit
        // writes synchronously on the calling thread.
        SharedPreferences downSt = getSharedPreferences("Downloaded", 0);
        SharedPreferences.Editor edit = downSt.edit();
        String p_id = Integer.toString(catalogueId);
        edit.putInt(p_id, type).commit();
    }

    static float getScreenTranslateY() {
        return ImageUtils.getMatrixValue(screenMatrix, Matrix.MTRANS_Y);
    }

    private static boolean isSpecialPage(int pageState) {
        // States 4 to 8 inclusive count as special.
        return (pageState == 4 || pageState == 5 || pageState == 6 || pageState == 7
                || pageState == 8);
    }
    final boolean isPageChangePending(int page){
    	// True only while cancelled and heading for a different page.
    	return cancelled&&targetPage!=page;
    }

    final void highlightThumbnail(int page) {
        // navLayout's id holds the last highlighted page; -1 means nothing has been highlighted
        // yet.
        if (navLayout.getChildCount() > 0) {
            if (navLayout.getId() != -1) {
                int last = navLayout.getId();
                int index = addedPages.indexOf(last);
                navLayout.getChildAt(index).setBackgroundColor(0x99191919);
                // In two-page mode the right half of the old spread is reset too, except for page
                // 1 and the last thumbnail.
                if (pageSteps[orientationIndex]==2 && last != 1&&index<addedPages.size()-1)
                    navLayout.getChildAt(index + 1).setBackgroundColor(0x99191919);
            }
            int index = addedPages.indexOf(page);
            // Pages inside a spread, or without a thumbnail of their own, are highlighted through
            // their spread start.
            if (pageIndex.isSpread(page) || index==-1){
            	page=pageIndex.getSpreadStart(page);
                index = addedPages.indexOf(page);
            } 
            if (index!=-1) {
                View child = navLayout.getChildAt(index);
                if (child!=null){
                	child.setBackgroundColor(0x4DFFFFFF);
                    if (pageSteps[orientationIndex] == 2 && page != 1&&!isLastSpread(page)) {
                        View nextChild = navLayout.getChildAt(index + 1);
                        if (nextChild != null)
                            nextChild.setBackgroundColor(0x4DFFFFFF);
                    }
                }
                navLayout.setId(page);
                // Scrolls so the thumbnail starts at the left edge: index 5 with thumbSize 100
                // gives 5 × 116 = 580.
                thumbnailScroll.smoothScrollTo(index*thumbSpacing, 0);
            }
        }
    }
    // Surrounds the page with four tiles in the background colour that cover the rest of the screen.
    final void buildPageTiles(int idx){
    	int page=currentPage-1;
    	float scale=ImageUtils.getMatrixValue(screenMatrix,Matrix.MSCALE_X)*baseScale;
    	int wid=pageWidths[page];
    	int high=pageHeights[page];
    	// offset is half the larger screen dimension in page units. Example: screenWidth 1080,
    	// displayDensity 1920, scale 2, page width 400: offset = 480, horizontal gap 280 > 1,
    	// border = (540-400)/2 + 480 = 550; the side tiles are 550 wide and the top and bottom
    	// tiles 1500 wide and 480 high.
    	int offset=(int)(Math.max(screenWidth, displayDensity)/scale*0.5f);
    	// A gap of one pixel or less counts as filling the width, and the vertical gap gets the
    	// extra border instead.
    	if (screenWidth-wid*scale>1){
    		int border=(int)((screenWidth/scale-wid)/2.0f)+offset;
        	pageTiles[0]=new PageTile(this,-border,0,border,high,backgroundColor,0);
        	pageTiles[1]=new PageTile(this,wid+1,0,border,high,backgroundColor,1);
        	pageTiles[2]=new PageTile(this,-border,-offset,wid+border*2,offset,backgroundColor,2);
        	pageTiles[3]=new PageTile(this,-border,high,wid+border*2,offset,backgroundColor,3);
    	} else {
    		int border=(int)(displayDensity/scale-high)/2+offset;
    		pageTiles[0]=new PageTile(this,-offset,0,offset,high,backgroundColor,0);
        	pageTiles[1]=new PageTile(this,wid+1,0,offset,high,backgroundColor,1);
        	pageTiles[2]=new PageTile(this,-offset,-border,wid+offset*2,border,backgroundColor,2);
        	pageTiles[3]=new PageTile(this,-offset,high,wid+offset*2,border,backgroundColor,3);
    	}	
    	// Layout parameters are prepared before the tiles are added and scaled with them.
    	prepareLayout();
    	for (int i=0;i<pageTiles.length;i++){
    		pageContainers[idx].addView(pageTiles[i]);
    		pageTiles[i].apply(scale,pageLayoutParams, 1);
    		pageTiles[i].attach();
    	}
    }

    static void removeCoverView(Player player) {
        // The cover view is detached only in state 2, and only when it still has a parent.
        if (player.coverState == 2) {
            ViewGroup parent = (ViewGroup) player.coverView.getParent();
            if (parent != null) {
                parent.removeView(player.coverView);
            }
        }
    }
    
	final int getImageTint(int page) {
		// Page 1 and the last spread map to themselves; otherwise the page step is added minus
		// one, so in two-page mode page 4 gives 5 and in one-page mode the page is unchanged.
		return page==1?page:isLastSpread(page)?page:pageSteps[orientationIndex]+page-1;
	}

	private void initCacheArrays(){
        archiveLoaded=null;pageFlagsB=null;pageLoaded=null;pageOffsets=null;pageWidths=null;pageHeights=null;
        // Flags start true only when pages may come from local storage, that is neither
        // preview-only nor online-only.
        boolean useCachedData=!isPreviewOnly&&!isOnlineOnly;

        archiveLoaded=new boolean[pageCount2];
        pageFlagsB=new boolean[pageCount2];
        pageLoaded=new boolean[pageCount2];
        for (int i=0;i<pageCount2;i++) {
            archiveLoaded[i]=useCachedData;
            pageFlagsB[i]=useCachedData;
            pageLoaded[i]=useCachedData;
        }

        // Cached XML is also used only when one exists.
        useCachedDataXML=useCachedData&&hasCachedXml&&!isOnlineOnly;
        Log.d("eDitionPlayer.Player", "useCachedData="+useCachedData);
        Log.d("eDitionPlayer.Player", "useCachedDataXML="+useCachedDataXML);

        pageOffsets=new int[pageCount2];
        pageWidths=new int[pageCount2];
        pageHeights=new int[pageCount2];
        // Arrays are sized pageCount2 and indexed by page - 1.
        isSinglePage=pageCount2==1;
    }

    final void startBackgroundDownload(int threadType) {
        // No thread is started unless downloading is allowed.
        if (allowDownload) {
            Thread silentBackgroundDownloader = new Thread(
                    new SilentBackgroundDownloader(this),
                    "***silentBackgroundDownloader");
            // setPriority accepts only Thread.MIN_PRIORITY to Thread.MAX_PRIORITY (1 to 10) and
            // throws IllegalArgumentException for anything else.
            silentBackgroundDownloader.setPriority(threadType);
            silentBackgroundDownloader.start();
        }
    }

    // Adds the interactive views of the current page to the overlay of the given slot.
    static void addOverlays(Player player, int slot) {
        // When overlays is empty the slot only has its counter advanced by the page step.
        if (!player.cancelled) {
            if (player.overlays.isEmpty()) {
                player.pageDownloadCounts[slot] += pageSteps[orientationIndex];
            } else if (isSlotShowing(slot, player.overlays.page)) {
                float scale = currentScale();
                int pageIdx = currentPage - 1;
                if (player.overlays.linkViews != null) {
                    int length = player.overlays.linkViews.length;
                    // Each group rechecks cancellation and whether the slot still shows
                    // overlays.page, so a cancel or a flip halfway through stops adding further
                    // views.
                    for (int i = 0; !player.cancelled && i < length; i++) {
                        // Views that already have a parent are skipped, so repeated calls never
                        // add a view twice (addView throws on a view that already has a parent).
                        if (player.overlays.linkViews[i] != null && player.overlays.linkViews[i].getParent() == null) {
                            player.overlayContainers[slot].addView(player.overlays.linkViews[i]);
                            player.overlays.linkViews[i].apply(scale, pageLayoutParams, pageOffsets[pageIdx]);
                            player.overlays.linkViews[i].setActive(true);
                            int index = (Integer) player.overlays.linkViews[i].getTag(info.slovenia.catalogues.R.id.element_index);
                            int page = player.overlays.linkViews[i].getPageIndex();
                            if (player.hotspots.pages[page].links[index].content.source.isRemote
                                    && player.hotspots.pages[page].links[index].content.source.url != null) {
                                // Task arguments: kind (1 links, 2 media, 3 boxes), position in
                                // the view array, element index from the view tag, and page.
                                new HotspotLoadTask(player, (byte) 0)
                                        .execute(new Integer[]{1, i, index, page});
                            }
                        }
                    }
                }
                if (!player.cancelled && isSlotShowing(slot, player.overlays.page)) {
                    if (player.overlays.mediaViews != null) {
                        int length = player.overlays.mediaViews.length;
                        for (int i = 0; !player.cancelled && i < length; i++) {
                            if (player.overlays.mediaViews[i] != null && player.overlays.mediaViews[i].getParent() == null) {
                                player.overlayContainers[slot].addView(player.overlays.mediaViews[i]);
                                player.overlays.mediaViews[i].apply(scale, pageLayoutParams, pageOffsets[pageIdx]);
                                player.overlays.mediaViews[i].setActive(true);
                                int index = (Integer) player.overlays.mediaViews[i]
                                        .getTag(info.slovenia.catalogues.R.id.element_index);
                                int page = player.overlays.mediaViews[i].getPageIndex();
                                if (player.hotspots.pages[page].media[index].content.source.isRemote
                                        && player.hotspots.pages[page].media[index].content.source.url != null) {
                                    new HotspotLoadTask(player, (byte) 0)
                                            .execute(new Integer[]{2, i, index, page});
                                }
                            }
                        }
                    }
                    if (!player.cancelled && isSlotShowing(slot, player.overlays.page)) {
                        if (player.overlays.boxViews != null) {
                            int length = player.overlays.boxViews.length;
                            for (int i = 0; !player.cancelled && i < length; i++) {
                                if (player.overlays.boxViews[i] != null && player.overlays.boxViews[i].getParent() == null) {
                                    player.overlayContainers[slot].addView(player.overlays.boxViews[i]);
                                    player.overlays.boxViews[i].apply(scale, pageLayoutParams, pageOffsets[pageIdx]);
                                    player.overlays.boxViews[i].setActive(true);
                                    int index = (Integer) player.overlays.boxViews[i]
                                            .getTag(info.slovenia.catalogues.R.id.element_index);
                                    int page = player.overlays.boxViews[i].getPageIndex();
                                    if (player.hotspots.pages[page].boxes[index].content.source.isRemote
                                            && player.hotspots.pages[page].boxes[index].content.source.url != null) {
                                        new HotspotLoadTask(player, (byte) 0)
                                                .execute(new Integer[]{3, i, index, page});
                                    }
                                }
                            }
                        }
                        if (!player.cancelled) {
                            if (!player.overlays.isEmpty() && player.downloadManager.links != null
                                    && player.downloadManager.hasLinks(currentPage)) {
                                new LinkLoadTask(player).execute(new Integer[]{currentPage});
                            }
                            // The slot is marked state 2 and counted only when every group
                            // finished without cancellation.
                            player.setSlotState(slot, 2, true);
                            player.pageDownloadCounts[slot] += pageSteps[orientationIndex];
                        }
                    }
                }
            }
        }
    }

    static View createThumbnail(Player player, int page) {
        LinearLayout layout;
        // Returns null while the orientation is still unknown.
        if (orientationIndex == -1) {
            layout = null;
        } else {
            // decodeFile returns null when the file is missing or cannot be decoded, and the view
            // is then left without an image.
            Bitmap bitmap = BitmapFactory.decodeFile(com.quavaren.player.download.FileCache.getPath(buildUrl(player.baseUrl,
                    player.pageUrls[page - 1], player.authToken, player.downloadKey), catalogueId, page, true),
                    player.thumbOptions);
            layout = new LinearLayout(player.getApplicationContext());
            // Spacing adds 8 pixels on each side and the height adds 8 above and 20 below:
            // thumbSize 100 gives a 116 × 128 cell.
            thumbSpacing = thumbSize + 8 + 8;
            thumbHeight = thumbSize + 8 + 20;
            layout.setLayoutParams(new LinearLayout.LayoutParams(thumbSpacing, thumbHeight));
            ImageView view = new ImageView(player.getApplicationContext());
            ImageUtils.setImageBitmap(view, bitmap);
            if (pageSteps[orientationIndex] == 2) {
                // In two-page mode only the first and the last page show a whole square thumbnail;
                // even pages take the left half matrix and odd pages the right.
                if (page != 1 && page != player.pageCount2) {
                    // inner pages of a spread show one half of the image
                    view.setScaleType(ImageView.ScaleType.MATRIX);
                    if (page % 2 == 0) {
                        view.setLayoutParams(player.thumbParams);
                        view.setImageMatrix(player.leftThumbMatrix);
                    } else {
                        view.setLayoutParams(player.rightThumbParams);
                        view.setImageMatrix(player.rightThumbMatrix);
                    }
                } else {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbSize, thumbSize);
                    params.leftMargin = 8;
                    params.topMargin = 8;
                    view.setLayoutParams(params);
                    view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
            } else {
                view.setLayoutParams(player.thumbParams);
                view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
            // The view id carries the page number for the click listener.
            view.setId(page);
            view.setOnClickListener(player.thumbnailClickListener);
            layout.addView(view);
            // highlightThumbnail finds child positions through this list, so its order must follow
            // the order of the children in navLayout.
            player.addedPages.add(Integer.valueOf(page));
        }
        return layout;
    }

    final boolean isBarsVisible(){
    	return topBar.getVisibility()==View.VISIBLE;
    }
    private void recycleImages() {
        int i;
        for (i = 0; i < pageCount; i++) {
            // Pages without a view are skipped.
            if (i != -1 && pageViews[i] != null) {
                ImageUtils.recycleAndClear(pageViews[i]);
            }
        }
    }

    static void clearSearchRunning(Player player) {
        player.searchRunning = false;
    }

    static void postPageUpdate(Player player, int page) {
        // The update runs later on uiHandler's thread rather than on the caller's.
        uiHandler.post(new PageUpdateRunnable(player, page));
    }

    final void computeBaseScale(){
    	// A displayDensity of 0 means the screen has not been measured yet.
    	if (displayDensity==0) updateDisplayOrientation();
        // displayDensity takes the screen height of the current orientation, and centerY is half
        // of it.
        displayDensity=screenMarkers[orientationIndex];
        centerY=displayDensity/2.0f;
    }

    final void updateDisplayOrientation() {
        Display display = getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        switch (rotation) {
        case Surface.ROTATION_0:
        case Surface.ROTATION_180:
            orientationIndex = 1;
            break;
        default:
            orientationIndex = 0;
            break;
        }
        // Each index holds the screen height for its orientation; the other orientation's height
        // is the current width. Example: 1080 × 1920 at ROTATION_0 gives screenMarkers[1] = 1920
        // and screenMarkers[0] = 1080.
        screenMarkers[orientationIndex] = getWindowManager().getDefaultDisplay().getHeight();
        int index=orientationIndex==0?1:0;
        screenMarkers[index] = getWindowManager().getDefaultDisplay().getWidth();
        // The orientation with the shorter height gets landscapeNofP as its page step and the
        // other gets landscapeCount.
        if (screenMarkers[0] < screenMarkers[1]) {
            screenMarkersFilled[0] = true;
            screenMarkersFilled[1] = false;
            pageSteps[0]=landscapeNofP;
            pageSteps[1]=landscapeCount;
        } else {
            screenMarkersFilled[0] = false;
            screenMarkersFilled[1] = true;
            pageSteps[0]=landscapeCount;
            pageSteps[1]=landscapeNofP;
        }
        // The page steps and screen sizes are updated before relayout and zoom limits are
        // recomputed.
        relayoutPages();
        updateMaxZoomFactor();
    }


}
