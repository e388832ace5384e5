package com.quavaren.player.activities;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BaseInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.quavaren.player.actions.CacheManager;
import com.quavaren.player.anim.ElementAnimation;
import com.quavaren.player.cache.BitmapCache;
import com.quavaren.player.content.PageLoader;
import com.quavaren.player.download.DeviceMemory;
import com.quavaren.player.download.StatisticsReporter;
import com.quavaren.player.elements.AnimatedPage;
import com.quavaren.player.elements.AnimationElement;
import com.quavaren.player.elements.AnimationListener;
import com.quavaren.player.elements.AnnotationView;
import com.quavaren.player.elements.AudioListener;
import com.quavaren.player.elements.BoxElementView;
import com.quavaren.player.elements.ContentElementView;
import com.quavaren.player.elements.ElementListener;
import com.quavaren.player.elements.GalleryElement;
import com.quavaren.player.elements.GalleryListener;
import com.quavaren.player.elements.GalleryView;
import com.quavaren.player.elements.GestureListener;
import com.quavaren.player.elements.GestureListener2;
import com.quavaren.player.elements.GestureListener3;
import com.quavaren.player.elements.HotspotView;
import com.quavaren.player.elements.InteractiveTouchListener;
import com.quavaren.player.elements.LinkListener;
import com.quavaren.player.elements.LoadCallback;
import com.quavaren.player.elements.OverlayElementView;
import com.quavaren.player.elements.PageBitmap;
import com.quavaren.player.elements.PagePosition;
import com.quavaren.player.elements.PageTile;
import com.quavaren.player.elements.PhotoElement;
import com.quavaren.player.elements.PictureElement;
import com.quavaren.player.elements.SlideshowListener;
import com.quavaren.player.elements.SwipeElement;
import com.quavaren.player.elements.SwipeListener;
import com.quavaren.player.elements.TextBoxListener;
import com.quavaren.player.elements.TextElement;
import com.quavaren.player.elements.VideoListener;
import com.quavaren.player.elements.WebListener;
import com.quavaren.player.model.AudioItem;
import com.quavaren.player.model.Catalogue;
import com.quavaren.player.model.DownloadQueue;
import com.quavaren.player.model.Edition;
import com.quavaren.player.model.ElementStateSet;
import com.quavaren.player.model.GalleryImage;
import com.quavaren.player.model.HotspotMap;
import com.quavaren.player.model.HotspotPage;
import com.quavaren.player.model.ModuleRef;
import com.quavaren.player.model.PageAction;
import com.quavaren.player.model.PageDocument;
import com.quavaren.player.model.PageElement;
import com.quavaren.player.model.PageEntry;
import com.quavaren.player.model.PageIndex;
import com.quavaren.player.model.PageInfoProvider;
import com.quavaren.player.model.PhotoGalleryItem;
import com.quavaren.player.model.PolyLink;
import com.quavaren.player.model.RectLink;
import com.quavaren.player.model.ShapeLink;
import com.quavaren.player.model.TextBoxItem;
import com.quavaren.player.model.VideoItem;
import com.quavaren.player.model.YoutubeItem;
import com.quavaren.player.parcels.PhotoGalleryParceable;
import com.quavaren.player.parcels.TextSearchParceable;
import com.quavaren.player.settings.PlayerConfig;
import com.quavaren.player.util.CacheStore;
import com.quavaren.player.util.Common;
import com.quavaren.player.views.ViewAnimatorEx;
import info.slovenia.catalogues.R;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Activity that shows edition pages in slot layouts inside a page flipper and mounts each page's
 * interactive elements on them. Most layout state is static, so the static helpers below can read
 * it without an instance. Much page state is static, so it is shared by all instances and outlives
 * any one activity.
 */
public class Player extends FragmentActivity implements View.OnTouchListener {
	// all Edition elements in one place
	public static Edition pageData;
	public static boolean animationsStopped = false;
	public static boolean allowDownload = false;
	// minimum speed for a fling
	private static float minFlingVelocity;
	// maximum move distance for a tap
	private static float touchSlop;
	// maximum distance between the two taps of a double tap
	private static float doubleTapSlop;
	// minimum move distance for a fling
	private static float pagingTouchSlop;
	static ViewAnimatorEx pageFlipper;
	static RelativeLayout[] bottomLayers;
	static Matrix screenMatrix;
	static int[] pageSampleSizes;
	/**
	 * 1-based; arrays indexed by page use currentPage - 1.
	 */
	static int currentPage = 0;
	static int catalogueId;
	static int pageWidth;
	static int pageHeight;
	static float baseScale;
	static InteractiveLayer interactiveLayer; // animated elements holder
	static RelativeLayout.LayoutParams pageLayoutParams;
	static int[] pageSteps;
	/**
	 * -1 while the orientation is unknown; otherwise 0 or 1, the index into pageSteps and
	 * screenHeights.
	 */
	static int orientationIndex;
	static boolean[] audioChecked;
	static float fitScale;
	static boolean flipInProgress;
	static int thumbSize;
	static int thumbSpacing;
	private static Handler uiHandler;
	static Handler delayHandler;
	static int thumbHeight;
	private static int[] pageOrder;

	LinearLayout navLayout;
	HorizontalScrollView thumbnailScroll;
	ImageView[] pageViews;
	Matrix savedMatrix;
	Matrix baseMatrix;
	Matrix imageMatrix;
	public boolean cancelled; // allows to cancel some operations immediately
	public boolean abortRequested;
	Thread downloadThread;
	DownloadQueue downloadQueue;
	/**
	 * <code>true</code> once the player activity is finishing. Once set, the static getters below
	 * return 0 instead of reading the animated holder.
	 */
	static boolean destroyed = false;
	ImageView coverView;
	List pendingAnimatedIds;
	public PageEventListener pageListener;
	public PageStateListener pageStateListener;
	private float pathLengthX;
	private float pathLengthY;
	private float pinchScale;
	int flingDirection;
	String baseUrl; // path for files
	String galleryDataPath; // path for gallery data files
	private String mp4Path;
	private String scriptPath;
	private String mp3Path;
	private String textBoxPath;
	private String textBoxCss;
	private String textBoxTemplate;
	private int textBoxFontSize;
	private List textBoxFonts;
	private boolean useGradientBars;
	boolean hasSubpages;
	boolean forceRedraw;
	private boolean snapshotLoaded;
	RelativeLayout[] centralLayers;
	RelativeLayout[] topLayers;
	int slotCount;
	// touch mode: 0 idle, 1 single-touch drag, 2 pinch, 3 touch outside the page
	private int touchMode;
	// tap state: 0 none, 1 after a first tap, 2 double tap
	private int tapState;
	private float maxZoomFactor;
	private float relativeMaxZoom;
	int pageSampling;
	int spreadSampling;
	int currentWidth;
	int currentHeight;
	// the bitmap configuration used
	Bitmap.Config bitmapConfig;
	private float dragOffsetX;
	private float dragOffsetY;
	private float moveStepX;
	private float moveStepY;
	private double pinchDistance;
	private long touchDownTime;
	private double pinchStartDistance;
	OverlayStore overlayStore; // swipe holder
	HotspotStore hotspotStore; // text elements holder
	VideoLayer videoLayer;
	ElementStore elementStore; // gallery elements holder
	ElementHolder annotationHolder; // interactive elements are also collected here
	int requestedPage;
	int totalPages;
	String projectName;
	String editionName;
	String productName;
	String editionXmlName;
	private int uniqueId;
	int editionVersion;
	private boolean isFree;
	private boolean isOnlineOnly;
	private String appVersion;
	private String clientId;
	int editionCount;
	private boolean autoOpened = false;
	private int notificationsMode;
	private String editionLanguage;
	boolean publicationVersionChanged;
	// the width/height of each page
	int[] pageWidths;
	int[] pageHeights;
	private String ofText;
	private String backCaption;
	boolean editionLoaded;
	boolean zoomed;
	boolean scrolling;
	int pendingPage;
	long lastFlipTime;
	boolean busy;
	private int lockedOrientation;
	boolean hideToolbar;
	boolean hideHeader;
	PageInfoProvider pageInfoProvider;
	PageIndex pageIndex;
	HotspotMap hotspots;
	private Catalogue defaultLinkStyle;
	PageNavigator pageNavigator;
	String currentTheme;
	boolean hasTempViews;
	PageBitmap[] pageSlots;
	private PageTile[] pageTiles;
	LinkResolver linkResolver; // photo and picture elements holder
	AnimationHolder animationHolder; // animations holder
	ProgressBar progressBar;
	ProgressBar loadingBar;
	private Animation slideInRightAnimation;
	private Animation slideInLeftAnimation;
	Animation animInForward;
	Animation animInBackward;
	Animation animInFade;
	Animation animOutFade;
	private Animation fadeInAnim;
	private Animation fadeOutAnim;
	private Animation blinkAnim;
	private AudioManager audioManager;
	private Interpolator accelerateInterpolator;
	private Interpolator barInterpolator;
	Interpolator decelerateInterpolator;
	private Interpolator linearInterpolator;
	private float maxZoomLevel;
	private boolean isSinglePage;
	private float[] screenHeights;
	private boolean[] isLandscape;
	int backgroundColor;
	boolean downloadRunning;
	StatisticsReporter statisticsReporter;
	boolean useCachedDataXML;
	boolean[] pageImageChecked;
	boolean[] galleryImagesChecked;
	private boolean gestureConsumed;
	private long firstTapUpTime;
	private long touchUpTime;
	long lastTouchTime;
	int[] pageMapping;
	float screenHeight;
	float screenWidth;
	float centerX;
	float centerY;
	private int landscapeNofP;
	private int portraitNofP;
	static String[] pageNames;
	static int[] pageIds;
	String[] pageUrls;
	int targetPage;
	boolean optionsMenuCreated;
	int exitCode;
	private int linkedEditionId;
	private int linkedEditionPage;
	TextView pageLabel;
	List<Integer> hiddenViewIds;
	String searchQuery;
	int searchResultPage;
	boolean showSearchHits;
	SearchHit[] searchHits;
	int errorCode;
	int renderMode;
	List activeTasks;
	Animation tileFadeIn;
	private LinkedHashMap actionMap;
	private ParseProgress parseProgress;
	private CacheStore cacheStore;
	int downloadedCount;
	int progressValue;
	boolean downloadCancelled;
	int[] pageDownloadCounts;
	int[] pageSizeX;
	int[] pageSizeY;
	int[] loadedPictureCounts;
	long downloadStartTime;
	int downloadProgress;
	Handler slideHandler;
	Handler progressHandler;
	Handler refreshHandler;
	boolean useMemoryCache;
	BitmapCache fileAccess;
	int activeReadyTab;
	boolean lowMemoryDevice;
	private boolean lowResDevice;
	private StringBuilder deviceInfo;
	private String debugInfo;
	private double screenDiagonal;
	LinkedHashMap linkEntries;
	private List pageQueue;
	BitmapFactory.Options thumbOptions;
	LinearLayout.LayoutParams thumbParams;
	LinearLayout.LayoutParams rightThumbParams;
	List addedPages;
	Matrix leftThumbMatrix;
	Matrix rightThumbMatrix;
	int maxTextureSize;
	ImageView playerMenuButton;
	ImageView searchButton;
	/** @brief Button which opens the table of contents. */
	ImageView tocButton;
	Button backButton;
	ImageView firstButton;
	ImageView lastButton;
	ImageView nextButton;
	ImageView prevButton;
	RelativeLayout topBar;
	RelativeLayout bottomBar;
	RelativeLayout mainStageLayout;
	ProgressDialog progressDialog;
	ImageView cornerIcon;
	private Rect screenRect = new Rect();
	private PointF touchDownPoint = new PointF();
	private PointF midPoint = new PointF();
	private PointF lastUpPoint = new PointF();
	private PointF previousMovePoint = new PointF();
	private PointF touchPoint = new PointF();
	String defaultTheme = "default";
	final Runnable hideBarsRunnable = new HideBarsRunnable(this);
	final Runnable showBarsRunnable = new ShowBarsRunnable(this);
	TextBoxListener textBoxListener = new TextBoxHandler(this);
	AudioListener audioListener = new AudioHandler(this);
	VideoListener videoListener = new VideoHandler(this);
	GalleryListener galleryListener = new GalleryClickListener(this);
	LinkListener linkListener = new LinkActionHandler(this);
	Animation.AnimationListener slideAnimationListener = new SlideAnimationListener(this);
	Animation.AnimationListener animationListener = new SlideAnimationListener(this);
	private View.OnClickListener toolbarButtonListener = new ToolbarButtonListener(this);
	private View.OnClickListener menuClickListener = new MenuClickListener(this);
	private View.OnLongClickListener barLongClickListener = new BarLongClickListener(this);
	private PageEventListener defaultPageEventListener = new PlayerPageChangeListener(this);
	private PageStateListener defaultPageStateListener = new PlayerPageStateListener(this);
	WebListener webListener = new WebActionHandler(this);
	View.OnClickListener barClickListener = new BarClickListener(this);
	private MediaPlayer.OnPreparedListener mediaPreparedListener = new MediaPreparedHandler(this);
	private MediaPlayer.OnCompletionListener completionListener = new CompletionHandler(this);
	private MediaPlayer.OnErrorListener errorListener = new ErrorHandler(this);
	final Runnable flipRunnable = new FlipRunnable(this);
	final Runnable restoreRunnable = new RestoreRunnable(this);
	SlideshowListener slideshowListener = new SlideshowHandler(this);
	View.OnClickListener thumbnailClickListener = new ThumbnailClickListener(this);

	private static final String DEFAULT_THEME = "default";
	static final int PICTURE_RECT = 1;
	static final int DESCRIPTION_RECT = 2;
	static final int BUTTONS_RECT = 3;
	static final String LOG_ID = "eDitionPlayer.Player";
	private static final long TAP_MENU_DELAY = 100L;
	boolean downloading;
	final Runnable hideTask = new PageTimerTask(this);
	final Runnable failSafeTask = new FailSafeTask(this);
	ImageView extraIcon;
	ImageView centerImage;
	ImageView bottomIcon;
	ImageView downloadButton;
	ImageView navImageA;
	ImageView leftIcon;
	ImageView leftImage;
	ImageView pageIcon;
	ImageView zoomBadge;
	ImageView leftArrow;
	ImageView rightArrow;
	ImageView closeButton;
	AudioPlayer audioPlayer;
	ElementListener elementListener = new PlayerElementListener(this);
	ElementStates elementStates;
	LoadCallback loadListener = new PageLoadListener(this);
	GestureListener2 touchHandler = new PlayerTouchHandler(this);
	SwipeListener frameListener = new SwipeClickListener(this);
	GestureListener pictureClickListener = new PictureClickListener(this);
	GestureListener3 gestureListener = new InteractiveClickListener(this);
	InteractiveTouchListener interactiveTouchListener = new InteractiveTouchHandler(this);
	AnimationListener animationClickListener = new AnimationClickListener(this);
	GestureListener2 audioTapListener = new PageChangeListener(this);
	private int currentThumb;
	boolean useHiresPages;
	private boolean hasTextBox;
	private boolean eventsLoaded;

    /**
     * For arguments 0 to 2 this returns the preceding flipper slot with wrap-around (0→2, 1→0,
     * 2→1). Above 2 it picks the slot holding the lowest mapped page below pageMapping[page],
     * skipping slots marked -1, and falls back to slot 2; pageMapping must have an entry at that
     * index.
     */
    final int findPreviousSlot(int slot) {
        int idx = 2;
        if (slot > 2) {
            int check = pageMapping[slot];
            for (int i = 0; i < 3; i++) {
                if (pageMapping[i] == -1) continue;
                if (check > pageMapping[i]) {
                    idx = i;
                    check = pageMapping[i];
                }
            }
        } else if (slot > 0) {
            idx = slot - 1;
        }
        return idx;
    }


    static boolean isElementDownloaded(int elementId) {
        // -1 means the page is not in the cache; only layers of kind 1 count as downloaded.
        int idx = interactiveLayer.indexOf(elementId);
        if (idx == -1) return false;
        return interactiveLayer.elements[idx].downloadState == 1;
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
        int previousSlot = player.findPreviousSlot(slot);
        int nextSlot = player.findNextSlot(slot);
        if (currentPage > 1 && previousPage != -1) {
            assignments[0] = new SlotAssignment(player, previousSlot, previousPage, player.getPageInfo(previousPage));
        }
        if (!player.isLastPage() && nextPage != -1) {
            assignments[1] = new SlotAssignment(player, nextSlot, nextPage, player.getPageInfo(nextPage));
        }
        // Slots of missing neighbours receive -1, which findPreviousSlot later skips.
        player.pageMapping[previousSlot] = previousPage;
        player.pageMapping[nextSlot] = nextPage;
        return assignments;
    }

    static void releaseElement(int elementIndex) {
        // Pages outside the layer array, or with no layer, are left alone.
        if (interactiveLayer.isEmpty()) return;
        if (interactiveLayer.elements.length <= elementIndex) return;
        if (interactiveLayer.elements[elementIndex] != null) {
            interactiveLayer.elements[elementIndex].release();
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
        if (player.pageIndex.isSpreadStart(currentPage)) {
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
        if (player.pageIndex.isSpread(currentPage) || player.pageIndex.isSpreadStart(currentPage)) {
            player.pageMapping[secondarySlot] = secondaryPage;
            player.pageMapping[primarySlot] = primaryPage;
        }
        return assignments;
    }

    static float getScreenScale() {
        return Common.getMatrixValue(screenMatrix, Matrix.MSCALE_X);
    }

    static String getPageTitle(Player player, int page) {
        return player.getPageText(1, page);
    }

    // load state of a page for SlotAssignment: 1 when its image file is at hand, else 0
    final int getPageInfo(int page) {
        return pageImageChecked[page - 1] ? 1 : 0;
    }

    // text of a page from the table of contents: kind 1 is its title; null when it has none
    final String getPageText(int kind, int page) {
        for (int i = 0; kind == 1 && pageIds != null && i < pageIds.length; i++) {
            if (pageIds[i] == page) {
                return pageNames[i];
            }
        }
        return null;
    }

    private boolean needsPageReload(int page) {
        // Never true for page -1; otherwise true when the page differs or a redraw is forced.
        return (currentPage != page || forceRedraw) && page != -1;
    }

    final String getLocalizedString(int id) {
        return getResources().getString(id);
    }

    static void removePageTiles(Player player, int slot) {
        int childCount = player.topLayers[slot].getChildCount();
        // Children are removed from the end so that removing one does not shift those not yet
        // visited.
        for (int i = childCount - 1; i >= 0; i--) {
            if (player.topLayers[slot].getChildAt(i) instanceof PageTile) {
                player.topLayers[slot].removeViewAt(i);
            }
        }
        // The tile list is cleared once, after every tile has been removed.
        player.clearPageTiles();
    }

    static float getScreenTranslateX() {
        return Common.getMatrixValue(screenMatrix, Matrix.MTRANS_X);
    }

    final void saveDownloadState(int version) {
        // The state is stored per catalogue under its id in the "Downloaded" preferences; commit
        // writes synchronously on the calling thread.
        getSharedPreferences("Downloaded", MODE_PRIVATE).edit().putInt(Integer.toString(catalogueId), version).commit();
    }

    static float getScreenTranslateY() {
        return Common.getMatrixValue(screenMatrix, Matrix.MTRANS_Y);
    }

    private static boolean isSpecialPage(int actionType) {
        // States 4 to 8 inclusive count as special.
        return (actionType == 4 || actionType == 5 || actionType == 6 || actionType == 7
                || actionType == 8);
    }
    final boolean hasLeftPage(int page){
    	// True only while cancelled and heading for a different page.
    	return cancelled&&targetPage!=page;
    }

    final void highlightThumbnail(int page) {
        // navLayout's id holds the last highlighted page; -1 means nothing has been highlighted
        // yet.
        if (navLayout.getChildCount() > 0) {
            if (navLayout.getId() != View.NO_ID) {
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
    final void buildPageTiles(int slot){
    	int page=currentPage-1;
    	float scale=Common.getMatrixValue(screenMatrix,Matrix.MSCALE_X)*baseScale;
    	int wid=pageWidths[page];
    	int high=pageHeights[page];
    	// offset is half the larger screen dimension in page units. Example: screenWidth 1080,
    	// screenHeight 1920, scale 2, page width 400: offset = 480, horizontal gap 280 > 1,
    	// border = (540-400)/2 + 480 = 550; the side tiles are 550 wide and the top and bottom
    	// tiles 1500 wide and 480 high.
    	int offset=(int)(Math.max(screenWidth, screenHeight)/scale*0.5f);
    	// A gap of one pixel or less counts as filling the width, and the vertical gap gets the
    	// extra border instead.
    	if (screenWidth-wid*scale>1){
    		int border=(int)((screenWidth/scale-wid)/2.0f)+offset;
        	pageTiles[0]=new PageTile(this,-border,0,border,high,backgroundColor,0);
        	pageTiles[1]=new PageTile(this,wid+1,0,border,high,backgroundColor,1);
        	pageTiles[2]=new PageTile(this,-border,-offset,wid+border*2,offset,backgroundColor,2);
        	pageTiles[3]=new PageTile(this,-border,high,wid+border*2,offset,backgroundColor,3);
    	} else {
    		int border=(int)(screenHeight/scale-high)/2+offset;
    		pageTiles[0]=new PageTile(this,-offset,0,offset,high,backgroundColor,0);
        	pageTiles[1]=new PageTile(this,wid+1,0,offset,high,backgroundColor,1);
        	pageTiles[2]=new PageTile(this,-offset,-border,wid+offset*2,border,backgroundColor,2);
        	pageTiles[3]=new PageTile(this,-offset,high,wid+offset*2,border,backgroundColor,3);
    	}	
    	// Layout parameters are prepared before the tiles are added and scaled with them.
    	prepareLayout();
    	for (int i=0;i<pageTiles.length;i++){
    		topLayers[slot].addView(pageTiles[i]);
    		pageTiles[i].apply(scale,pageLayoutParams, 1);
    		pageTiles[i].attach();
    	}
    }

    static void removeCoverView(Player player) {
        // The cover view is detached only in state 2, and only when it still has a parent.
        if (player.renderMode == 2) {
            ViewGroup parent = (ViewGroup) player.coverView.getParent();
            if (parent != null) {
                parent.removeView(player.coverView);
            }
        }
    }
    
	final int getSpreadEnd(int page) {
		// Page 1 and the last spread map to themselves; otherwise the page step is added minus
		// one, so in two-page mode page 4 gives 5 and in one-page mode the page is unchanged.
		return page==1?page:isLastSpread(page)?page:pageSteps[orientationIndex]+page-1;
	}

	// pages shown together from page on: 1 for page 1 and the last spread, else the page step
	final int pagesPerSpread(int page) {
		return getSpreadEnd(page) - page + 1;
	}

	private void initCacheArrays(){
        pageImageChecked=null;galleryImagesChecked=null;audioChecked=null;pageSampleSizes=null;pageWidths=null;pageHeights=null;
        // Flags start true only when pages may come from local storage, that is neither
        // preview-only nor online-only.
        boolean useCachedData=!publicationVersionChanged&&!isOnlineOnly;

        pageImageChecked=new boolean[totalPages];
        galleryImagesChecked=new boolean[totalPages];
        audioChecked=new boolean[totalPages];
        for (int i=0;i<totalPages;i++) {
            pageImageChecked[i]=useCachedData;
            galleryImagesChecked[i]=useCachedData;
            audioChecked[i]=useCachedData;
        }

        // Cached XML is also used only when one exists.
        useCachedDataXML=useCachedData&&isFree&&!isOnlineOnly;
        Log.d("eDitionPlayer.Player", "useCachedData="+useCachedData);
        Log.d("eDitionPlayer.Player", "useCachedDataXML="+useCachedDataXML);

        pageSampleSizes=new int[totalPages];
        pageWidths=new int[totalPages];
        pageHeights=new int[totalPages];
        // Arrays are sized totalPages and indexed by page - 1.
        isSinglePage=totalPages==1;
    }

    final void startBackgroundDownload(int priority) {
        // No thread is started unless downloading is allowed.
        if (allowDownload) {
            Thread silentBackgroundDownloader = new Thread(
                    new SilentBackgroundDownloader(this),
                    "***silentBackgroundDownloader");
            // setPriority accepts only Thread.MIN_PRIORITY to Thread.MAX_PRIORITY (1 to 10) and
            // throws IllegalArgumentException for anything else.
            silentBackgroundDownloader.setPriority(priority);
            silentBackgroundDownloader.start();
        }
    }

    // Adds the interactive views of the current page to the overlay of the given slot.
    static void addOverlays(Player player, int slot) {
        // When pageNavigator is empty the slot only has its counter advanced by the page step.
        if (!player.cancelled) {
            if (player.pageNavigator.isEmpty()) {
                player.pageDownloadCounts[slot] += pageSteps[orientationIndex];
            } else if (isPageVisible(slot, player.pageNavigator.page)) {
                float scale = getPageScale();
                int pageIdx = currentPage - 1;
                if (player.pageNavigator.linkViews != null) {
                    int length = player.pageNavigator.linkViews.length;
                    // Each group rechecks cancellation and whether the slot still shows
                    // pageNavigator.page, so a cancel or a flip halfway through stops adding further
                    // views.
                    for (int i = 0; !player.cancelled && i < length; i++) {
                        // Views that already have a parent are skipped, so repeated calls never
                        // add a view twice (addView throws on a view that already has a parent).
                        if (player.pageNavigator.linkViews[i] != null && player.pageNavigator.linkViews[i].getParent() == null) {
                            player.centralLayers[slot].addView(player.pageNavigator.linkViews[i]);
                            player.pageNavigator.linkViews[i].apply(scale, pageLayoutParams, pageSampleSizes[pageIdx]);
                            player.pageNavigator.linkViews[i].setActive(true);
                            int index = (Integer) player.pageNavigator.linkViews[i].getTag(info.slovenia.catalogues.R.id.element_index);
                            int page = player.pageNavigator.linkViews[i].getPageIndex();
                            if (player.hotspots.pages[page].shapeLinks[index].action.target.preload
                                    && player.hotspots.pages[page].shapeLinks[index].action.target.path != null) {
                                // Task arguments: kind (1 links, 2 media, 3 boxes), position in
                                // the view array, element index from the view tag, and page.
                                new HotspotLoadTask(player)
                                        .execute(new Integer[]{1, i, index, page});
                            }
                        }
                    }
                }
                if (!player.cancelled && isPageVisible(slot, player.pageNavigator.page)) {
                    if (player.pageNavigator.mediaViews != null) {
                        int length = player.pageNavigator.mediaViews.length;
                        for (int i = 0; !player.cancelled && i < length; i++) {
                            if (player.pageNavigator.mediaViews[i] != null && player.pageNavigator.mediaViews[i].getParent() == null) {
                                player.centralLayers[slot].addView(player.pageNavigator.mediaViews[i]);
                                player.pageNavigator.mediaViews[i].apply(scale, pageLayoutParams, pageSampleSizes[pageIdx]);
                                player.pageNavigator.mediaViews[i].setActive(true);
                                int index = (Integer) player.pageNavigator.mediaViews[i]
                                        .getTag(info.slovenia.catalogues.R.id.element_index);
                                int page = player.pageNavigator.mediaViews[i].getPageIndex();
                                if (player.hotspots.pages[page].polyLinks[index].action.target.preload
                                        && player.hotspots.pages[page].polyLinks[index].action.target.path != null) {
                                    new HotspotLoadTask(player)
                                            .execute(new Integer[]{2, i, index, page});
                                }
                            }
                        }
                    }
                    if (!player.cancelled && isPageVisible(slot, player.pageNavigator.page)) {
                        if (player.pageNavigator.boxViews != null) {
                            int length = player.pageNavigator.boxViews.length;
                            for (int i = 0; !player.cancelled && i < length; i++) {
                                if (player.pageNavigator.boxViews[i] != null && player.pageNavigator.boxViews[i].getParent() == null) {
                                    player.centralLayers[slot].addView(player.pageNavigator.boxViews[i]);
                                    player.pageNavigator.boxViews[i].apply(scale, pageLayoutParams, pageSampleSizes[pageIdx]);
                                    player.pageNavigator.boxViews[i].setActive(true);
                                    int index = (Integer) player.pageNavigator.boxViews[i]
                                            .getTag(info.slovenia.catalogues.R.id.element_index);
                                    int page = player.pageNavigator.boxViews[i].getPageIndex();
                                    if (player.hotspots.pages[page].rectLinks[index].action.target.preload
                                            && player.hotspots.pages[page].rectLinks[index].action.target.path != null) {
                                        new HotspotLoadTask(player)
                                                .execute(new Integer[]{3, i, index, page});
                                    }
                                }
                            }
                        }
                        if (!player.cancelled) {
                            if (!player.pageNavigator.isEmpty() && player.linkResolver.links != null
                                    && player.linkResolver.hasLinks(currentPage)) {
                                new LinkLoadTask(player).execute(new Integer[]{currentPage});
                            }
                            // The slot is marked state 2 and counted only when every group
                            // finished without cancellation.
                            player.setPanelVisibility(slot, DESCRIPTION_RECT, true);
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
            Bitmap bitmap = BitmapFactory.decodeFile(DeviceMemory.fetchPageFile(buildRequestUrl(player.baseUrl,
                    player.pageUrls[page - 1], player.projectName, player.editionName), catalogueId, page, true),
                    player.thumbOptions);
            layout = new LinearLayout(player.getApplicationContext());
            // Spacing adds 8 pixels on each side and the height adds 8 above and 20 below:
            // thumbSize 100 gives a 116 × 128 cell.
            thumbSpacing = thumbSize + 8 + 8;
            thumbHeight = thumbSize + 8 + 20;
            layout.setLayoutParams(new LinearLayout.LayoutParams(thumbSpacing, thumbHeight));
            ImageView view = new ImageView(player.getApplicationContext());
            Common.setBitmapRecycled(view, bitmap);
            if (pageSteps[orientationIndex] == 2) {
                // In two-page mode only the first and the last page show a whole square thumbnail;
                // even pages take the left half matrix and odd pages the right.
                if (page != 1 && page != player.totalPages) {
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
        for (i = 0; i < slotCount; i++) {
            // Pages without a view are skipped.
            if (i != -1 && pageViews[i] != null) {
                Common.recycleAndClear(pageViews[i]);
            }
        }
    }

    static void hideSearchHits(Player player) {
        player.showSearchHits = false;
    }

    static void postPageUpdate(Player player, int page) {
        // The update runs later on delayHandler's thread rather than on the caller's.
        delayHandler.post(new PageUpdateRunnable(player, page));
    }

    final void computeBaseScale(){
    	// A screenHeight of 0 means the screen has not been measured yet.
    	if (screenHeight==0) updateDisplayOrientation();
        // screenHeight takes the screen height of the current orientation, and centerY is half
        // of it.
        screenHeight=screenHeights[orientationIndex];
        centerY=screenHeight/2.0f;
        // image pixels per page unit, from the image of page 1; once per edition
        if (baseScale==0) {
            int[] dims=getPageDimensions();
            baseScale=dims[0]>0?(float)dims[0]/pageWidth:1.0f;
        }
    }

    final void updateDisplayOrientation() {
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
        case Surface.ROTATION_0:
        case Surface.ROTATION_180:
            orientationIndex = 1;
            break;
        default:
            orientationIndex = 0;
            break;
        }
        // Each index holds the screen height for its orientation; the other orientation's height
        // is the current width. Example: 1080 × 1920 at ROTATION_0 gives screenHeights[1] = 1920
        // and screenHeights[0] = 1080.
        screenHeights[orientationIndex] = getWindowManager().getDefaultDisplay().getHeight();
        screenHeights[orientationIndex==0?1:0] = getWindowManager().getDefaultDisplay().getWidth();
        // The orientation with the shorter height gets landscapeNofP as its page step and the
        // other gets portraitNofP.
        if (screenHeights[0] < screenHeights[1]) {
            isLandscape[0] = true;
            isLandscape[1] = false;
            pageSteps[0]=landscapeNofP;
            pageSteps[1]=portraitNofP;
        } else {
            isLandscape[0] = false;
            isLandscape[1] = true;
            pageSteps[0]=portraitNofP;
            pageSteps[1]=landscapeNofP;
        }
        // The page steps and screen sizes are updated before relayout and zoom limits are
        // recomputed.
        relayoutPages();
        updateMaxZoomFactor();
    }

    @SuppressLint("InlinedApi")
	private void updateMaxZoomFactor() {
   		// maxZoomFactor depends on screen size class. The two tables differ only for XLARGE (4 vs 3),
   		// and unlisted sizes get 3.
   		if(isLandscape[orientationIndex]){
    		switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
    			case Configuration.SCREENLAYOUT_SIZE_SMALL:
    				maxZoomFactor = 6.00f;
    				break;
    			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
    				maxZoomFactor = 5.00f;
    				break;
    			case Configuration.SCREENLAYOUT_SIZE_LARGE:
    				maxZoomFactor = 4.00f;
    				break;
    			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
    				maxZoomFactor = 4.00f;
    				break;
    			default:
    				maxZoomFactor = 3.00f;
    		}
    	}
    	else{
    		switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
    			case Configuration.SCREENLAYOUT_SIZE_SMALL:
    				maxZoomFactor = 6.00f;
    				break;
    			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
    				maxZoomFactor = 5.00f;
    				break;
    			case Configuration.SCREENLAYOUT_SIZE_LARGE:
    				maxZoomFactor = 4.00f;
    				break;
    			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
    				maxZoomFactor = 3.00f;
    				break;
    			default:
    				maxZoomFactor = 3.00f;
    		}
    	}
        Log.i(LOG_ID,"MaxZoomFactorTotal="+maxZoomFactor);
	}

	// highlights the current search hits on the displayed page image
	static void paintCurrentSearchResults(Player player) {
		if (player.searchHits != null && player.searchHits.length != 0) {
			Log.d(LOG_ID, "paintCurrentSearchResults.start");
			// Assumes the displayed page view holds a BitmapDrawable; any other drawable fails the
			// cast.
			Bitmap source = ((BitmapDrawable) player.pageViews[pageFlipper.getDisplayedChild()].getDrawable()).getBitmap();
			// Canvas needs a mutable bitmap, so the marks go on a copy and the displayed source
			// stays unmarked. If the copy fails (null), nothing is drawn.
			Bitmap marked = source.copy(source.getConfig(), true);
			if (marked != null) {
				Canvas canvas = new Canvas(marked);
				Paint paint = new Paint();
				// The 0x66 alpha byte makes the fill translucent, so the page under a hit stays
				// visible.
				paint.setColor(0x66FFFF00);
				RectF hitRect = new RectF();
				// Hits are in single-page coordinates. Adding pageWidth times the position within
				// the spread shifts them onto the right half of a two-page image. Example:
				// pageWidth 800, two pages per spread, searchResultPage 5 gives offsetX 800.
				// Dividing by pageSampleSizes then maps them to bitmap pixels.
				float offsetX = pageWidth * (player.searchResultPage % player.pagesPerSpread(player.searchResultPage));
				int scaleIndex = player.pagesPerSpread(player.searchResultPage) - 1;
				for (int i = 0; i < player.searchHits.length; i++) {
					hitRect.left = (player.searchHits[i].left + offsetX) / pageSampleSizes[scaleIndex];
					hitRect.right = (player.searchHits[i].right + offsetX) / pageSampleSizes[scaleIndex];
					hitRect.top = player.searchHits[i].top / pageSampleSizes[scaleIndex];
					hitRect.bottom = player.searchHits[i].bottom / pageSampleSizes[scaleIndex];
					canvas.drawRect(hitRect, paint);
				}
				Common.setBitmapRecycled(player.pageViews[pageFlipper.getDisplayedChild()], marked);
				Log.d(LOG_ID, "paintCurrentSearchResults.end");
				return;
			}
		}
	}
	
	private void updateSideButtons() {
		if(screenDiagonal < 6.51){
			// Upright rotations hide both icons and sideways rotations show them. Other rotation
			// values change nothing.
			switch(getWindowManager().getDefaultDisplay().getRotation()){
				case Surface.ROTATION_0:
				case Surface.ROTATION_180:
					bottomIcon.setVisibility(View.GONE);
					centerImage.setVisibility(View.GONE);
					break;
				case Surface.ROTATION_270:
				case Surface.ROTATION_90:
					bottomIcon.setVisibility(View.VISIBLE);
					centerImage.setVisibility(View.VISIBLE);
					break;
			}
			// The bar is relaid out only when hideToolbar is off.
			if(!hideToolbar) bottomBar.requestLayout();
		}
	}

	final void playClickSound(){
		// A negative volume makes the platform play the click at its default volume.
		audioManager.playSoundEffect(android.media.AudioManager.FX_KEY_CLICK, -1f);
	}
	
	final void startDownload(){
		// A running download is not restarted. The existing dialog is shown again, with its hide
		// button enabled.
		if(downloading){
			progressDialog.show();
			progressDialog.show();
			progressDialog.getButton(ProgressDialog.BUTTON_NEUTRAL).setEnabled(true);
		}
		else{
			logDownloadRequest(1);
	    	Log.d(LOG_ID, "Download request started");
			
			downloadButton.setEnabled(false);
			progressDialog = null;
	        this.downloadThread = null;
	        progressDialog = new ProgressDialog(this);
	        progressDialog.setMessage(getLocalizedString(R.string.download_message_start));
	        if(editionCount==1){//application
	        	progressDialog.setTitle(getLocalizedString(R.string.download_title)+ " " + getLocalizedString(R.string.app_name));
	        	progressDialog.setIcon(getAppIconDrawable());
	        } else {//catalog
				progressDialog.setTitle(getLocalizedString(R.string.download_title)+" "+productName);
				String icon = DeviceMemory.downloadResource("null", catalogueId, 0, "thumb", editionVersion, false, new DownloadQueue());
				if(icon!=null)
					progressDialog.setIcon(BitmapDrawable.createFromPath(icon));
				else
					progressDialog.setIcon(getAppIconDrawable());
	        }
	        progressDialog.setMessage(getLocalizedString(R.string.download_message_start));
	        progressDialog.getWindow().setGravity(Gravity.CENTER);
	        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setProgress(0);
			// total number of progress steps over all download phases
			int progressSteps=	totalPages+2+
								(renderMode==1 ? totalPages:0)+
								(renderMode==2 ? totalPages:0)+1+1+
								countVisibleImages()+
								1+1+0+0+2;
			progressDialog.setMax(progressSteps);
			progressDialog.setProgress(0);
			// The dialog can only be closed through its cancel and hide buttons.
			progressDialog.setCancelable(false);
			progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getLocalizedString(R.string.cancel), new CancelClickListener(this));
			progressDialog.setButton(ProgressDialog.BUTTON_NEUTRAL, getLocalizedString(R.string.hide), new HideClickListener(this));
			progressDialog.setOnShowListener(new ShowDialogListener(this));
			progressDialog.show();
			// The flags and counters are reset before start(). Thread.start makes these writes
			// visible to the new thread.
			downloading=true;
			downloadedCount=0;
			downloadCancelled=false;
			downloadQueue.count=0;
			downloadStartTime=SystemClock.uptimeMillis();
			progressValue=0;
			progressBar.setProgress(0);
			progressBar.setVisibility(View.VISIBLE);
			downloadThread = new Thread(new DownloadRunnable(this),"***downloadPublication");
	
		    downloadThread.setPriority(Thread.NORM_PRIORITY); 
			downloadRunning=true;
			downloadThread.start();
			Thread experienceThread = new Thread(new UserExperienceRunnable(this));
			experienceThread.setName("***UserExpirience");
			experienceThread.setPriority(Thread.MIN_PRIORITY);
			experienceThread.start();
		}

	}
	
	final void releaseAllPanels()
	{
		// Every view array must hold at least slotCount entries.
		for (int i=0; i<slotCount; i++){
			releaseView(bottomLayers[i]);
			releaseView(centralLayers[i]);
			releaseView(topLayers[i]);
		}
	}



	static void prepareLayout()
	{
		// The screen matrix translation becomes the page margins, truncated to whole pixels.
		pageLayoutParams.leftMargin = (int)Common.getMatrixValue(screenMatrix, Matrix.MTRANS_X);
		pageLayoutParams.topMargin = (int)Common.getMatrixValue(screenMatrix, Matrix.MTRANS_Y);
	}
	
	final void releaseResources() 
	{
		linkResolver.cancel();
		interactiveLayer.clear();
		animationHolder.reset();
		overlayStore.stop();
		hotspotStore.clear();
		elementStore.stop();
	}


	final boolean isLastPage(){
		// Returns true when one step forward would pass totalPages, so the current page is already
		// at the end. With forceRedraw it is true when pageIndex has no next anchor (-1).
		if(!forceRedraw) return currentPage + pageSteps[orientationIndex] > totalPages;
		return pageIndex.nextPage(currentPage)==-1;
	}
	
		final int getNextPage(){
			int nextPage=0;
			if(!forceRedraw)
			{
				// Page 1 always moves to page 2, whatever the step.
				if(currentPage==1) nextPage=2;
				else
				{
					// Stay on currentPage only when it is at the end and totalPages divides evenly
					// by the step. Otherwise step forward past skipped pages, but never beyond
					// totalPages. Example: step 2, currentPage 4, totalPages 10, page 6 skipped
					// gives 8.
					if(!(!isLastPage()||(totalPages%pageSteps[orientationIndex]!=0))) 
						nextPage=currentPage;
					else
						for(nextPage=currentPage+pageSteps[orientationIndex]; nextPage<totalPages&&pageIndex.isSkipped(nextPage); nextPage+=pageSteps[orientationIndex]);
				}
			}
			else
				nextPage=pageIndex.nextPage(currentPage);
			return nextPage;
		}

		final int getPreviousPage()
		{
			int previousPage=1;
			if(!forceRedraw)
			{
				// Page 2 always moves back to page 1. Otherwise step back past skipped pages. The
				// clamp to 1 applies only inside the loop.
				if(currentPage==2) 
					previousPage=1;
				else
				{
					// Example: step 2, currentPage 5 gives 3. If page 3 is skipped, t becomes 1
					// and the loop stops because t is no longer above 1.
					previousPage=currentPage-pageSteps[orientationIndex];
					while(previousPage>1&&pageIndex.isSkipped(previousPage)){
						previousPage-=pageSteps[orientationIndex];
						if(previousPage<=0) previousPage=1;
					}
				}
			}
			else
				previousPage=pageIndex.previousPage(currentPage);
			return previousPage;
		}
	  
		private static double pointerDistance(MotionEvent event) {
			// Needs at least two pointers; getX(1) throws otherwise. Example: offsets 3 and 4 give
			// distance 5.
			double x = event.getX(0) - event.getX(1);
			double y = event.getY(0) - event.getY(1);
			return Math.sqrt(x * x + y * y);
		}

	/**
	 * Returns 1 when the slot still existed, even if decoding gave null. Returns -1 when cancelled
	 * or the slot is gone, and 0 when an Error such as OutOfMemoryError was caught.
	 */
	final int decodePageImage(int elementIndex, int pageId, int state, String fileName, BitmapFactory.Options imgOptions, int step, boolean obfuscated){
		try {
			if (!cancelled && interactiveLayer.hasElement(elementIndex))
			{
				// check if page was resized
				int variantIndex = interactiveLayer.elements[elementIndex].getState();
				Bitmap pageBitmap;
				// imgOptions must already hold outWidth/outHeight from an earlier decode. Those
				// are compared with the variant size; on a mismatch the decoded image is scaled to
				// the variant's exact width and height.
				if (hasSizeChanged(imgOptions.outWidth, pageData.pages[pageId].variants[variantIndex].width, imgOptions.outHeight, pageData.pages[pageId].variants[variantIndex].height))
				{
					// real resizing
					Bitmap decoded;
					if(!obfuscated)
						decoded = BitmapFactory.decodeFile(fileName, imgOptions);
					else
						decoded = BitmapFactory.decodeStream(fileAccess.open(fileName), null, imgOptions);
					if (decoded != null) pageBitmap = Bitmap.createScaledBitmap(
						decoded, 
						pageData.pages[pageId].variants[variantIndex].width,
						pageData.pages[pageId].variants[variantIndex].height,
						true);
					else pageBitmap = null;
				}
				else
				{
					if(!obfuscated )
						pageBitmap = BitmapFactory.decodeFile(fileName, imgOptions);
					else
						pageBitmap = BitmapFactory.decodeStream(fileAccess.open(fileName), null, imgOptions);
						
				}
				if (pageBitmap != null){
					// Checked again because decoding takes time, and the load may be cancelled or
					// the slot dropped meanwhile. The bitmap is handed to delayHandler's thread
					// only after the slot state is set to 2.
					if (!cancelled && interactiveLayer.hasElement(elementIndex))
					{
						interactiveLayer.elements[elementIndex].state=2;
						delayHandler.post(new BitmapPostRunnable(this, pageId, elementIndex, pageBitmap));
					}
				}
				return 1;
			}
			return -1;
		} catch (Error e) {
			// Catching Error covers out-of-memory during decode. Collection is requested and the
			// failure is logged with free memory.
			System.gc();
			Log.e(LOG_ID,"loadPictureAsync#"+state+".error: ("+step+")"+(getFreeMemoryLabel()));
		}
		
		return 0;
	}

	// scales the bitmap down so that neither side exceeds maxTextureSize
	static Bitmap downscaleBitmap(Player player, Bitmap bitmap) {
		// Example: maxTextureSize 2048 and a 4096x3000 bitmap give factor 2.0 and a 2048x1500
		// result. Bitmaps within the limit are returned unchanged, and the input bitmap is never
		// recycled here.
		if (player.maxTextureSize < bitmap.getHeight() || player.maxTextureSize < bitmap.getWidth()) {
			float max = Math.max((float) bitmap.getWidth() / player.maxTextureSize, (float) bitmap.getHeight() / player.maxTextureSize);
			Bitmap scaled = Bitmap.createBitmap((int) (bitmap.getWidth() / max), (int) (bitmap.getHeight() / max),
					bitmap.getConfig());
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setDither(true);
			Canvas canvas = new Canvas(scaled);
			// Scaling the canvas lets the full-size bitmap, drawn at the origin, fill the smaller
			// target with filtering.
			canvas.scale(1.0f / max, 1.0f / max, 0.0f, 0.0f);
			canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
			bitmap = scaled;
		}
		return bitmap;
	}

	private PageDocument loadGalleryXml(int id, String xmlFile, boolean tryCache)
			throws MalformedURLException, ParserConfigurationException 
			{
		// fetch gallery xml file if neccessary
		File file = new File(
				Environment.getExternalStorageDirectory()+"/com.quavaren.player.exploresloveniacatalogues/"+catalogueId+"/PhotoGallery");
		if ((!file.isDirectory())) file.mkdirs();
		// Each gallery is cached per catalogue in a file named by the md5 of the id plus ".dump".
		String lxmlFile = file + "/"+ Common.md5Hex(String.valueOf(id)+".dump");
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// keep external entities of downloaded files from being resolved
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// the platform parser does not offer these features
		}
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = null;
		boolean docLoaded = false;
		if(tryCache)
			if((new File(lxmlFile)).exists()){
				try{
					doc=db.parse(new File(lxmlFile));
					docLoaded = true;
				} catch (Exception e){
					String msg="getAndParseGalleryXML.parse: (id="+id+" step="+16+") " + e.getMessage();
					Log.e(LOG_ID, msg);
					saveLastError(msg);
				}
			}
		if(allowDownload && !docLoaded)
		{
			URL url = new URL(galleryDataPath+xmlFile);
			try (InputStream input = url.openStream();
					DataOutputStream output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(lxmlFile), 8192))) {
				byte data[] = new byte[1024];
				int count;
				
				while ((count = input.read(data)) != -1)
				{
					output.write(data, 0, count);
				}
				input.close();
				output.close();
			} catch (Exception e) {
				String msg="getAndParseGalleryXML.download: (id="+id+" step="+20+") " + e.getMessage();
				Log.e(LOG_ID, msg);
				saveLastError(msg);
				// allowDownload is static, so one failed download makes all later loads in this
				// process skip the network.
				allowDownload=false;
			}
		}
		
		PageDocument result = new PageDocument(pageData);
		int step=30;
		try {
			if(!docLoaded)
				doc = db.parse(new File(lxmlFile));
			doc.getDocumentElement().normalize();
			step=35;
			NodeList nodes = doc.getElementsByTagName("settings");
			String rootPath = null;
			for (int i=0; i<nodes.getLength(); ++i)
			{
				NodeList childNodes =nodes.item(i).getChildNodes();
				for (int j=0; j<childNodes.getLength(); ++j)
				{
					Node childNode = childNodes.item(j);
					if(childNode.getNodeType()==Node.ELEMENT_NODE){
						if(childNode.getNodeName().equals("rootpath"))
							rootPath = childNode.getTextContent(); 
						else if(childNode.getNodeName().equals("width"))
							result.width = Integer.parseInt(childNode.getTextContent());
						else if(childNode.getNodeName().equals("height"))
							result.height = Integer.parseInt(childNode.getTextContent());
						else if(childNode.getNodeName().equals("time"))
							result.interval = Float.parseFloat(childNode.getTextContent());
						else if(childNode.getNodeName().equals("bgcolor"))
						{
							// "none" and "transparent" map to opaque black. Any other text goes
							// through Integer.decode, which accepts 0x, # and decimal forms;
							// anything else throws and the whole result becomes null.
							if (childNode.getTextContent().equals("none")||childNode.getTextContent().equals("transparent")) result.backgroundColor = 0xff000000;
							else result.backgroundColor = Integer.decode(childNode.getTextContent());
						}
						else if(childNode.getNodeName().equals("showthumbs"))
							result.showThumbs = childNode.getTextContent().equals("true");
						else if(childNode.getNodeName().equals("shownavigationbar"))
							result.showNavBar = childNode.getTextContent().equals("true");
						else if(childNode.getNodeName().equals("showfullscreenbutton"))
							result.showFullscreenButton = childNode.getTextContent().equals("true");
						else if(childNode.getNodeName().equals("showdesctext"))
							result.showDescText = childNode.getTextContent().equals("true");
						else if(childNode.getNodeName().equals("albumtitle"))
							result.albumTitle = childNode.getTextContent();
						else if(childNode.getNodeName().equals("albumdesc"))
							result.albumDesc = childNode.getTextContent();
						else if(childNode.getNodeName().equals("template"))
							result.template = childNode.getTextContent();
						else if(childNode.getNodeName().equals("viewmode"))
						{
							// Any viewmode text other than "mask" becomes 2, and any
							// thumbdimension other than small or medium becomes 3.
							if (childNode.getTextContent().equals("mask")) result.viewMode = 1;
							else result.viewMode = 2;
						}
						else if(childNode.getNodeName().equals("thumbdimension"))
						{
							if (childNode.getTextContent().equals("small")) result.thumbDimension = 1;
							else if (childNode.getTextContent().equals("medium")) result.thumbDimension = 2;
							else result.thumbDimension = 3;
						}
						else if(childNode.getNodeName().equals("transitioneffect"))
							result.transitionEffect = 1 ;
						else if(childNode.getNodeName().equals("swipeenabled"))
							result.swipeEnabled = childNode.getTextContent().equals("true");
					}
				}
			}
			// Without a rootpath element, image paths are resolved against galleryDataPath.
			if(rootPath==null) rootPath = galleryDataPath;
			if (result.transitionEffect == 0) result.transitionEffect = 1;
			nodes = doc.getElementsByTagName("image");
			// A gallery without image elements yields null instead of an empty result.
			if((nodes==null)||(nodes.getLength()==0))
				return null;
			result.allocate(nodes.getLength());
			step=400000;
			for (int i=0; i<nodes.getLength(); ++i)
			{
				// Step values locate parse failures in the log. Example: for the third image (i=2)
				// the step is 403000, and its fourth child node (j=3) gives 402004.
				step=400000 + (i + 1) * 1000;
				Node item = nodes.item(i);
				result.entries[i] = new GalleryImage(pageData);
				// Every image needs an id attribute. A missing or non-numeric id throws, and the
				// whole gallery becomes null.
				result.entries[i].id = Integer.parseInt(item.getAttributes().getNamedItem("id").getNodeValue());
				NodeList childNodes =item.getChildNodes();
				for (int j=0; j<childNodes.getLength(); ++j)
				{
					step=400000 + i*1000+j+1;
					Node childNode = childNodes.item(j);
					if(childNode.getNodeType()==Node.ELEMENT_NODE){
						if(childNode.getNodeName().equals("bigimg"))
							result.entries[i].bigImage = rootPath + childNode.getTextContent();
						else if(childNode.getNodeName().equals("img"))
							result.entries[i].image = rootPath + childNode.getTextContent();
						else if(childNode.getNodeName().equals("thumb"))
							result.entries[i].thumb = rootPath + childNode.getTextContent();
						else if(childNode.getNodeName().equals("title"))
							result.entries[i].title = childNode.getTextContent();
						else if(childNode.getNodeName().equals("description"))
							result.entries[i].description= childNode.getTextContent();
						else if(childNode.getNodeName().equals("link")&& !childNode.getTextContent().equals("")){
							result.entries[i].link= childNode.getTextContent();
							result.hasLinks = true;
						}
						else if(childNode.getNodeName().equals("mediaid")&& !childNode.getTextContent().equals(""))
							result.entries[i].mediaId= Integer.parseInt(childNode.getTextContent());
					}
				}
			}
		} catch (Exception e) {
			String msg="getAndParseGalleryXML.process: (id:"+id+" "+step+") " + e.getMessage();
			Log.e(LOG_ID, msg);
			saveLastError(msg);
			result=null;
		}
		return result;
	}

	public static Catalogue createLinkStyle(int actionType) {
		Catalogue result = new Catalogue();
		// Types 1 to 4 share sizes 25 and 76, and every other type gets 76 and 127. All types get
		// thickness 5 and margin 5.
		switch (actionType){
		case 1:
			result.style.primaryColor = 0x9900;
			result.style.primaryAlpha = 25;
			result.style.secondaryColor = 0x9900;
			result.style.secondaryAlpha = 76;
			break;
		case 2:
			result.style.primaryColor = 0x66CC;
			result.style.primaryAlpha = 25;
			result.style.secondaryColor = 0x66CC;
			result.style.secondaryAlpha = 76;
			break;
		case 3:
			result.style.primaryColor = 0x66CC;
			result.style.primaryAlpha = 25;
			result.style.secondaryColor = 0x66CC;
			result.style.secondaryAlpha = 76;
			break;
		case 4:
			result.style.primaryColor = 0x9900;
			result.style.primaryAlpha = 25;
			result.style.secondaryColor = 0x9900;
			result.style.secondaryAlpha = 76;
			break;
		default:
			result.style.primaryColor = 0xFF9900;
			result.style.primaryAlpha = 76;
			result.style.secondaryColor = 0xFF9900;
			result.style.secondaryAlpha = 127;
			break;
		}
		result.style.thickness = 5;
		result.margin = 5;
		
		return result;
	}
	
	public static String buildRequestUrl(final String baseUrl, final String request, final String projectName, final String editionName)
	{
		// Only & separators are added, so request must already carry the query start. Example:
		// "B/", "r?a=1", "v", "p" give "B/requests/r?a=1&vn=v&vpn=p". Arguments are not escaped,
		// and a null baseUrl becomes "null".
		return new StringBuilder(String.valueOf(baseUrl))
			.append("requests/")
			.append(request)
			.append("&vn=").append(projectName)
			.append("&vpn=").append(editionName)
			.toString();
	}
	
	private void animatePageTransition(int oldPageIndex, int oldSlot, float direction)
	{
		int newPageIndex = (direction == -1) ? pageIndex.getDownPage(oldPageIndex)
											 : pageIndex.getUpPage(oldPageIndex);
		// If either page has kind 2, a cross-fade is used instead of the slide.
		if ((pageIndex.getPageType(oldPageIndex) != 2) && (pageIndex.getPageType(newPageIndex) != 2))
		{
			if (direction == -1) pageFlipper.setInAnimation(animInForward);
			else pageFlipper.setInAnimation(animInBackward);
			
			Rect displayed = getDisplayedRect(pageViews[oldSlot]);
			float origin = (displayed.top - Common.getMatrixValue(baseMatrix, Matrix.MTRANS_Y)) / screenHeight;

			Animation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,

				Animation.RELATIVE_TO_SELF, origin,
				Animation.RELATIVE_TO_SELF, direction

			);
			float clampedOrigin = ((origin > 1)) ? 1f : origin;
			anim.setInterpolator(decelerateInterpolator);
			// The slide gets shorter the further the page already sits from the top. Example:
			// origin 0.4 gives 300 ms, and an origin above 1 gives 0 ms.
			anim.setDuration((int) (500.0f * (1.0f - clampedOrigin)));
			pageFlipper.setOutAnimation(anim);
		}
		else {
			pageFlipper.setInAnimation(animInFade);
			pageFlipper.setOutAnimation(animOutFade);
		}
	}
	/** 
	 * Shows or hides one of the panels of a page.
	 * @param slot int index of the slot
	 * @param panelType PICTURE_RECT, DESCRIPTION_RECT or BUTTONS_RECT
	 * @param visible_ boolean
	 */
	private void setPanelVisibility(int slot, int panelType, boolean visible_) {
		int visibility_ = visible_ ? View.VISIBLE : View.GONE;
		switch (panelType){
		case PICTURE_RECT:
			bottomLayers[slot].setVisibility(visibility_);
			break;
		case DESCRIPTION_RECT:
			centralLayers[slot].setVisibility(visibility_);
			break;
		case BUTTONS_RECT:
			topLayers[slot].setVisibility(visibility_);
			break;
		}
	}
	
	@SuppressWarnings("rawtypes")
	void activateLinks(int slot, List links)
	{
		// While pageNavigator is busy, the request is dropped rather than queued.
		if (!pageNavigator.isBusy())
		{
			Thread activateThread = new Thread(
				new ActivateLinksRunnable(this, slot, links), "***activateLinks"
			);
			activateThread.setPriority(Thread.MIN_PRIORITY);
			activateThread.start();
		}
	}

	public static void setElementPaused(int elementId, boolean paused){
		// A page that is not in the cache is ignored.
		int i=interactiveLayer.indexOf(elementId);
		if(i!=-1)
			interactiveLayer.elements[i].setPaused(paused);
	}

	/**
	 * Needs at least two pointers. The result is the average of pointers 0 and 1: (100,200) and
	 * (300,400) give (200,300).
	 */
	private static void midpoint(PointF point, MotionEvent event)
	{
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
	
	/**
	 * @return true if the image is on the page and has been requested
	 */
	public static boolean isImageRequested(int page, int imageId)
	{
		// page is 1-based: page 1 is pages[0]. indexOfImage gives -1 when the image is not on
		// the page.
		int pageIdx = page - 1;
		int imageIndex = pageData.pages[pageIdx].indexOfImage(imageId);
		if (imageIndex != -1)
		{
			return pageData.pages[pageIdx].images[imageIndex].requested; 
		}
		else
			return false;
	}
	
	/**
	 * Marks an image as requested and loads its element's image if the element is on display.
	 * @param page
	 * @param imageId
	 * @param order
	 * @return true if the element was found among the displayed elements
	 */
	static public boolean requestImage(int page, int imageId, final String order)
	{
		int pageIdx = page - 1;
		int imageIndex = pageData.pages[pageIdx].indexOfImage(imageId);
		
		if (imageIndex != -1)
		{
			// The page is marked requested even when it is not on display, so isImageRequested reports
			// it as ready later.
			pageData.pages[pageIdx].images[imageIndex].requested = true;				
			
			// see if the requested page exists in the current display cache
			final int elementIndex = interactiveLayer.indexOf(imageId);
								
			if (elementIndex != -1)
			{				
				// The displayed child is taken now, so a posted load uses the child shown at call
				// time, not at run time.
				final int viewChild = pageFlipper.getDisplayedChild();
				
				if (isMainThread()) 
				{
					attachElementView(elementIndex, viewChild, order);
				} 
				else 
				{	
					uiHandler.post(new PageLoadRunnable(elementIndex, viewChild, order));
				}
				
				// True means the load was started or posted, not that the image is loaded.
				return true;
			}
		}
		
		// the page is not part of the edition or not on display
		return false;
	}

	/**
	 * Builds and starts the animator set for one step of an element animation.
	 */
	static public void playAnimation(PageLoader step, int stepNumber, final int page, int targetAngle, int dir)
	{
		if (!animationsStopped && !destroyed)
		{		
	        AnimatedPage animPage = interactiveLayer.elements[step.elementIndex];

			float scale = Common.getMatrixValue(screenMatrix, Matrix.MSCALE_X) * baseScale;
			// scale of the current zoom relative to the page's base size
			scale /= pageSampleSizes[page - 1];		
				
			AnimatorSet animationSet = new AnimatorSet();
	        animationSet.setStartDelay(step.startDelay);
	        
	        List<Animator> animators = new ArrayList<Animator>();

	        BaseInterpolator interpolator;
	        
	        switch (step.interpolatorType)
	        {
	        case 5:
	        	interpolator = new OvershootInterpolator();
	        	break;
	        case 4:
	        	interpolator = new AccelerateDecelerateInterpolator();
	        	break;
	        case 3:
	        	interpolator = new AccelerateInterpolator();
	        	break;
	        case 2:
	        	interpolator = new DecelerateInterpolator();
	        	break;
	        case 1: 
	        	interpolator = new LinearInterpolator();
	        	break;
	        // Unknown interpolator codes fall back to overshoot, the same as code 5.
	        default:
	        	interpolator = new OvershootInterpolator();
	        }
	            	
	        // The stop flags can change while the step is built, so they are checked again before
	        // anything is registered on the element.
	        if (destroyed || animationsStopped)
	        	return;
	        
	        // page is the element's page for this reload.
	        if (step.reloadsPage)
	        	requestImage(page, step.imageId, "top");
	        	
	        if (step.trigger != null)
	        {
	        	interactiveLayer.elements[step.elementIndex].setTrigger(step.trigger);
	        }
	        
	        if (destroyed || animationsStopped)
	        	return;
	        
	        // Move animation
        	if (step.startX != step.endX || step.startY != step.endY)
        	{
        		float startX = (step.startX - step.startOffsetX - interactiveLayer.elements[step.elementIndex].getOffsetX()) * scale;
        		float endX =  (step.endX - step.endOffsetX  - interactiveLayer.elements[step.elementIndex].getOffsetX()) * scale;	
        		float startY = (step.startY - step.startOffsetY - interactiveLayer.elements[step.elementIndex].getOffsetY()) * scale;
        		float endY =  (step.endY - step.endOffsetY  - interactiveLayer.elements[step.elementIndex].getOffsetY()) * scale;
        				
            	AnimatorSet posAnimator = new AnimatorSet();
            	posAnimator.setDuration(step.duration);
        		Animator moveXAnim = ObjectAnimator.ofFloat(animPage, "translationX", new float[] {  startX,  endX  });
        		moveXAnim.setDuration(step.duration);
        		moveXAnim.setInterpolator(interpolator);
        		
        		Animator moveYAnim = ObjectAnimator.ofFloat(animPage, "translationY", new float[] {  startY, endY  });
        		moveYAnim.setDuration(step.duration);
        		moveYAnim.setInterpolator(interpolator);
        		
        		posAnimator.playTogether(moveXAnim, moveYAnim);
        		posAnimator.setInterpolator(interpolator);
        		animators.add(posAnimator);
        	}
	        
        	// Scale animation
        	if (step.startScale != step.endScale)
        	{
        		AnimatorSet scaleAnimator = new AnimatorSet();
        		scaleAnimator.setDuration(step.duration);
        		
        		// Scale is in percent: 150 becomes 1.5.
        		Animator scaleXAnim = ObjectAnimator.ofFloat(animPage, "scaleX", new float[] { ((float) step.startScale) / 100,  ((float) step.endScale) / 100 });	            			
        		scaleXAnim.setDuration(step.duration);
        		scaleXAnim.setInterpolator(interpolator);
        		
        		Animator scaleYAnim = ObjectAnimator.ofFloat(animPage, "scaleY", new float[] { ((float) step.startScale) / 100,  ((float) step.endScale) / 100 });	            			
        		scaleYAnim.setDuration(step.duration);
        		scaleYAnim.setInterpolator(interpolator);
        		
        		scaleAnimator.playTogether(scaleXAnim, scaleYAnim);
        		scaleAnimator.setInterpolator(interpolator);
        		animators.add(scaleAnimator);
        	}

        	// Fade animation            			
	        if (step.startAlpha != step.endAlpha)
	        {
	        	AnimatorSet alphaAnimator = new AnimatorSet();
	    		alphaAnimator.setDuration(step.duration);
	
	    		Animator fadeAnim;
	    		// Integer.MAX_VALUE as startAlpha means the step has no start alpha; the one-value
	    		// animator then starts from the view's current alpha. Alpha is in percent, so
	    		// endAlpha 40 becomes 0.4.
	    		if (step.startAlpha == Integer.MAX_VALUE)
	    			fadeAnim = ObjectAnimator.ofFloat(animPage, "alpha", new float[] {  ((float) step.endAlpha) / 100 });
	    		else
	    			fadeAnim = ObjectAnimator.ofFloat(animPage, "alpha", new float[] {  ((float) step.startAlpha) / 100,  ((float) step.endAlpha) / 100 });	    			
	    		fadeAnim.setDuration(step.duration);
	    		fadeAnim.setInterpolator(interpolator);
	
	    		alphaAnimator.play(fadeAnim);
	    		alphaAnimator.setInterpolator(interpolator);
	    		animators.add(alphaAnimator);
	        }
        	
        	// Rotation animation
        	if (step.startRotation != step.endRotation)
        	{
        		AnimatorSet rotateAnimator = new AnimatorSet();
        		rotateAnimator.setDuration(step.duration);
        		
        		Animator rotationAnim = ObjectAnimator.ofFloat(animPage, "rotation", new float[] {  step.startRotation, step.endRotation });	            			
        		rotationAnim.setDuration(step.duration);
        		rotationAnim.setInterpolator(interpolator);
        		
        		rotateAnimator.play(rotationAnim);
        		rotateAnimator.setInterpolator(interpolator);
        		animators.add(rotateAnimator);
        	}
        	
            if (step.frameCount > 0)
            {
            	// frameIndex -1 plays all frameCount frames; otherwise only a range is played.
            	if (step.frameIndex == -1) {
            		interactiveLayer.elements[step.elementIndex].playFrames(step.frameCount);
            	}
            	else
            		interactiveLayer.elements[step.elementIndex].playFrameRange(step.frameIndex, step.frameCount, step.frameOption);
            }
            
            if (step.autoSize) 
            {
            	AnimatorSet panAnimator = new AnimatorSet();
        		panAnimator.setDuration(step.duration);
        		
        		Animator contentPanX = ObjectAnimator.ofFloat(interactiveLayer.elements[step.elementIndex].getContentView(), "X", new float[] {  step.startPanX*scale, step.endPanX*scale });	            			
        		contentPanX.setDuration(step.duration);
        		contentPanX.setInterpolator(interpolator);
        		
        		Animator contentPanY = ObjectAnimator.ofFloat(interactiveLayer.elements[step.elementIndex].getContentView(), "Y", new float[] {  step.startPanY*scale, step.endPanY*scale });	            			
        		contentPanY.setDuration(step.duration);
        		contentPanY.setInterpolator(interpolator);
        		
        		// The frame view moves by the negated pan, opposite to the content view by the
        		// same amount.
        		Animator framePanX = ObjectAnimator.ofFloat(interactiveLayer.elements[step.elementIndex].getFrameView(), "X", new float[] { -step.startPanX*scale, -step.endPanX*scale });	            			
        		framePanX.setDuration(step.duration);
        		framePanX.setInterpolator(interpolator);
        		
        		Animator framePanY = ObjectAnimator.ofFloat(interactiveLayer.elements[step.elementIndex].getFrameView(), "Y", new float[] { -step.startPanY*scale, -step.endPanY*scale });	            			
        		framePanY.setDuration(step.duration);
        		framePanY.setInterpolator(interpolator);
        		
        		panAnimator.playTogether(contentPanX, contentPanY, framePanX, framePanY);
        		animators.add(panAnimator);
            }

        	// nothing else animates: hold the rotation for the step's duration
            if (animators.isEmpty() && step.holdsRotation && step.duration > 0)
            {
            	float toRotation = dir == -1 ? interactiveLayer.elements[step.elementIndex].getStartPosition(stepNumber).rotation : targetAngle;
	        
            	Animator rotateAnimation = ObjectAnimator.ofFloat(animPage, "rotation", new float[] {  toRotation, toRotation });
            	rotateAnimation.setDuration(step.duration);	
	            animators.add(rotateAnimation);
            } 
            else if (step.holdsRotation)
            {
            	animationSet.setStartDelay(animationSet.getStartDelay() + step.duration);
            }
            
            if (destroyed || animationsStopped)
	        	return;
            
            // dir -1 sets up numbered steps (stepNumber starts at 1); dir 1 and other values store
            // a single forward or backward animation.
            if (dir == -1)
            {
            	interactiveLayer.elements[step.elementIndex].prepareStep(stepNumber, step.label != null ? step.label.toString() : null);
            	
            	// An empty set still gets a zero rotation animator, so the stored set always has
            	// something to play.
            	if (!animators.isEmpty()) 
        		{
            		animationSet.playTogether(animators);	
            		animationSet.setDuration(step.duration);
            		interactiveLayer.elements[step.elementIndex].markAnimated();
	        	} 
	        	else 
	        	{      
		        	Animator emptyAnim = ObjectAnimator.ofFloat(animPage, "rotation", new float[] {  0, 0 });
		        	animationSet.play(emptyAnim);
	        	}	 
            	
            	interactiveLayer.elements[step.elementIndex].setStepAnimation(animationSet, step.stepCount);

	        	if (!animationsStopped && !destroyed && interactiveLayer.elements[step.elementIndex] != null)	  
	        	{
	        		// Only the first step sets the element's initial state.
	        		if (stepNumber == 1)
	        		{	        			        		
	        			interactiveLayer.elements[step.elementIndex].setInitialState(step.startX, step.endX, step.startY, step.endY, step.startScale, step.startAlpha, step.startRotation, step.motionX, step.motionY, step.startDelay, scale);
	        		}
	        	}
            }
            else
            {            
	        	if (!animators.isEmpty()) 
        		{
	        		animationSet.playTogether(animators);	
        			animationSet.setDuration(step.duration);
	        	} 		        	
        		else
	        	{	        
		        	Animator emptyAnim = ObjectAnimator.ofFloat(animPage, "rotation", new float[] {  0, 0 });
		        	animationSet.play(emptyAnim);
	        	}	 
        		
	        	if (dir == 1)
	        		interactiveLayer.elements[step.elementIndex].setForwardAnimation(animationSet);	        		        		
	        	else 
	        		interactiveLayer.elements[step.elementIndex].setBackwardAnimation(animationSet);	        		
	 
            }
		}		
	}
	
	/**
	 * The list must not be empty. All steps are applied to the element of the first step, and each
	 * step is copied so the archive entries stay unchanged.
	 */
	public static void runAnimationSequence(List<PageLoader> animationArchive, final int page, final String basePath)
	{		
		int size = animationArchive.size();
		
		int elementIndex = animationArchive.get(0).elementIndex;
		
		if (animationsStopped || !interactiveLayer.hasElement(elementIndex))
			return;
		
		int fullFrameCount = -1;

		// first step that plays frames without a frame index
		for (int i=0; i < size; i++)
		{
			if (animationArchive.get(i).frameCount > 0 && animationArchive.get(i).frameIndex == -1)
			{
				fullFrameCount = animationArchive.get(i).frameCount;
				break;
			}
		}		
		
		// Steps are cleared first, so the start and end states below are numbered from 1 again.
		interactiveLayer.elements[elementIndex].clearSteps();			
		
		interactiveLayer.elements[elementIndex].setBasePath(basePath);
		
		PageLoader step = null;
		
		for (int i=0; i < size; i++)
		{					
			step = animationArchive.get(i).copy();
						
			PagePosition endPosition = interactiveLayer.elements[elementIndex].getEndPosition(i);

            initStartX(step, endPosition.x);
            initStartY(step, endPosition.y);
			initStartAlpha(step, endPosition.alpha); 
			initStartScale(step, endPosition.zoom);
			initStartRotation(step, endPosition.rotation);
			initStartPan(step, endPosition.motionX, endPosition.motionY);

			initEndX(step, endPosition.x);
			initEndY(step, endPosition.y);
			initEndAlpha(step, endPosition.alpha);
			initEndScale(step, endPosition.zoom);
			initEndRotation(step, endPosition.rotation);
			applyEndPan(step, endPosition.motionX, endPosition.motionY);
			
			resetPageOffsets(step);
			
			if (animationsStopped || destroyed)
				return;
			
	        // For every step but the last, motion is kept only where the step really changes. A
	        // fixed position keeps it unless scale, rotation and position all match the previous
	        // end. A moving position keeps it only when scale or rotation differ by more than 10.
	        if (i != step.stepCount - 1)
	        {
	        	// keep the motion only where the step really moves, scales or rotates
	        	boolean keepsMotion = 
	        		step.startX == step.endX && step.startY == step.endY ? 
	        		(step.startScale == step.endScale && step.startRotation == step.endRotation && 
	        				step.startX == endPosition.x && step.startY == endPosition.y ? false : true) : 
	        					(Math.abs(step.startScale - step.endScale) > 10 || Math.abs(step.startRotation - step.endRotation) > 10 ? true : false) ;

	    		step.motionX = keepsMotion ? step.motionX : 0;
	    		step.motionY = keepsMotion ? step.motionY : 0;	     	
	        }
        	// Offsets only matter on an axis where the step moves; they are zeroed elsewhere so
        	// the stored states below are not shifted.
        	step.startOffsetX = step.startX != step.endX ? step.startOffsetX : 0;
    		step.endOffsetX = step.startX != step.endX ? step.endOffsetX : 0;
    		step.startOffsetY = step.startY != step.endY ? step.startOffsetY : 0;
    		step.endOffsetY = step.startY != step.endY ? step.endOffsetY : 0;	    		
	        	        
	        interactiveLayer.elements[elementIndex].addStartState(step.startX-step.startOffsetX, step.startY-step.startOffsetY, step.startAlpha, step.startScale, step.startRotation, step.startPanX, step.startPanY, (step.motionFlags != 0), step.motionX, step.motionY);
			interactiveLayer.elements[elementIndex].addEndState(step.endX-step.endOffsetX, step.endY-step.endOffsetY, step.endAlpha, step.endScale, step.endRotation, step.endPanX, step.endPanY, (step.motionFlags != 0), step.motionX, step.motionY);
	        
			if (!step.skipped)
			{
	        	playAnimation(step, i+1, page, 0, -1);
			}
        	else	
	        	interactiveLayer.elements[elementIndex].skipStep(i+1);
		}		
		
		if (interactiveLayer.elements[elementIndex].getId() == 89012 || interactiveLayer.elements[elementIndex].getId() == 87387
			|| interactiveLayer.elements[elementIndex].getId() == 87387)
		{
			int elementId = interactiveLayer.elements[elementIndex].getId();
			for (int i=0; i < size+1; i++)
			{					
				PagePosition position = interactiveLayer.elements[elementIndex].getStartPosition(i);
				Log.d("ANIM", elementId+"."+elementIndex+" START#"+i+" "+elementId+" x="+position.x+" y="+position.y
						+" a="+position.alpha+" z="+position.zoom+" r="+position.rotation+" mx="+position.motionX+" my="+position.motionY
						+" px="+position.panX+" py="+position.panY);
				position = interactiveLayer.elements[elementIndex].getEndPosition(i);
				Log.i("ANIM", elementId+"."+elementIndex+" **END#"+i+" "+elementId+" x="+position.x+" y="+position.y
						+" a="+position.alpha+" z="+position.zoom+" r="+position.rotation+" mx="+position.motionX+" my="+position.motionY
						+" px="+position.panX+" py="+position.panY);
			}
			Log.d("ANIM", elementId+" ******************************");
		}
		
		if (interactiveLayer.elements[elementIndex].getLoopStart() != -1)
		{
			
			int loopStep = interactiveLayer.elements[elementIndex].findLoopStep(fullFrameCount);
		
			// findLoopStep returns Integer.MAX_VALUE when no loop step exists. The loop takes the
			// steps after it, the step itself and a copy of the last step.
			if (loopStep != Integer.MAX_VALUE)
			{							
				List<PageLoader> rest = new ArrayList<PageLoader>();
				
				for (int i=loopStep+1; i < size; i++)
					rest.add(animationArchive.get(i));
				
				PageLoader zeroLoop = step.copy();
				PageLoader escapeLoop = animationArchive.get(loopStep).copy();
				
				Thread loopThread = new Thread(new LoopAnimationRunnable(escapeLoop,
						zeroLoop,
						elementIndex,
						loopStep, 
						page,
						rest), "***createLoopAnim#"+step.elementIndex);
				
				loopThread.setPriority(Thread.MIN_PRIORITY);
				loopThread.start();
			}		
		}		
	}
	
	/**
	 * Sleeps in 50 ms slices so a stop is noticed within one slice. The time rounds up past
	 * millis: 120 and 100 both sleep 150 ms.
	 */
	public static void sleepUnlessStopped(long millis) {
		long time = 0;
		while (!destroyed && !animationsStopped && time < millis + 1) {
			SystemClock.sleep(50);
			time += 50;
		}
	}	
    
    
	/**
	 * Drawable callbacks are cleared on the whole tree so drawables no longer refer to these
	 * views.
	 */
	private void releaseView(View view)
	{
		if (view instanceof ImageView && ((ImageView) view).getDrawable() != null)
			((ImageView) view).getDrawable().setCallback(null);
		
		if (view.getBackground() != null)
			view.getBackground().setCallback(null);
			    
		if (view instanceof ViewGroup)
		{
			for (int ii = 0; ii < ((ViewGroup) view).getChildCount(); ii++) 
				releaseView(((ViewGroup) view).getChildAt(ii));
			
		    // don't do this for gallery
			if (!(view instanceof Gallery))
			{
				((ViewGroup) view).removeAllViews();
			}
		}		
	}

	void goToPage(final int page, boolean forceReload, final int flipMode) 
	{	
		
		pendingPage = -1;
		
		// only flip if we're not on the same page or are enforcing a flip
		
		if (forceReload || currentPage != clampPage(page))
		{	
			loadingBar.setVisibility(View.VISIBLE);
						
			savePageState(currentPage, pageFlipper.getDisplayedChild());
						
			final int fromPage = currentPage;
			
			int toPage = clampPage(page);
									
			// cancelled and targetPage are set before any neighbour flip is delegated, so those
			// paths see them too.
			cancelled = true;
			
			targetPage = toPage;
			
			int direction = toPage - fromPage;
			
			// A one-page step forward is a down move when the target is a sub page. A step back is
			// an up move when the current page is a sub page; from a main page onto a sub page it is
			// a jump.
			if (direction == 1)
			{
				if (pageIndex.subPageIndex(toPage) == -1)
					
					goToNextPage(flipMode, forceReload);
				else
					
					goToDownPage(flipMode, forceReload);
				
				return;
					
			}
			else if (direction == -1 && (pageIndex.subPageIndex(fromPage) != -1 || pageIndex.subPageIndex(toPage) == -1))
			{
				if (pageIndex.subPageIndex(fromPage) == -1)

					goToPrevPage(flipMode, forceReload);
				else
					
					goToUpPage(flipMode, forceReload);
				
				return;
				
			}
			
			// Must run before currentPage changes, so the page being left is remembered.
			pageStateListener.onPageLeft(pageFlipper.getDisplayedChild(), currentPage);
			
			currentPage = toPage;
			
			// Only the sign of direction is kept. It is 1 when a forced reload stays on the same
			// page.
			direction = toPage < fromPage ? -1 : 1;
				
			final int viewChild = pageIndex.getSlot(toPage);			
			
			for (int i=0; i < slotCount; i++)
			{
				if (i != pageFlipper.getDisplayedChild())
					Common.recycleAndClear(pageViews[i]);

				// flip mode 182 leaves the page views as they are
				if (flipMode != 182)
					resetPageViews(i);
			}
			
			if (pageIndex.subPageIndex(toPage) != -1)	
			{				
				animatePageTransition(toPage, viewChild, direction < 0 ? 1.0F : -1.0F);
			}
			else 
			{
				if (direction > 0)
				{	
					pageFlipper.setInAnimation(slideInRightAnimation);
				} 
				else 
				{	
					pageFlipper.setInAnimation(slideInLeftAnimation);
				}
			}
		
			pageIndex.subPageIndex(toPage);
			
			new PageDecodeTask(this).execute(viewChild, toPage, 1, 0, 0, toPage, direction);
			
			// The in-animation is chosen above, so it applies to this switch.
			pageFlipper.setDisplayedChild(viewChild);
    
			lastFlipTime = SystemClock.uptimeMillis();

			
 			Thread flipThread = new Thread(new PageGotoRunnable(this, viewChild, toPage, direction), "***goToPage");
 			
 			flipThread.setPriority(Thread.MIN_PRIORITY);
 			flipThread.start();
 			
 			
 			fitPageToScreen(toPage);
 			
			applyImageMatrix(pageFlipper.getDisplayedChild());

			pageLabel.setText(formatPageLabel(toPage, totalPages));
			
			// The unclamped page is passed on.
			trackPageView(page, flipMode);

		}
	}
	
	/**
	 * Stores the size and speed of the last download for the current catalogue.
	 */
	static void storeDownloadStats(Player player, float sizeMb, float speedMbps)
	{
		// Values are keyed by catalogueId, for example "12.35 MB @ 3.10 Mbps". The decimal
		// separator follows the default locale.
		SharedPreferences preferences = player.getSharedPreferences("Download", MODE_PRIVATE);
		String key = Integer.toString(catalogueId);
		preferences.edit()
				.putString(key, String.format("%.2f", Float.valueOf(sizeMb)) + " MB @ "
						+ String.format("%.2f", Float.valueOf(speedMbps)) + " Mbps")
				.commit();
	}
	
	static void reportStatistics(Player player, int value)
	{
		player.statisticsReporter.reportPhotoView(value);
	}
	
	/**
	 * Opens the full screen photo gallery of an item on the given edition.
	 */
	static void openPhotoGallery(Player player, int itemIndex, int page)
	{
		player.prepareForOverlay();
		
		PhotoGalleryParceable parceable = new PhotoGalleryParceable();
		
		int pageIdx = page - 1;
		
		// The four arrays are index-aligned, one entry per photo.
		String[] imageUrls = new String[pageData.pages[pageIdx].photoGalleries[itemIndex].gallery.entries.length];
		String[] captions = new String[pageData.pages[pageIdx].photoGalleries[itemIndex].gallery.entries.length];
		String[] titles = new String[pageData.pages[pageIdx].photoGalleries[itemIndex].gallery.entries.length];
		int[] ids = new int[pageData.pages[pageIdx].photoGalleries[itemIndex].gallery.entries.length];
		
		int length = imageUrls.length;
		for (int i = 0; i < length; i++)
		{
			imageUrls[i] = pageData.pages[pageIdx].photoGalleries[itemIndex].gallery.entries[i].bigImage;
			captions[i] = pageData.pages[pageIdx].photoGalleries[itemIndex].gallery.entries[i].description;
			titles[i] = pageData.pages[pageIdx].photoGalleries[itemIndex].gallery.entries[i].title;
			ids[i] = pageData.pages[pageIdx].photoGalleries[itemIndex].gallery.entries[i].id;
		}
		
		parceable.setData(ids, imageUrls, captions, titles, player.totalPages, pageData.pages[pageIdx].photoGalleries[itemIndex].id);
		
		player.statisticsReporter.reportGallery(pageData.pages[pageIdx].photoGalleries[itemIndex].id);
		
		Intent intent = new Intent(player, PhotoGalleryFull.class);
		intent.putExtra("com.quavaren.player.PhotoGalleryElement", parceable);
		player.startActivityForResult(intent, 1);
		player.overridePendingTransition(info.slovenia.catalogues.R.anim.slide_in_bottom,
				info.slovenia.catalogues.R.anim.slide_out_top);
	}
	
	/**
	 * Stops the running track and, if requested, starts the given mp3 file.
	 * Asking again for the track that is playing only stops it.
	 * @return false if the file could not be played
	 */
	boolean playMp3(int trackId, int hotspot, String path, boolean start, boolean loop)
	{
		boolean result = true;
		
		if (audioPlayer == null)
		{
			audioPlayer = new AudioPlayer(this);
			audioPlayer.setOnPreparedListener(mediaPreparedListener);
			audioPlayer.setOnCompletionListener(completionListener);
			audioPlayer.setOnErrorListener(errorListener);
		}
		
		// A request for the track already playing only stops it: it acts as a toggle.
		if (audioPlayer.isPlaying())
		{
			audioPlayer.stop();
			
			int playingHotspot = audioPlayer.getHotspot();
			// -1 means the track is not tied to a hotspot.
			if (playingHotspot != -1)
				hotspotStore.elements[playingHotspot].setPlaying(false);
			
			if (audioPlayer.getTrackId() == trackId)
				return result;
		}
		
		if (start)
		{
			Log.d("eDitionPlayer.Player", "playMP3.path: " + path);
			try
			{
				// MediaPlayer needs a reset before a new data source can be set.
				audioPlayer.reset();
				audioPlayer.setDataSource(path);
				audioPlayer.setLooping(loop);
				audioPlayer.setTrackId(trackId);
				audioPlayer.setHotspot(hotspot);
				if (hotspot != -1)
					hotspotStore.elements[hotspot].setPlaying(true);
				audioPlayer.prepareAsync();
				return result;
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			// False is returned only when the player could not be set up; with start false the
			// call just stops playback.
			result = false;
		}
		
		return result;
	}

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
            if (currentPage != 1 && !isLastPage()) {
                pageLimit = pageSteps[orientationIndex] + pageOffset;
            } else {
                pageLimit = pageOffset + 1;
            }
            // Iterate backwards to respect the z-order of overlapping hotspots
            for (int index = pageNavigator.hotspots.size() - 1; index >= 0; index--) {
                if (((HotspotView) pageNavigator.hotspots.get(index)).containsPoint(x, y)) {
                    PageAction action = (PageAction) pageNavigator.elements.get(index);
                    // Skip hotspots whose target page is not ready yet
                    if (action.getActiveOnObjId() != -1) {
                        int slot = interactiveLayer.indexOf(action.getActiveOnObjId());
                        if (slot != -1 && (!interactiveLayer.elements[slot].isReady()
                                || interactiveLayer.elements[slot].getState() < 2)) {
                            continue;
                        }
                    }
                    // Only the topmost matching hotspot runs, and both paths below return true.
                    playClickSound();
                    int count = action.getItemCount();
                    // Both lists are emptied before the actions run. handleAction may fill
                    // pendingAnimatedIds, and those pages are recycled once all items have run.
                    pageQueue.clear();
                    pendingAnimatedIds.clear();
                    for (int i = 0; i < count; i++) {
                        String actionValue = action.getActionValue(i);
                        switch (action.getActionKind(i)) {
                            case 1: // overlay
                                ((HotspotView) pageNavigator.hotspots.get(index)).startAnimation(blinkAnim);
                                break;
                            default:
                                break;
                        }
                        pageNavigator.hotspots.get(index);
                        handleAction(action.getStatsId(), action.getActionKind(i), actionValue);
                    }
                    if (!pendingAnimatedIds.isEmpty()) {
                        for (Integer page : (List<Integer>) pendingAnimatedIds) {
                            releaseElement(page.intValue());
                        }
                        pendingAnimatedIds.clear();
                        return true;
                    }
                    return true;
                }
            }
            // Check the interactive elements shown on the active pages
            for (int page = pageOffset; page < pageLimit; page++) {
                if (pageData.pages[page].images != null) {
                    // Children are scanned from the top of the container down. The first visible
                    // AnimatedPage that holds this page and contains the point ends the search,
                    // whether it is interactive or not.
                    for (int child = bottomLayers[containerIndex].getChildCount() - 1; child >= 0; child--) {
                        if (bottomLayers[containerIndex].getChildAt(child).getVisibility() == View.VISIBLE
                                && bottomLayers[containerIndex].getChildAt(child) instanceof AnimatedPage) {
                            int slot = interactiveLayer.indexOf(bottomLayers[containerIndex].getChildAt(child).getId());
                            View childView = bottomLayers[containerIndex].getChildAt(child);
                            Rect rect = new Rect(childView.getLeft(), childView.getTop(), childView.getRight(),
                                    childView.getBottom());
                            if (interactiveLayer.elements[slot].hasPage(page + 1) && rect.contains((int) x, (int) y)) {
                                int elementIndex = interactiveLayer.elements[slot].getElementIndex();
                                if (pageData.pages[page].images[elementIndex].closeOnClick) {
                                    // An empty action only fades the view and deactivates it; any
                                    // other action hides the element through CacheManager.
                                    if (pageData.pages[page].images[elementIndex].animHide.equals("")) {
                                        interactiveLayer.elements[slot].startAnimation(fadeOutAnim);
                                        interactiveLayer.elements[slot].setPopupVisible(false);
                                        return true;
                                    }
                                    CacheManager.applyVisibility(pageData.pages[page].images[elementIndex].id, 0,
                                            "hide", interactiveLayer.elements[slot].pageNumber,
                                            getSpreadEnd(interactiveLayer.elements[slot].pageNumber), false, false);
                                    return true;
                                }
                                break;
                            }
                        }
                    }
                }
            }
            for (; pageOffset < pageLimit; pageOffset++) {
            }
        }
        // Handle edge taps for page turning
        if (y >= screenHeight / 2.0F - 50.0F && y <= screenHeight / 2.0F + 50.0F) {
            if (x <= 50.0F) {
                needsPageReload(getPreviousPage());
                goToPrevPage(180, false);
                return true;
            }
            if (x >= screenWidth - 50.0F) {
                needsPageReload(getNextPage());
                goToNextPage(180, false);
                return true;
            }
        } else if (x >= screenWidth / 2.0F - 25.0F && x <= screenWidth / 2.0F + 25.0F) {
            if (y >= screenHeight - 50.0F) {
                needsPageReload(findDownPage());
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
        // The tap is logged and passed on (false) when hideToolbar is on with the bottom bar
        // hidden, when the bars are already visible, or when the tap lies outside the top and
        // bottom strips of bar height. Only a tap in those strips while the bars are hidden
        // reveals them.
        if (hideToolbar && hideHeader || isBarsVisible()
                || !(y < topBar.getHeight()) && !(y > screenHeight - topBar.getHeight())) {
            // With pageWidth 640, a tap at x = 700 on a spread starting at page 4 logs page 5.
            // Dividing by the zoom relative to fitScale turns screen coordinates into unzoomed
            // ones.
            int page = currentPage + (int) x / pageWidth;
            float scale = Common.getMatrixValue(screenMatrix, Matrix.MSCALE_X) / fitScale;
            statisticsReporter.logTap(page, (int) (x / scale), (int) (y / scale), scale);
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
     * (up, left, right, or getDownPage for 2). Returns true otherwise.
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
                    if (player.pageIndex.previousPage(page) == currentPage) {
                        result = false;
                    }
                    return result;
                case 1:
                    if (player.pageIndex.nextPage(page) == currentPage) {
                        result = false;
                    }
                    return result;
                case 2:
                    if (player.pageIndex.getDownPage(page) == currentPage) {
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

    static boolean callLinkAction(Player player, int elementId, String name) {
        return player.handleAction(elementId, 2, name);
    }

    static boolean callViewTapped(Player player, View view) {
        return player.onViewTapped(view);
    }

    static boolean callPageTouch(Player player, View view, float x, float y, int containerIndex) {
        return player.onPageTouch(view, x, y, containerIndex);
    }

    // Shows or hides the element whose id is name (kind is passed on as the argument of its
    // animation), faded when animate; false when no mounted element has that id.
    private boolean handleElementAction(int page, int kind, String name, boolean show, boolean animate) {
        int id = Common.parseIntOrDefault(name, -1);
        if (interactiveLayer.indexOf(id) == -1) {
            return false;
        }
        CacheManager.applyVisibility(id, kind, show ? "show" : "hide", page, getSpreadEnd(page), !animate, true);
        return true;
    }

    // A tap on an animated element closes it when it closes on click (as in onPageTouch), else
    // shows the picture full screen; false leaves the tap to the page.
    private boolean onViewTapped(View view) {
        int slot = interactiveLayer.indexOf(view.getId());
        if (slot == -1 || interactiveLayer.elements[slot] == null) {
            return false;
        }
        AnimatedPage element = interactiveLayer.elements[slot];
        PageElement data = pageData.pages[element.pageNumber - 1].images[element.getElementIndex()];
        if (!data.closeOnClick) {
            openPictureFullscreen(this, data.id, null);
            return true;
        }
        if (data.animHide.equals("")) {
            element.startAnimation(fadeOutAnim);
            element.setPopupVisible(false);
        } else {
            CacheManager.applyVisibility(data.id, 0, "hide", element.pageNumber, getSpreadEnd(element.pageNumber), false, false);
        }
        return true;
    }

    // Decodes the current page again into the displayed slot (mode and direction as for
    // PageDecodeTask).
    final void updatePages(int mode, int direction) {
        new PageDecodeTask(this).execute(pageFlipper.getDisplayedChild(), currentPage, mode, 0, 0, currentPage, direction);
    }

    // Stops the full download and stores the download state (0: nothing downloaded).
    final void stopDownload(int state) {
        downloadCancelled = true;
        saveDownloadState(state);
    }

    static void resetStatistics(Player player) {
        player.statisticsReporter.logStart();
    }

    static void startPageUpdate(Player player) {
        player.updatePages(1, 0);
    }

    static void enableControls(Player player) {
        player.setBarsEnabled(true);
        player.playerMenuButton.setEnabled(true);
        pageFlipper.setEnabled(true);
        // pageViews must hold at least three views.
        for (int i = 0; i < 3; i++) {
            player.pageViews[i].setOnTouchListener(player);
        }
    }

    static void startFailSafeThread(Player player) {
        Thread thread = new Thread(new FailSafeRunnable(player));
        thread.setName("failSafeForOnPageHolderReady");
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    static void resetDownloadCounter(Player player) {
        player.targetPage = 0;
    }

    static void clearCache(Player player) {
        Log.d("eDitionPlayer.Player", "Player.clearCache.Start ...");
        player.downloadRunning = true;
        // downloadRunning is set and downloads are stopped before any files are removed.
        player.stopDownload(0);
        String path = Environment.getExternalStorageDirectory() + "/com.quavaren.player.exploresloveniacatalogues/" + catalogueId;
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
        player.useCachedDataXML = false;
        // pageImageChecked, galleryImagesChecked and audioChecked must each hold at least totalPages entries.
        for (int i = 0; i < player.totalPages; i++) {
            player.pageImageChecked[i] = false;
            player.galleryImagesChecked[i] = false;
            audioChecked[i] = false;
        }
        SharedPreferences sharedPreferences = player.getSharedPreferences("Versions", MODE_PRIVATE);
        String key = Integer.toString(catalogueId);
        // commit writes synchronously, so the reset version is stored before the method returns.
        sharedPreferences.edit().putInt(key, 0).commit();
        player.exitCode = 1000001;
        Log.d("eDitionPlayer.Player", "Player.clearCache.End");
    }

    private int findDownPage() {
        return pageIndex.getDownPage(currentPage);
    }

    private int findUpPage() {
        return pageIndex.getUpPage(currentPage);
    }

    static void stopActiveItems() {
        if (interactiveLayer.elements != null) {
            int count = interactiveLayer.elements.length;
            for (int i = 0; i < count; i++) {
                if (interactiveLayer.elements[i] != null && interactiveLayer.elements[i].isRunning()) {
                    interactiveLayer.elements[i].stop();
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
                // nulled, so layoutPageLayers skips it.
                centralLayers[pageFlipper.getDisplayedChild()].removeView(pageSlots[i]);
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
                showThumbnails(true);
                setBarsEnabled(false);
                busy = true;
                if (thumbOptions == null) {
                    // Thumbnails are thumbSize high. Pages are decoded at the largest power-of-2
                    // sampling that keeps them at least that high, and the matrices scale them
                    // down to it; the left page of a spread sits at the right edge of its view.
                    thumbSize = 100;
                    addedPages = new ArrayList<Integer>();
                    thumbOptions = new BitmapFactory.Options();
                    thumbOptions.inSampleSize = 1;
                    while (pageHeight * baseScale / (thumbOptions.inSampleSize * 2) >= thumbSize)
                        thumbOptions.inSampleSize *= 2;
                    float thumbScale = thumbSize * thumbOptions.inSampleSize / (pageHeight * baseScale);
                    thumbParams = new LinearLayout.LayoutParams(thumbSize, thumbSize);
                    thumbParams.leftMargin = 8;
                    thumbParams.topMargin = 8;
                    rightThumbParams = new LinearLayout.LayoutParams(thumbSize, thumbSize);
                    rightThumbParams.topMargin = 8;
                    leftThumbMatrix = new Matrix();
                    leftThumbMatrix.setScale(thumbScale, thumbScale);
                    leftThumbMatrix.postTranslate(thumbSize * (1.0F - (float) pageWidth / pageHeight), 0);
                    rightThumbMatrix = new Matrix();
                    rightThumbMatrix.setScale(thumbScale, thumbScale);
                }
                new Thread(new ThumbnailLoadRunnable(this), "***loadThumbnails").start();
            } else {
                showThumbnails(true);
            }
        } else {
            showThumbnails(false);
        }
    }

    final void updateScreenSize() {
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        // centerX follows the new width before refreshLayout runs.
        centerX = screenWidth / 2.0F;
        refreshLayout();
    }

    final void refreshLayout() {
        refreshLayout(pageFlipper.getDisplayedChild());
    }

    // Fits the page in the slot and its elements to the screen again, once the edition is open.
    final void refreshLayout(int slot) {
        if (editionLoaded) {
            fitPageToScreen(currentPage);
            applyImageMatrix(slot);
            layoutPageLayers();
        }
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
            for (int n = 1; n <= totalPages; n++) {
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
            for (int n = 0; n < totalPages; n++) {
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
                    // The p < clampPage(totalPages) test keeps that lookup inside the edition.
                    if (p < clampPage(totalPages) && pageIndex.isSubPage(pageSteps[orientationIndex] + p)) {
                        pageIndex.setLowerLink(current, p + pageSteps[orientationIndex]);
                    }
                }
            }
            // Backward pass: walking from the last page lets nextMainPage carry the next main page
            // seen so far. It starts at -1, so the last main page and everything after it get no
            // next link. Only a main page equal to its clampPage value replaces the carried value.
            int n = totalPages - 1;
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
            for (int i = 0; i < totalPages; i++) {
                int p = clampPage(i + 1);
                int upper = pageIndex.getUpPage(p);
                if (upper != -1) {
                    boolean pairPage = pageIndex.getPageType(p) == 1 && pageIndex.getPageType(upper) == 1;
                    pageIndex.setUpTransition(p, !pairPage);
                }
                int lower = pageIndex.getDownPage(p);
                if (lower != -1) {
                    boolean pairPage = pageIndex.getPageType(p) == 1 && pageIndex.getPageType(lower) == 1;
                    pageIndex.setDownTransition(p, !pairPage);
                }
            }
        } else {
            // Without sub pages, page 1 stands alone: it links forward to 2, and the spread whose
            // clampPage is 2 links back to 1 instead of 2 minus the step. Pages whose clampPage is
            // not below clampPage(totalPages) get no next link (-1).
            for (int i = 0; i < totalPages; i++) {
                int current = i + 1;
                if (current > 1) {
                    int p = clampPage(current);
                    if (p == 2) {
                        pageIndex.setPreviousLink(current, 1);
                    } else {
                        pageIndex.setPreviousLink(current, p - pageSteps[orientationIndex]);
                    }
                    if (current < clampPage(totalPages)) {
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
            for (int p = 1; p < totalPages + 1; p++) {
                if (!pageIndex.isSubPage(p)) {
                    if (++mainSlot > 2) {
                        mainSlot = 0;
                    }
                    pageIndex.setSlot(p, mainSlot);
                } else if (p - pageIndex.getParentPage(p) == 1) {
                    pageIndex.setSlot(p, 3);
                } else {
                    int subSlot = pageIndex.getSlot(p - 1) + 1;
                    if (subSlot > 5) {
                        subSlot = 3;
                    }
                    pageIndex.setSlot(p, subSlot);
                }
            }
            return;
        }
        // Spreads: the counters advance only on a page equal to its clampPage value. The other
        // page reuses the same main slot or copies the style of its clampPage. subSlot restarts at
        // 3 after every main page and is 0 before the first one.
        int mainSlot = 0;
        int subSlot = 0;
        for (; page < totalPages + 1; page++) {
            int p = clampPage(page);
            if (!pageIndex.isSubPage(p)) {
                if (p == page && ++mainSlot > 2) {
                    mainSlot = 0;
                }
                pageIndex.setSlot(page, mainSlot);
                subSlot = 3;
            } else {
                pageIndex.getParentPage(p);
                if (p == page) {
                    pageIndex.setSlot(page, subSlot);
                    if (++subSlot > 5) {
                        subSlot = 3;
                    }
                } else {
                    pageIndex.setSlot(page, pageIndex.getSlot(p));
                }
            }
        }
    }

    /**
     * Counts visible elements on non-empty pages. abortRequested stops both loops, while
     * downloadCancelled stops only the element loop, so the result may be partial.
     */
    private int countVisibleImages() {
        int count = 0;
        for (int i = 0; !abortRequested && i < totalPages; i++) {
            if (!pageData.pages[i].isEmpty()) {
                for (int e = 0; !downloadCancelled && !abortRequested && e < pageData.pages[i].images.length; e++) {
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

    final void clearPageTiles() {
        int count = pageTiles.length;
        for (int i = 0; i < count; i++) {
            pageTiles[i] = null;
        }
    }

    private float getContentLeft() {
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
        int memoryClass = ((ActivityManager) player.getApplicationContext().getSystemService(ACTIVITY_SERVICE))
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
    private void layoutPageLayers() {
        int tile = 0;
        if (!cancelled) {
            float scale = Common.getMatrixValue(screenMatrix, Matrix.MSCALE_X) * baseScale;
            int sampleSize = pageSampleSizes[currentPage - 1];
            prepareLayout();
            int hotspotCount = pageNavigator.hotspots.size();
            for (int i = 0; i < hotspotCount; i++) {
                ((HotspotView) pageNavigator.hotspots.get(i)).apply(scale, pageLayoutParams, sampleSize);
            }
            if (!cancelled) {
                int annotationCount = annotationHolder.elements.size();
                for (int i = 0; i < annotationCount; i++) {
                    ((AnnotationView) annotationHolder.elements.get(i)).applyLayout(scale, pageLayoutParams, sampleSize);
                }
                if (!cancelled) {
                    if (interactiveLayer.elements != null) {
                        int count = interactiveLayer.elements.length;
                        for (int i = 0; !cancelled && i < count; i++) {
                            if (interactiveLayer.elements[i] != null) {
                                interactiveLayer.elements[i].applyLayout(scale, pageLayoutParams, sampleSize);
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
                                pageTiles[tile].apply(scale, pageLayoutParams, 1);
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
        // spreadSampling equals pageSampling only when the page is smaller than the screen in both
        // directions; otherwise it is double.
        if (Player.pageWidth < player.screenWidth && Player.pageHeight < player.screenHeight) {
            player.spreadSampling = player.pageSampling;
        } else {
            player.spreadSampling = player.pageSampling * 2;
        }
        Log.d("eDitionPlayer.Player",
                "Original page bytes = "
                + String.format("%,d", Integer.valueOf(Player.pageWidth * Player.pageHeight
                        * bytesPerPixel(player.bitmapConfig))).replace(",", "."));
        Log.d("eDitionPlayer.Player", "Page Sampling  = " + player.pageSampling + " / " + player.spreadSampling);
    }

    // Every page is taken at the new sampling until its image is measured (getPageFile).
    final void updatePageSampling() {
        Arrays.fill(pageSampleSizes, pageSampling);
    }

    private String getDownloadStats() {
        // Empty string when nothing is stored for this catalogue.
        return getSharedPreferences("Download", MODE_PRIVATE).getString(Integer.toString(catalogueId), "");
    }

    private void showPendingViews() {
        // Hidden views are shown again only while the loader has no loaded pages, but the list is
        // emptied in every case.
        if (!interactiveLayer.isBusy()) {
            for (int i = 0; i < hiddenViewIds.size(); i++) {
                int slot = interactiveLayer.indexOf(hiddenViewIds.get(i));
                if (slot != -1 && interactiveLayer.elements[slot] != null) {
                    interactiveLayer.elements[slot].show();
                    CacheManager.applyVisibility(interactiveLayer.elements[slot].getId(), interactiveLayer.elements[slot].getCurrentStep(),
                            "show", interactiveLayer.elements[slot].pageNumber,
                            getSpreadEnd(interactiveLayer.elements[slot].pageNumber), true, false);
                }
            }
        }
        hiddenViewIds.clear();
    }

    final Drawable getAppIconDrawable() {
        // Square icon, 128 px when lowResDevice and 256 px otherwise.
        int iconSize = lowResDevice ? 128 : 256;
        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                info.slovenia.catalogues.R.drawable.specific_app_icon);
        icon = Bitmap.createScaledBitmap(icon, iconSize, iconSize, true);
        return new BitmapDrawable(icon);
    }

    final int[] getPageDimensions() {
        int[] dims = new int[2];
        String url = buildRequestUrl(baseUrl, pageUrls[0], projectName, editionName);
        try {
            String filePath = DeviceMemory.fetchPageFile(url, catalogueId, 1, pageImageChecked[0]);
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
        return Common.getMatrixValue(screenMatrix, Matrix.MSCALE_X) * baseScale;
    }

    final void recycleCoverView() {
        if (renderMode == 2) {
            Common.recycleAndClear(coverView);
        }
    }

    final void cancelPendingTasks() {
        if (renderMode == 2) {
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

	// Binds the views and layers of slots 3 to 5 and builds the page transition animations
	static void setupSubPageSlots(Player player) {
		player.pageViews[3] = (ImageView) player.findViewById(info.slovenia.catalogues.R.id.imageView3);
		player.pageViews[3].setOnTouchListener(player);
		player.pageViews[4] = (ImageView) player.findViewById(info.slovenia.catalogues.R.id.imageView4);
		player.pageViews[4].setOnTouchListener(player);
		player.pageViews[5] = (ImageView) player.findViewById(info.slovenia.catalogues.R.id.imageView5);
		player.pageViews[5].setOnTouchListener(player);
		bottomLayers[3] = (RelativeLayout) player.findViewById(info.slovenia.catalogues.R.id.layerBottom3);
		bottomLayers[4] = (RelativeLayout) player.findViewById(info.slovenia.catalogues.R.id.layerBottom4);
		bottomLayers[5] = (RelativeLayout) player.findViewById(info.slovenia.catalogues.R.id.layerBottom5);
		player.centralLayers[3] = (RelativeLayout) player.findViewById(info.slovenia.catalogues.R.id.layerMiddle3);
		player.centralLayers[4] = (RelativeLayout) player.findViewById(info.slovenia.catalogues.R.id.layerMiddle4);
		player.centralLayers[5] = (RelativeLayout) player.findViewById(info.slovenia.catalogues.R.id.layerMiddle5);
		player.topLayers[3] = (RelativeLayout) player.findViewById(info.slovenia.catalogues.R.id.layerTop3);
		player.topLayers[4] = (RelativeLayout) player.findViewById(info.slovenia.catalogues.R.id.layerTop4);
		player.topLayers[5] = (RelativeLayout) player.findViewById(info.slovenia.catalogues.R.id.layerTop5);
		player.slotCount = 6;
		// Slides in from one parent height below; animInBackward comes from one height above.
		player.animInForward = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0F,
				Animation.RELATIVE_TO_PARENT, 0.0F,
				Animation.RELATIVE_TO_PARENT, 1.0F,
				Animation.RELATIVE_TO_PARENT, 0.0F);
		player.animInForward.setDuration(500L);
		player.animInForward.setAnimationListener(player.animationListener);
		player.animInForward.setInterpolator(player.decelerateInterpolator);
		player.animInBackward = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0F,
				Animation.RELATIVE_TO_PARENT, 0.0F,
				Animation.RELATIVE_TO_PARENT, -1.0F,
				Animation.RELATIVE_TO_PARENT, 0.0F);
		player.animInBackward.setDuration(500L);
		player.animInBackward.setAnimationListener(player.animationListener);
		player.animInBackward.setInterpolator(player.decelerateInterpolator);
		player.animInFade = new AlphaAnimation(0.0F, 1.0F);
		player.animInFade.setDuration(500L);
		player.animInFade.setAnimationListener(player.animationListener);
		player.animInFade.setInterpolator(player.decelerateInterpolator);
		// No listener is set, so the end of this fade is not reported to animationListener.
		player.animOutFade = new AlphaAnimation(1.0F, 0.0F);
		player.animOutFade.setInterpolator(player.decelerateInterpolator);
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

	// A full-screen activity opens over the player: the page spinner goes.
	final void prepareForOverlay() {
		loadingBar.setVisibility(View.GONE);
	}

	static void refreshSingleLayout(Player player) {
		player.refreshLayout(1);
	}

	public static int getPageWidth(int pageIndex) {
		int idx = interactiveLayer.indexOf(pageIndex);
		// Pages not held in interactiveLayer give 0; getPageGroup works the same way.
		return idx != -1 ? interactiveLayer.elements[idx].getWidth() : 0;
	}

	private static boolean isMainThread() {
		// Threads without a Looper get null here and so count as not main.
		return Looper.myLooper() == Looper.getMainLooper();
	}

	public static int getPageGroup(int pageIndex) {
		int idx = interactiveLayer.indexOf(pageIndex);
		return idx != -1 ? interactiveLayer.elements[idx].getGroup() : 0;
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
				interactiveLayer.elements[index].scrollTo(offset);
			else
				uiHandler.post(new PageScrollTask(index, offset));
		}
	}

	private static void resetPageOffsets(PageLoader pageLoader) {
		// An edge with anchor 0 gets the full width or height as its inset; any other anchor gets
		// 0.
		pageLoader.startOffsetX = pageLoader.startXRef == 0 ? pageLoader.width : 0;
		pageLoader.endOffsetX = pageLoader.endXRef == 0 ? pageLoader.width : 0;
		pageLoader.startOffsetY = pageLoader.startYRef == 0 ? pageLoader.height : 0;
		pageLoader.endOffsetY = pageLoader.endYRef == 0 ? pageLoader.height : 0;
	}

	private static void initStartPan(PageLoader pageLoader, int motionX,
			int motionY) {
		// Integer.MAX_VALUE marks an unset bound. A missing minimum takes the default and, if the
		// maximum is also unset, the maximum too; with no default, only the minimum is set, to the
		// screen size.
		if (pageLoader.autoSize) {
			if (pageLoader.startPanX == Integer.MAX_VALUE) {
				if (pageLoader.defaultPanX != Integer.MAX_VALUE) {
					pageLoader.startPanX = pageLoader.defaultPanX;
					if (pageLoader.endPanX == Integer.MAX_VALUE)
						pageLoader.endPanX = pageLoader.defaultPanX;
				} else
					pageLoader.startPanX = motionX;
			}
			if (pageLoader.startPanY == Integer.MAX_VALUE) {
				if (pageLoader.defaultPanY != Integer.MAX_VALUE) {
					pageLoader.startPanY = pageLoader.defaultPanY;
					if (pageLoader.endPanY == Integer.MAX_VALUE)
						pageLoader.endPanY = pageLoader.defaultPanY;
				} else
					pageLoader.startPanY = motionY;
			}
		} else
			pageLoader.endPanY = pageLoader.startPanY = pageLoader.endPanX = pageLoader.startPanX = 0;
	}

	public static String buildHdUrl(String baseUrl, String request, String projectName, String editionName) {
		String url = buildRequestUrl(baseUrl, request,
				projectName, editionName);
		// Every occurrence is replaced, and a URL without it comes back unchanged.
		return url.replace("canvas.asp", "canvas_HD.asp");
	}

	public static void prefetchPage(int page, int mode) {
		// Mode goes first, then the page as a 0-based index.
		new PrefetchTask().execute(new Integer[] { Integer.valueOf(mode),
				Integer.valueOf(page - 1) });
	}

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
		Rect rect = new Rect();
		// Works on a copy, so the view's own matrix is not changed.
		Matrix matrixCopy = new Matrix();
		matrixCopy.set(imageView.getImageMatrix());
		// The x scale is used for the height too.
		float scale = Common.getMatrixValue(matrixCopy, Matrix.MSCALE_X);
		rect.left = (int) Common.getMatrixValue(matrixCopy, Matrix.MTRANS_X);
		rect.top = (int) Common.getMatrixValue(matrixCopy, Matrix.MTRANS_Y);
		// Without a drawable, right and bottom stay 0.
		if (imageView.getDrawable() != null) {
			rect.right = rect.left
					+ (int) (scale * imageView.getDrawable()
							.getIntrinsicWidth());
			rect.bottom = rect.top
					+ (int) (scale * imageView.getDrawable()
							.getIntrinsicHeight());
		}
		return rect;
	}

	private void onZoomChanged(int page, int slot, float newScale) {
		// Reloads only above 10% past the base scale, e.g. base 1.0 and new scale 1.2. Note the
		// layer index goes first.
		if (newScale / fitScale > 1.1F)
			new ZoomLoadTask(this).execute(new Integer[] {
					Integer.valueOf(slot), Integer.valueOf(page) });
	}

	private void loadPictureAsync(int slot, int pageIdx, int elementIndex, int pictureId) {
		Thread worker = new Thread(new PictureLoader(this, pageIdx, slot, elementIndex, pictureId),
				"***loadPictureAsync#" + pictureId);
		worker.setPriority(Thread.NORM_PRIORITY);
		worker.start();
	}

	static void applyElementText(int page, int elementId, String text) {
		setElementText(page, elementId, text);
	}

	// Keeps the text (HTML) of a text box of the page, and shows it in the box when mounted.
	private static void setElementText(int page, int elementId, String text) {
		for (TextBoxItem box : pageData.pages[page - 1].textBoxes) {
			if (box != null && box.id == elementId)
				box.items = text;
		}
		for (int i = 0; i < bottomLayers.length; i++) {
			View view = bottomLayers[i] != null ? bottomLayers[i].findViewById(elementId) : null;
			if (view instanceof GalleryElement)
				((GalleryElement) view).setItems(text);
		}
	}

	public static void sleepUnlessDestroyed(long delayMs) {
		long elapsed = 0L;
		// Sleeps in 50 ms steps and stops early once the activity is destroyed. The loop runs
		// while elapsed is below delayMs + 1, so 100 ms actually waits 150 ms. This blocks the
		// calling thread.
		while (!destroyed && elapsed < (delayMs + 1L)) {
			SystemClock.sleep(50L);
			elapsed += 50L;
		}
	}

	static void applyEndPan(PageLoader pageLoader, int motionX, int motionY) {
		initEndPan(pageLoader, motionX, motionY);
	}

	// The end pan of a step: an unset maximum takes the given size (initStartPan sets the start).
	private static void initEndPan(PageLoader pageLoader, int motionX, int motionY) {
		if (pageLoader.autoSize) {
			if (pageLoader.endPanX == Integer.MAX_VALUE)
				pageLoader.endPanX = motionX;
			if (pageLoader.endPanY == Integer.MAX_VALUE)
				pageLoader.endPanY = motionY;
		}
	}

	static void reportPageShown(Player player, int page) {
		player.statisticsReporter.logPageLoad(page);
	}

	static void requestActivationLinks(Player player, int slot, int page) {
		if (!player.pageNavigator.isBusy()) {
			LinkResolver resolver = player.linkResolver;
			// Skipped when both links and activations are null, or when currentPage, not the page
			// argument, is inactive.
			if (!(resolver.links == null && resolver.activations == null)
					&& player.linkResolver.matchesPage(currentPage)) {
				Thread worker = new Thread(new ActivationLinksLoader(player, slot, page),
						"***getLinksForActivation");
				worker.setPriority(Thread.MIN_PRIORITY);
				worker.start();
			}
		}
	}

	static void setPathFromMediaId(Player player, int page, int mediaId, int kind) {
		// page arrives 1-based and is passed on 0-based.
		Thread worker = new Thread(new MediaPathResolver(player, page - 1, mediaId, kind), "***setPathFromMediaId");
		worker.setPriority(Thread.MIN_PRIORITY);
		worker.start();
	}

	static void openPictureFullscreen(Player player, int pictureId, String path) {
		player.loadingBar.setVisibility(View.GONE);
		// With no path given, the cached picture file for this catalogue is used.
		String filePath = path == null ? DeviceMemory.getPicturePath(catalogueId, pictureId) : path;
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
			options.inSampleSize = player.pageSampling;
			delayHandler.post(new SingleBitmapLoader(player, path, options));
			// Records which sample size the pending decode uses.
			pageSampleSizes[0] = player.pageSampling;
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inScaled = false;
			options.inPreferredConfig = player.bitmapConfig;
			options.inSampleSize = player.spreadSampling;
			delayHandler.post(new DoubleBitmapLoader(player, path, options));
			pageSampleSizes[0] = player.spreadSampling;
		}
	}

	boolean goToNextPage(int source, boolean forceReload) {
		boolean handled = false;
		// Cleared up front, so it stays -1 even when no flip happens and false is returned.
		pendingPage = -1;
		if (!isLastPage()) {
			if (getNextPage() != -1) {
				// The current spread is loaded and remembered before currentPage moves on, so the
				// history keeps the page being left.
				savePageState(currentPage, pageFlipper.getDisplayedChild());
				pageStateListener.onPageLeft(pageFlipper.getDisplayedChild(),
						currentPage);
				loadingBar.setVisibility(View.VISIBLE);
				int nextPage = getNextPage();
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
				float scrollPercent = (displayedRect.left - getContentLeft())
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
				slideOut.setInterpolator(decelerateInterpolator);
				pageFlipper.setOutAnimation(slideOut);
				pageFlipper.setInAnimation(slideInRightAnimation);
				int bestSlot = pageIndex.getSlot(nextPage);
				// The view chosen by findNextSlot has its bitmap recycled before the new page
				// is decoded into bestSlot.
				Common.recycleAndClear(pageViews[findNextSlot(bestSlot)]);
				// Decoding runs only when the slot is empty or a reload is forced.
				if (pageViews[bestSlot].getDrawable() == null || forceReload)
					new PageDecodeTask(this).execute(new Integer[] {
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
				pageLabel.setText(formatPageLabel(nextPage, totalPages));
				trackPageView(nextPage, source);
				handled = true;
			}
		}
		return handled;
	}

	boolean showOptionsMenu(View view) {
		openOptionsMenu();
		// On API 14 and up, devices without a hardware menu key also get a MenuOpenTask 100 ms
		// after this call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (!ViewConfiguration.get(this).hasPermanentMenuKey())
				delayHandler.postDelayed(new MenuOpenTask(this, view),
						TAP_MENU_DELAY);
		}
		return true;
	}	

	static void markDownloadCancelled(Player player) {
		player.downloadCancelled = true;
	}

	static void showControls(Player player) {
		player.toggleBars(true);
	}

	static void clearBusy(Player player) {
		player.busy = false;
	}

	// Downloads all remaining content of the edition in the background.
	// Returns -1 when aborted, 0 otherwise.
	static int silentBackgroundDownload(Player player) {
		Log.d("eDitionPlayer.Player", "silentBackgroundDownloader.Start");
		DownloadQueue stats = new DownloadQueue();
		// Pages 1 and 2 are not fetched by this loop. Each page's flag goes to the downloader
		// before it is set, so a page marked earlier is reported as such, and it is set true once
		// the call returns.
		for (int page = 3; !player.abortRequested && !player.downloadRunning && page <= player.totalPages; page++) {
			DeviceMemory.fetchPageFile(buildRequestUrl(player.baseUrl, player.pageUrls[page - 1], player.projectName, player.editionName),
					catalogueId, page, player.pageImageChecked[page - 1], stats);
			player.pageImageChecked[page - 1] = true;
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
				// The thumbnail pass walks pages[1] to pages[totalPages - 1], and only the item
				// loop checks the stop flags, so a stop request still runs through the remaining
				// pages.
				for (int page = 1; page < player.totalPages; page++) {
					if (pageData.pages[page] != null && pageData.pages[page].photoGalleries != null) {
						for (int item = 0; !player.abortRequested && !player.downloadRunning
								&& item < pageData.pages[page].photoGalleries.length; item++) {
							if (pageData.pages[page].photoGalleries[item] != null
									&& pageData.pages[page].photoGalleries[item].gallery != null
									&& pageData.pages[page].photoGalleries[item].gallery.entries != null) {
								for (int image = 0; image < pageData.pages[page].photoGalleries[item].gallery.entries.length; image++) {
									DeviceMemory.downloadGalleryImage(
											pageData.pages[page].photoGalleries[item].gallery.entries[image].thumb,
											catalogueId, pageData.pages[page].photoGalleries[item].id, image, 2,
											player.galleryImagesChecked[page], stats);
								}
							}
						}
					}
					// Set for every visited page, including pages without galleries; the preview
					// and full-size pass below reads the same flags.
					player.galleryImagesChecked[page] = true;
				}
			}
			if (player.abortRequested) {
				result = -1;
			} else if (player.downloadRunning) {
				result = 0;
			} else {
				if (!player.abortRequested && pageData != null) {
					for (int page = 1; !player.abortRequested && !player.downloadRunning && page < player.totalPages; page++) {
						if (pageData.pages[page] != null && pageData.pages[page].audios != null) {
							for (int item = 0; !player.abortRequested && !player.downloadRunning
									&& item < pageData.pages[page].audios.length; item++) {
								if (pageData.pages[page].hasAudioFile(item)) {
									DeviceMemory.downloadMedia(pageData.pages[page].audios[item].url, catalogueId,
											pageData.pages[page].audios[item].id, audioChecked[page], stats);
								}
							}
						}
						// audioChecked is shared static state, so every Player instance sees these
						// marks.
						audioChecked[page] = true;
					}
				}
				if (player.abortRequested) {
					result = -1;
				} else if (player.downloadRunning) {
					result = 0;
				} else {
					if (!player.abortRequested && pageData != null) {
						for (int page = 1; !player.abortRequested && !player.downloadRunning && page < player.totalPages; page++) {
							if (pageData.pages[page] != null && pageData.pages[page].videos != null) {
								for (int item = 0; !player.abortRequested && !player.downloadRunning
										&& item < pageData.pages[page].videos.length; item++) {
									if (pageData.pages[page].videos[item].url != null) {
										DeviceMemory.downloadResource(pageData.pages[page].videos[item].url, catalogueId,
												pageData.pages[page].videos[item].id, "video", player.editionVersion, false, stats);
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
							for (int page = 1; !player.abortRequested && !player.downloadRunning && page < player.totalPages; page++) {
								if (player.hotspots.pages[page] != null) {
									if (player.hotspots.pages[page].shapeLinks != null) {
										for (int item = 0; !player.abortRequested && !player.downloadRunning
												&& item < player.hotspots.pages[page].shapeLinks.length; item++) {
											if (player.hotspots.pages[page].shapeLinks[item].action.target.preload
													&& player.hotspots.pages[page].shapeLinks[item].action.target.path != null) {
												DeviceMemory.downloadResource(player.baseUrl
														+ player.hotspots.pages[page].shapeLinks[item].action.target.path, catalogueId,
														player.hotspots.pages[page].shapeLinks[item].id, "link", player.editionVersion, false, stats);
											}
										}
									}
									if (player.hotspots.pages[page].rectLinks != null) {
										for (int item = 0; !player.abortRequested && !player.downloadRunning
												&& item < player.hotspots.pages[page].rectLinks.length; item++) {
											if (player.hotspots.pages[page].rectLinks[item].action.target.preload
													&& player.hotspots.pages[page].rectLinks[item].action.target.path != null) {
												DeviceMemory.downloadResource(player.baseUrl
														+ player.hotspots.pages[page].rectLinks[item].action.target.path, catalogueId,
														player.hotspots.pages[page].rectLinks[item].id, "link", player.editionVersion, false, stats);
											}
										}
									}
									if (player.hotspots.pages[page].polyLinks != null) {
										for (int item = 0; !player.abortRequested && !player.downloadRunning
												&& item < player.hotspots.pages[page].polyLinks.length; item++) {
											if (player.hotspots.pages[page].polyLinks[item].action.target.preload
													&& player.hotspots.pages[page].polyLinks[item].action.target.path != null) {
												DeviceMemory.downloadResource(player.baseUrl
														+ player.hotspots.pages[page].polyLinks[item].action.target.path, catalogueId,
														player.hotspots.pages[page].polyLinks[item].id, "link", player.editionVersion, false, stats);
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
								for (int page = 1; page < player.totalPages; page++) {
									if (pageData.pages[page] != null && pageData.pages[page].photoGalleries != null) {
										sleepUnlessDestroyed(1000L);
										for (int item = 0; !player.abortRequested && !player.downloadRunning
												&& item < pageData.pages[page].photoGalleries.length; item++) {
											if (pageData.pages[page].photoGalleries[item] != null
													&& pageData.pages[page].photoGalleries[item].gallery != null
													&& pageData.pages[page].photoGalleries[item].gallery.entries != null) {
												for (int image = 0; !player.abortRequested && !player.downloadRunning
														&& image < pageData.pages[page].photoGalleries[item].gallery.entries.length; image++) {
													DeviceMemory.downloadGalleryImage(
															pageData.pages[page].photoGalleries[item].gallery.entries[image].image,
															catalogueId, pageData.pages[page].photoGalleries[item].id, image, 1,
															player.galleryImagesChecked[page], stats);
													DeviceMemory.downloadGalleryImage(
															pageData.pages[page].photoGalleries[item].gallery.entries[image].bigImage,
															catalogueId, pageData.pages[page].photoGalleries[item].id, image, 3,
															player.galleryImagesChecked[page], stats);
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
								if (player.renderMode == 1) {
									for (int page = 1; !player.abortRequested && !player.downloadRunning && page <= player.totalPages; page++) {}
								}
								if (player.renderMode == 2) {
									for (int page = 1; !player.abortRequested && !player.downloadRunning && page <= player.totalPages; page++) {
										// HD pages cover 1 to totalPages inclusive and are always
										// fetched with the flag true.
										DeviceMemory.downloadHdPage(buildHdUrl(player.baseUrl, player.pageUrls[page - 1], player.projectName, player.editionName),
												catalogueId, page, true);
									}
								}
								player.saveDownloadState(player.editionVersion);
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
		player.statisticsReporter.onPageHidden(page);
	}

	static void mountElements(Player player, int slot, int page) {
		Log.d("eDitionPlayer.Player", "mountElements.start (" + slot + ") page: " + page);
		// Old elements go first, and every store switches to the new page before any load task
		// starts, so late results land on the right page.
		player.unmountElements();
		// Reset before mountPageImage, which can set it; both checks below read the result.
		player.cancelled = false;
		player.pageNavigator.setPage(page);
		interactiveLayer.setPage(page);
		player.linkResolver.setPage(page);
		player.animationHolder.setPage(page);
		player.hotspotStore.setPage(page);
		player.videoLayer.setPage(page);
		player.elementStore.setPage(page);
		player.annotationHolder.setPage(page);
		player.overlayStore.items.clear();
		player.linkEntries.clear();
		player.resetOverlays();
		// pageData.pages is 0-based, while page is 1-based.
		if (!pageData.pages[page - 1].isReady()) {
			player.resetPageViews(slot);
		}
		player.mountPageImage(slot, page);
		if (!player.cancelled) {
			new HotspotLoadTask(player).execute(new Integer[] { Integer.valueOf(slot), Integer.valueOf(page) });
		}
		if (!player.cancelled) {
			if (player.hasTempViews
					&& (pageData.videoIndexOf(page) != -1 || pageData.audioIndexOf(page) != -1)) {
				new MediaLoadTask(player).execute(new Integer[] { Integer.valueOf(slot), Integer.valueOf(page) });
			}
			player.setPanelVisibility(slot, BUTTONS_RECT, true);
			// Counts one or two pages per mount, following the step for the current orientation.
			player.pageDownloadCounts[slot] += pageSteps[orientationIndex];
		}
		Log.d("eDitionPlayer.Player", "mountElements.end (" + slot + ") page: " + page);
	}

	// Stops the old page's elements (and the audio they play) and takes their views off the
	// bottom layers.
	final void unmountElements() {
		if (audioPlayer != null && audioPlayer.isPlaying())
			audioPlayer.stop();
		releaseResources();
		for (int i = 0; i < slotCount; i++) {
			for (int j = bottomLayers[i].getChildCount() - 1; j >= 0; j--) {
				if (bottomLayers[i].getChildAt(j) instanceof AnnotationView)
					bottomLayers[i].removeViewAt(j);
			}
		}
	}

	// Takes the old page's hotspot views off the middle layers.
	final void resetOverlays() {
		for (int i = 0; i < slotCount; i++) {
			for (int j = centralLayers[i].getChildCount() - 1; j >= 0; j--) {
				if (centralLayers[i].getChildAt(j) instanceof HotspotView)
					centralLayers[i].removeViewAt(j);
			}
		}
	}

	// Puts the page's image into the slot (decoded unless the slot shows it already); when a flip
	// to another page has started meanwhile, the mount is cancelled instead.
	final void mountPageImage(int slot, int page) {
		if (targetPage != page)
			cancelled = true;
		else if (pageViews[slot].getId() != page || !hasPageImage(this, slot))
			new PageDecodeTask(this).execute(slot, page, 1, 0, 0, page, 0);
	}

	/** Slides the top and bottom bars in or out; when hiding, the side handle slides in. */
	void toggleBars(boolean show)
	{
		// Nothing happens while abortRequested is set.
		if (!abortRequested)
		{
			if (show)
			{
				if (!isBarsVisible())
				{
					Animation topAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);
					topAnimation.setInterpolator(barInterpolator);
					topAnimation.setDuration(300L);
					Animation bottomAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
					bottomAnimation.setDuration(300L);
					bottomAnimation.setInterpolator(barInterpolator);
					if (!hideHeader)
					{
						topBar.startAnimation(topAnimation);
						topBar.setVisibility(View.VISIBLE);
					}
					// The bottom bar is only shown for more than one page, and is hidden under the
					// same condition.
					if (!hideToolbar && totalPages > 1)
					{
						bottomBar.startAnimation(bottomAnimation);
						bottomBar.setVisibility(View.VISIBLE);
					}
				}
				// The auto-hide is scheduled on every show request, also when the bars are already
				// visible.
				scheduleBarsHide();
			}
			else
			{
				if (isBarsVisible())
				{
					Animation topAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_top);
					topAnimation.setInterpolator(barInterpolator);
					topAnimation.setDuration(300L);
					Animation bottomAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
					bottomAnimation.setInterpolator(barInterpolator);
					bottomAnimation.setDuration(300L);
					if (!hideHeader)
					{
						topBar.startAnimation(topAnimation);
						topBar.setVisibility(View.GONE);
					}
					if (!hideToolbar && totalPages > 1)
					{
						bottomBar.startAnimation(bottomAnimation);
						bottomBar.setVisibility(View.GONE);
					}
					// Open thumbnails are closed together with the bars.
					if (thumbnailScroll.getVisibility() == View.VISIBLE)
					{
						showThumbnails(false);
					}
				}
				// The side handle slides in on every hide request, even when the bars were already
				// hidden.
				if (cornerIcon != null)
				{
					Animation handleAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
					handleAnimation.setInterpolator(decelerateInterpolator);
					handleAnimation.setDuration(300L);
					cornerIcon.startAnimation(handleAnimation);
					cornerIcon.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	// The bars hide by themselves 5 s after they were last shown.
	private void scheduleBarsHide() {
		delayHandler.removeCallbacks(hideBarsRunnable);
		delayHandler.postDelayed(hideBarsRunnable, 5000L);
	}

	static boolean hasSizeChanged(int decodedWidth, int declaredWidth, int decodedHeight, int declaredHeight)
	{
		// Returns false while any dimension is 0, and ignores 1 px differences: 1080 to 1081 is no
		// change, while 1080 to 1078 is. Arguments come as both widths, then both heights.
		return decodedWidth != 0 && decodedHeight != 0 && declaredWidth != 0 && declaredHeight != 0 && (Math.abs(decodedWidth - declaredWidth) > 1 || Math.abs(decodedHeight - declaredHeight) > 1);
	}

	/** Runs the action of an interactive element; returns whether it was handled. */
	private boolean handleAction(int elementId, int actionType, String param)
	{
		// -1 means no element, so nothing is tracked.
		if (elementId != -1)
		{
			statisticsReporter.trackElement(elementId);
		}
		switch (actionType)
		{
			case 1:
				// Navigation always reports handled, even for an unknown action, which falls to
				// default and does nothing.
				switch (parseNavigationAction(param))
				{
					case 0:
						goToPage(Integer.parseInt(param), false, 182);
						break;
					case 1:
						goToNextPage(182, false);
						break;
					case 2:
					{
						// Relative steps are clamped, so landing on the same page (at the first or
						// last page) starts no navigation.
						int page = clampPage(currentPage + pageSteps[orientationIndex]);
						if (page != currentPage)
						{
							goToPage(page, false, 182);
						}
						break;
					}
					case 3:
						goToPrevPage(182, false);
						break;
					case 4:
					{
						int page = clampPage(currentPage - pageSteps[orientationIndex]);
						if (page != currentPage)
						{
							goToPage(page, false, 182);
						}
						break;
					}
					case 5:
						if (pageIndex.isSubPage(currentPage))
						{
							int mainPage = pageIndex.getParentPage(currentPage);
							if (mainPage != currentPage)
							{
								goToPage(mainPage, false, 182);
							}
						}
						break;
					default:
						break;
				}
				return true;
			case 2:
			{
				Intent intent = new Intent(this, Browser.class);
				intent.putExtra("URL", param);
				// The browser's result comes back with request code 2.
				startActivityForResult(intent, 2);
				overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
				return true;
			}
			case 3:
			{
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				String[] parts = param.split("\\?");
				intent.putExtra(Intent.EXTRA_EMAIL, new String[]{parts[0]});
				if (parts.length > 1)
				{
					// skips the "subject=" prefix of the query
					intent.putExtra(Intent.EXTRA_SUBJECT, parts[1].substring(8));
				}
				startActivity(Intent.createChooser(intent, getLocalizedString(R.string.send_mail_chooser_title)));
				overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
				return true;
			}
			case 4:
				if (param != null)
				{
					String[] parts = param.split(",");
					// The parameter is "imageNumber,galleryId" with a 1-based image number. "3,42"
					// selects index 2 of gallery 42 and tracks slide 3.
					int imageIndex = Integer.parseInt(parts[0]) - 1;
					int galleryId = Integer.parseInt(parts[1]);
					int galleryCount = 0;
					int lastGallery = 0;
					int slot = pageFlipper.getDisplayedChild();
					int childCount = bottomLayers[slot].getChildCount();
					// Only the children of the currently displayed slot are searched.
					for (int i = 0; i < childCount; i++)
					{
						if (bottomLayers[slot].getChildAt(i).getId() == galleryId
								&& bottomLayers[slot].getChildAt(i) instanceof GalleryView)
						{
							((GalleryView) bottomLayers[slot].getChildAt(i)).setSelection(imageIndex);
							trackGallerySlide(((GalleryView) bottomLayers[slot].getChildAt(i)).getId(), imageIndex + 1);
							updateElementStates(galleryId, Arrays.asList(new Integer[]{Integer.valueOf(elementId)}));
							return true;
						}
						if (bottomLayers[slot].getChildAt(i) instanceof GalleryView)
						{
							galleryCount++;
							lastGallery = i;
						}
					}
					// a single gallery on the page takes the action even when the id does not match
					if (galleryCount == 1)
					{
						((GalleryView) bottomLayers[slot].getChildAt(lastGallery)).setSelection(imageIndex);
						// Unlike a matched id, this fallback records no element state.
						trackGallerySlide(((GalleryView) bottomLayers[slot].getChildAt(lastGallery)).getId(), imageIndex + 1);
						return true;
					}
					// With no gallery, or several non-matching ones, the action is not handled.
					return false;
				}
				// A null parameter is still reported as handled.
				return true;
			case 5:
				if (param != null)
				{
					// The parameter is "id[,arg[,animation]]". The argument defaults to 0 and the
					// animation to "show". The element layer is searched first, then the videos.
					String[] parts = param.split(",");
					int targetId = Integer.parseInt(parts[0]);
					if (!interactiveLayer.isEmpty())
					{
						String animationName;
						if (parts.length > 2)
						{
							animationName = parts[2];
						}
						else
						{
							animationName = "show";
						}
						int animationArg;
						if (parts.length > 1)
						{
							animationArg = Common.parseIntOrDefault(parts[1], 0);
						}
						else
						{
							animationArg = 0;
						}
						int index = interactiveLayer.indexOf(targetId);
						if (index != -1 && interactiveLayer.elements[index] != null)
						{
							int elementPageIndex = interactiveLayer.elements[index].pageNumber - 1;
							if (interactiveLayer.elements[index].needsReload())
							{
								interactiveLayer.elements[index].setLoading(true);
								new InteractiveElementLoader(this)
										.execute(new Integer[]{Integer.valueOf(pageFlipper.getDisplayedChild()),
										Integer.valueOf(elementPageIndex), Integer.valueOf(index), Integer.valueOf(1),
										Integer.valueOf(0)});
							}
							// hide the other auto-hiding elements of the page
							int length = pageData.pages[elementPageIndex].images.length;
							for (int i = 0; i < length; i++)
							{
								if (i != index && pageData.pages[elementPageIndex].images[i].autoHide && interactiveLayer.elements[i].isPopupVisible())
								{
									int otherId = pageData.pages[elementPageIndex].images[i].id;
									// The exclusion set is looked up by the acting element's id,
									// not by the target id. Other elements listed in that set stay
									// visible.
									int stateIndex = elementStates.elementIds.indexOf(elementId);
									// Each element is hidden once: ids already in hiddenViewIds
									// are skipped.
									if ((stateIndex != -1 ? !elementStates.states.get(stateIndex).containsElement(otherId) : true)
											&& hiddenViewIds.indexOf(Integer.valueOf(pageData.pages[elementPageIndex].images[i].id)) == -1)
									{
										hiddenViewIds.add(Integer.valueOf(pageData.pages[elementPageIndex].images[i].id));
										if (pageData.pages[elementPageIndex].images[i].animHide.equals(""))
										{
											interactiveLayer.elements[i].startAnimation(fadeOutAnim);
											interactiveLayer.elements[i].setPopupVisible(false);
										}
										else
										{
											CacheManager.applyVisibility(pageData.pages[elementPageIndex].images[i].id, 0, "hide", interactiveLayer.elements[i].pageNumber,
													getSpreadEnd(interactiveLayer.elements[i].pageNumber), false, true);
											pendingAnimatedIds.add(Integer.valueOf(pageData.pages[elementPageIndex].images[i].id));
										}
									}
								}
							}
							// The layer position and the position in the pageData page's element list
							// are separate indices, and the show animation is read by the latter.
							int contentIndex = interactiveLayer.elements[index].getElementIndex();
							if (pageData.pages[elementPageIndex].images[contentIndex].animShow.equals(""))
							{
								// Without a show animation, open popups are closed before this one
								// is laid out at the current zoom: the matrix x scale times
								// baseScale, shifted by the page offset.
								closePopups();
								interactiveLayer.elements[index].applyLayout(Common.getMatrixValue(screenMatrix, Matrix.MSCALE_X) * baseScale, pageLayoutParams, pageSampleSizes[elementPageIndex]);
								interactiveLayer.elements[index].setPopupVisible(true);
								interactiveLayer.elements[index].startAnimation(fadeInAnim);
							}
							else if (!isElementReady(targetId))
							{
								// An element that is not ready yet is fetched off the UI thread
								// while the loading bar shows. The runnable receives the same
								// animation name and argument.
								loadingBar.setVisibility(View.VISIBLE);
								Thread thread = new Thread(new ElementDownloadRunnable(this, targetId, animationArg, animationName, index));
								thread.setPriority(Thread.NORM_PRIORITY);
								thread.start();
							}
							else
							{
								CacheManager.applyVisibility(targetId, animationArg, animationName, interactiveLayer.elements[index].pageNumber,
										getSpreadEnd(interactiveLayer.elements[index].pageNumber), false, true);
								// Animated ids are recorded in pendingAnimatedIds, as for the hide
								// animations above.
								pendingAnimatedIds.add(Integer.valueOf(targetId));
							}
							return true;
						}
					}
					// Videos are only reached when the element layer has no match. No matching
					// video id means the action is unhandled.
					if (!videoLayer.isEmpty())
					{
						int length = videoLayer.videos.length;
						for (int i = 0; i < length; i++)
						{
							if (videoLayer.videos[i] != null && videoLayer.videos[i].getId() == targetId)
							{
								playVideo(videoLayer.videos[i].getSource(), i, videoLayer.videos[i].getFrame(), true, videoLayer.videos[i].getStartPosition());
								return true;
							}
						}
						return false;
					}
					return false;
				}
				// For actions 5 to 10, a null parameter falls through to return false.
				break;
			case 6:
				if (param != null)
				{
					if (!interactiveLayer.isEmpty())
					{
						int targetId = Integer.parseInt(param.split(",")[0]);
						int index = interactiveLayer.indexOf(targetId);
						if (index != -1 && interactiveLayer.elements[index] != null)
						{
							int elementPageIndex = interactiveLayer.elements[index].pageNumber - 1;
							loadingBar.setVisibility(View.VISIBLE);
							new InteractiveElementLoader(this)
									.execute(new Integer[]{Integer.valueOf(pageFlipper.getDisplayedChild()), Integer.valueOf(elementPageIndex),
									Integer.valueOf(index), Integer.valueOf(0), Integer.valueOf(1)});
							return true;
						}
					}
					return false;
				}
				break;
			case 7:
				if (param != null)
				{
					// Action 7 with a parameter is consumed without doing anything.
					return true;
				}
				break;
			case 8:
				if (param != null)
				{
					if (!videoLayer.isEmpty())
					{
						// The parameter is "videoId,verb". Any verb other than "play" passes play
						// = false.
						boolean play = param.split(",")[1].equals("play");
						int videoId = Integer.parseInt(param.split(",")[0]);
						int index = videoLayer.ids.indexOf(videoId);
						if (index != -1 && videoLayer.videos[index] != null)
						{
							playVideo(videoLayer.videos[index].getSource(), index, videoLayer.videos[index].getFrame(), play, videoLayer.videos[index].getStartPosition());
							return true;
						}
					}
					return false;
				}
				break;
			case 9:
				if (param != null)
				{
					String[] parts = param.split(",");
					int textBoxId = Common.parseIntOrDefault(parts[0], -1);
					int index = elementStore.elementIds.indexOf(textBoxId);
					if (index != -1)
					{
						// The parameter is "id,verb". Show and hide set the visibility, incfont
						// and decfont change the font size, and other verbs are ignored. Handled
						// is reported even for unknown ids.
						if (!parts[1].equals("show") && !parts[1].equals("hide"))
						{
							if (parts[1].equals("incfont"))
							{
								elementStore.elements[index].increaseFont();
							}
							else if (parts[1].equals("decfont"))
							{
								elementStore.elements[index].decreaseFont();
							}
						}
						else
						{
							elementStore.elements[index].setTextVisible(parts[1].equals("show"));
						}
					}
					return true;
				}
				break;
			case 10:
				if (param != null)
				{
					String[] parts = param.split(",");
					int editionId = Common.parseIntOrDefault(parts[0], -1);
					if (editionId != -1)
					{
						linkedEditionId = editionId;
						// The parameter is "editionId[,page]", and the page defaults to 1. An
						// invalid edition id does not finish the activity but still reports
						// handled.
						linkedEditionPage = parts.length > 1 ? Common.parseIntOrDefault(parts[1], 1) : 1;
						// The exit code and the linked edition fields are set before finish().
						exitCode = 1000003;
						finish();
					}
					return true;
				}
				break;
			case 11:
				exitCode = 1000004;
				finish();
				return true;
			default:
				break;
		}
		return false;
	}

	// Records which elements may stay visible together with the element id, replacing an
	// earlier set.
	private void updateElementStates(int id, List<Integer> ids) {
		int index = elementStates.elementIds.indexOf(id);
		if (index == -1) {
			elementStates.elementIds.add(id);
			elementStates.states.add(new ElementStateSet(ids));
		} else {
			elementStates.states.set(index, new ElementStateSet(ids));
		}
	}

	// Hides the popups still open: the elements that only show when an action brings them in.
	private void closePopups() {
		for (int i = 0; interactiveLayer.elements != null && i < interactiveLayer.elements.length; i++) {
			AnimatedPage element = interactiveLayer.elements[i];
			if (element != null && element.isPopupVisible()
					&& !pageData.pages[element.pageNumber - 1].isItemVisible(element.getElementIndex())) {
				element.startAnimation(fadeOutAnim);
				element.setPopupVisible(false);
			}
		}
	}

	// Plays videoLayer's video index (its source) full screen, from the cache when it is there,
	// from its start. Stopping needs nothing: the video plays in its own activity.
	void playVideo(String source, int index, String frame, boolean play, int startPosition) {
		if (play) {
			String path = DeviceMemory.downloadResource("null", catalogueId, videoLayer.videos[index].getId(), "video", editionVersion, false, null);
			Intent intent = new Intent(this, VideoFull.class);
			intent.putExtra("URL", path != null ? path : source);
			startActivity(intent);
		}
	}

	boolean goToPrevPage(int source, boolean reload)
	{
		pendingPage = -1;
		boolean moved;
		// Pages are 1-based, so page 1 has no previous page and returns false.
		if (currentPage > 1)
		{
			// without a previous page, a sub page goes back to its main page
			if (getPreviousPage() == -1 && pageIndex.isSubPage(currentPage))
			{
				goToPage(pageIndex.getParentPage(currentPage), reload, source);
				moved = true;
			}
			else
			{
				// State is saved and the leave callback fires while currentPage still names the
				// page being left.
				savePageState(currentPage, pageFlipper.getDisplayedChild());
				pageStateListener.onPageLeft(pageFlipper.getDisplayedChild(), currentPage);
				loadingBar.setVisibility(View.VISIBLE);
				int page = getPreviousPage();
				currentPage = page;
				cancelled = true;
				targetPage = page;
				pageFlipper.setInAnimation(slideInLeftAnimation);
				// Starts the slide from where the current image sits, as a fraction of the view
				// width. An image shifted 0.4 of the width to the right slides on to 1.0 in (1 -
				// 0.4) * 500 = 300 ms.
				float offset = (getDisplayedRect(pageViews[pageFlipper.getDisplayedChild()]).left - getContentLeft()) / screenWidth;
				Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, offset, Animation.RELATIVE_TO_PARENT, 1.0F,
						Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
				// The offset is capped at 1 only for the duration, so an offset above 1 gives 0
				// ms. A negative offset gives more than 500 ms: -0.2 gives 600 ms.
				animation.setDuration((int) ((1.0F - (offset > 1.0F ? 1.0F : offset)) * 500.0F));
				animation.setInterpolator(decelerateInterpolator);
				pageFlipper.setOutAnimation(animation);
				pageFlipper.setInAnimation(slideInLeftAnimation);
				int slot = pageIndex.getSlot(page);
				Common.recycleAndClear(pageViews[findPreviousSlot(slot)]);
				// The page is loaded only when its slot has no image yet or a reload is requested.
				if (pageViews[slot].getDrawable() == null || reload)
				{
					new PageDecodeTask(this)
							.execute(new Integer[]{Integer.valueOf(slot), Integer.valueOf(page), Integer.valueOf(1),
							Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(page), Integer.valueOf(-1)});
				}
				// The animations are set before the child switch, so the switch plays them.
				pageFlipper.setDisplayedChild(slot);
				lastFlipTime = SystemClock.uptimeMillis();
				Thread thread = new Thread(new PageAdvanceTask(this, reload, slot, page), "***goToPrevPage");
				thread.setPriority(Thread.NORM_PRIORITY);
				thread.start();
				fitPageToScreen(page);
				applyImageMatrix(pageFlipper.getDisplayedChild());
				pageLabel.setText(formatPageLabel(page, totalPages));
				trackPageView(page, source);
				moved = true;
			}
		}
		else
		{
			moved = false;
		}
		return moved;
	}

	public static int getElementStatus(int elementId)
	{
		int index = interactiveLayer.indexOf(elementId);
		// Unknown ids give status 0.
		return index != -1 ? interactiveLayer.elements[index].getState() : 0;
	}

	/** Adds the element view to the page layout of the slot, on top or at its own position. */
	static void attachElementView(int index, int slot, String order)
	{
		if (interactiveLayer.hasElement(index))
		{
			if (order.equals("top"))
			{
				// An already attached "top" element is only raised, since adding a view that
				// already has a parent is not allowed.
				if (interactiveLayer.elements[index].getParent() != null)
				{
					interactiveLayer.elements[index].bringToFront();
				}
				else
				{
					bottomLayers[slot].addView(interactiveLayer.elements[index]);
				}
			}
			else if (interactiveLayer.elements[index].getParent() == null && index < interactiveLayer.elements.length)
			{
				// Inserts at the element's own index when the layout has a child at that position,
				// else appends. With 3 children, index 2 goes to position 2 and index 5 goes to
				// the end.
				if (bottomLayers[slot].getChildCount() - 1 < index)
				{
					bottomLayers[slot].addView(interactiveLayer.elements[index]);
				}
				else
				{
					bottomLayers[slot].addView(interactiveLayer.elements[index], index);
				}
			}
		}
	}

	/** Fills in the start position of the animation where it is still unset. */
	private static void applyDefaultPosition(ElementAnimation animation, int x, int y)
	{
		if (animation.usePagePosition)
		{
			// Integer.MAX_VALUE marks an unset coordinate, and set ones are kept. Nothing changes
			// unless usePagePosition is true.
			if (animation.startX == Integer.MAX_VALUE)
			{
				animation.startX = x;
			}
			if (animation.startY == Integer.MAX_VALUE)
			{
				animation.startY = y;
			}
		}
	}

	private void setBarsEnabled(boolean enabled)
	{
		if (!hideToolbar)
		{
			bottomBar.setEnabled(enabled);
			// Children are set one by one, as disabling a layout does not disable its children.
			// Bars configured as hidden are left untouched.
			for (int i = 0; i < bottomBar.getChildCount(); i++)
			{
				bottomBar.getChildAt(i).setEnabled(enabled);
			}
		}
		if (!hideHeader)
		{
			topBar.setEnabled(enabled);
			for (int i = 0; i < topBar.getChildCount(); i++)
			{
				topBar.getChildAt(i).setEnabled(enabled);
			}
		}
	}

	// The page spinner while page bitmaps load: shown while any of the total asked for is pending.
	private void setLoadingState(int pending, int total) {
		loadingBar.setVisibility(pending > 0 ? View.VISIBLE : View.GONE);
	}

	final boolean goToUpPage(int source, boolean reload)
	{
		boolean moved = true;
		pendingPage = -1;
		if (findUpPage() != -1)
		{
			savePageState(Player.currentPage, pageFlipper.getDisplayedChild());
			pageStateListener.onPageLeft(pageFlipper.getDisplayedChild(), Player.currentPage);
			loadingBar.setVisibility(View.VISIBLE);
			// The page being left is captured before currentPage changes and handed to the
			// runnable.
			int previousPage = Player.currentPage;
			int page = pageIndex.getUpPage(Player.currentPage);
			Player.currentPage = page;
			cancelled = true;
			targetPage = page;
			// The direction is 1.0 here and -1.0 for the down page.
			animatePageTransition(page, pageFlipper.getDisplayedChild(), 1.0F);
			int slot = pageIndex.getSlot(page);
			pageFlipper.setDisplayedChild(slot);
			lastFlipTime = SystemClock.uptimeMillis();
			Thread thread = new Thread(new DownPageRunnable(this, reload, previousPage, page), "***goToUpPage");
			thread.setPriority(Thread.NORM_PRIORITY);
			thread.start();
			fitPageToScreen(page);
			applyImageMatrix(pageFlipper.getDisplayedChild());
			pageLabel.setText(formatPageLabel(page, totalPages));
			trackPageView(page, source);
		}
		else
		{
			moved = false;
		}
		return moved;
	}

	public static int getCurrentPage()
	{
		return currentPage;
	}

	/**
	 * Maps a navigation action to 0 = page number, 1 = next main page, 2 = next page,
	 * 3 = previous main page, 4 = previous page, 5 = current main page, -1 = unknown.
	 */
	private static int parseNavigationAction(String action)
	{
		// Starts at 4, so "gotopreviouspage" and "prev" keep the previous-page result without a
		// branch of their own.
		int type = 4;
		// Any number other than -1 is a page number. The string "-1" falls through the name checks
		// and yields -1.
		if (Common.parseIntOrDefault(action, -1) != -1)
		{
			type = 0;
		}
		else if (action.compareTo("gotopreviouspage") != 0)
		{
			if (action.compareTo("gotonextpage") == 0)
			{
				type = 2;
			}
			else if (action.compareTo("gotonextmainpage") == 0)
			{
				type = 1;
			}
			else if (action.compareTo("gotopreviousmainpage") == 0)
			{
				type = 3;
			}
			else if (action.compareTo("gotocurrentmainpage") == 0)
			{
				type = 5;
			}
			else if (action.compareTo("next") == 0)
			{
				type = 2;
			}
			else if (action.compareTo("prev") != 0)
			{
				type = action.compareTo("nextmain") == 0 ? 1 : action.compareTo("main") == 0 ? 5 : -1;
			}
		}
		return type;
	}

	private void trackPageView(int page, int source)
	{
		statisticsReporter.logPageView(page, source);
	}

	/** Scales the page image of the slot to fit the view and centers it. */
	static void fitPageToView(Player player, int page, int slot)
	{
		player.resetZoom();
		// Fits the whole page using the smaller of the two ratios; the page is 1-based. A
		// 1000x1500 page in a 1080x1920 view gets scale 1.08, giving 1080x1620, and is shifted by
		// (0, 150) to centre it.
		float scale = Math.min(player.screenWidth / player.pageWidths[page - 1], player.screenHeight / player.pageHeights[page - 1]);
		player.imageMatrix.reset();
		player.imageMatrix.postScale(scale, scale);
		player.imageMatrix.postTranslate(player.centerX - player.pageWidths[page - 1] / 2.0F * scale,
				player.centerY - scale * (player.pageHeights[page - 1] / 2.0F));
		player.pageViews[slot].setImageMatrix(player.imageMatrix);
	}

	// fitPageToView fits pages decoded off screen: their zoom is the slot's matrix, which the fit
	// sets anew. The sharper image and its loads belong to the page on display and stay.
	final void resetZoom() {
	}

	private void showThumbnails(boolean show)
	{
		if (show)
		{
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
			animation.setDuration(300L);
			animation.setInterpolator(barInterpolator);
			// Thumbnails are shown together with the bars and scrolled to the current page.
			toggleBars(true);
			thumbnailScroll.startAnimation(animation);
			thumbnailScroll.setVisibility(View.VISIBLE);
			highlightThumbnail(currentPage);
		}
		else
		{
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
			animation.setInterpolator(barInterpolator);
			animation.setDuration(300L);
			thumbnailScroll.startAnimation(animation);
			thumbnailScroll.setVisibility(View.GONE);
		}
	}

	public static boolean isElementReady(int elementId)
	{
		int index = interactiveLayer.indexOf(elementId);
		// Returns false for an unknown id and for a null element view.
		return index != -1 && interactiveLayer.elements[index] != null && interactiveLayer.elements[index].isReady();
	}

	private boolean goToDownPage(int source, boolean reload)
	{
		boolean moved = true;
		pendingPage = -1;
		if (findDownPage() != -1)
		{
			savePageState(Player.currentPage, pageFlipper.getDisplayedChild());
			pageStateListener.onPageLeft(pageFlipper.getDisplayedChild(), Player.currentPage);
			loadingBar.setVisibility(View.VISIBLE);
			int previousPage = Player.currentPage;
			int page = pageIndex.getDownPage(Player.currentPage);
			Player.currentPage = page;
			cancelled = true;
			targetPage = page;
			animatePageTransition(page, pageFlipper.getDisplayedChild(), -1.0F);
			int slot = pageIndex.getSlot(page);
			pageFlipper.setDisplayedChild(slot);
			lastFlipTime = SystemClock.uptimeMillis();
			Thread thread = new Thread(new DownPageRunnable(this, reload, previousPage, page), "***goToDownPage");
			thread.setPriority(Thread.NORM_PRIORITY);
			thread.start();
			fitPageToScreen(page);
			applyImageMatrix(pageFlipper.getDisplayedChild());
			pageLabel.setText(formatPageLabel(page, totalPages));
			trackPageView(page, source);
		}
		else
		{
			moved = false;
		}
		return moved;
	}

	public static int getCatalogueId()
	{
		return catalogueId;
	}

	public static int getLayerIndex(int elementId)
	{
		return interactiveLayer.indexOf(elementId);
	}

	final void trackGallerySlide(int galleryId, int imageNumber)
	{
		statisticsReporter.trackSlide(galleryId, imageNumber);
	}

	/**
	 * Creates the element views (boxes, overlays, contents) of every page shown
	 * together with the given page. Stops as soon as loading is cancelled or the
	 * load session is no longer current.
	 */
	static void mountPageElements(Player player, int slot, int page) {
		if (!player.cancelled) {
			Log.d("eDitionPlayer.Player", "mountPageElementsAsync.start (" + slot + ") page: " + page);
			int pageIdx = page - 1;
			int endIdx;
			// Page 1 and single pages mount alone. Otherwise a whole spread of
			// pageSteps[orientationIndex] pages is mounted from this page on. For example, page 4
			// with a step of 2 gives pageIdx 3 and endIdx 5, so indexes 3 and 4 are mounted.
			if (page != 1 && !player.isLastSpread(page)) {
				endIdx = pageSteps[orientationIndex] + pageIdx;
			} else {
				endIdx = pageIdx + 1;
			}
			prepareLayout();
			int boxCount = 0;
			int contentCount = 0;
			int overlayCount = 0;
			// The first pass only counts elements over the spread, so each view array can be sized
			// once and shared by all its pages.
			for (int i = pageIdx; i < endIdx; i++) {
				if (player.hotspots.pages[i].rectLinks != null && player.hotspots.pages[i].rectLinks.length > 0) {
					boxCount += player.hotspots.pages[i].rectLinks.length;
				}
				if (player.hotspots.pages[i].polyLinks != null && player.hotspots.pages[i].polyLinks.length > 0) {
					contentCount += player.hotspots.pages[i].polyLinks.length;
				}
				if (player.hotspots.pages[i].shapeLinks != null && player.hotspots.pages[i].shapeLinks.length > 0) {
					overlayCount += player.hotspots.pages[i].shapeLinks.length;
				}
			}
			// With no elements on any mounted page, no view arrays are allocated here.
			if (boxCount + overlayCount + contentCount != 0) {
				if (boxCount > 0) {
					player.pageNavigator.boxViews = new BoxElementView[boxCount];
				}
				if (overlayCount > 0) {
					player.pageNavigator.linkViews = new OverlayElementView[overlayCount];
				}
				if (contentCount > 0) {
					player.pageNavigator.mediaViews = new ContentElementView[contentCount];
				}
				int pageOffset = 0;
				int boxIdx = 0;
				int contentIdx = 0;
				int overlayIdx = 0;
				while (pageIdx < endIdx) {
					if (player.cancelled) {
						return;
					}
					int nextPageOffset = pageOffset + 1;
					// Each page's elements are shifted by its position in the spread. With a width
					// of 768, the second page gets an xOffset of 768.
					int xOffset = Player.pageWidth * pageOffset;
					if (!player.cancelled && player.hotspots.pages[pageIdx].rectLinks != null && player.hotspots.pages[pageIdx].rectLinks.length > 0) {
						int length = player.hotspots.pages[pageIdx].rectLinks.length;
						for (int i = 0; !player.cancelled && i < length; i++) {
							// Once a newer load session has started, this run stops and leaves the
							// rest of its elements unmounted.
							if (!player.pageNavigator.isSessionValid(currentPage)) {
								return;
							}
							if (!player.cancelled) {
								HotspotPage hotspotPage = player.hotspots.pages[pageIdx];
								if ((hotspotPage.rectLinks != null && i < hotspotPage.rectLinks.length && hotspotPage.rectLinks[i] != null ? 1 : 0) != 0) {
									player.pageNavigator.boxViews[boxIdx] = new BoxElementView(player, player.hotspots.pages[pageIdx].rectLinks[i].source,
											player.hotspots.pages[pageIdx].rectLinks[i].x, player.hotspots.pages[pageIdx].rectLinks[i].y,
											player.hotspots.pages[pageIdx].rectLinks[i].type, player.hotspots.pages[pageIdx].rectLinks[i].bounds, xOffset, boxIdx, pageIdx);
									player.pageNavigator.hotspots.add(player.pageNavigator.boxViews[boxIdx]);
									player.pageNavigator.elements.add(player.hotspots.pages[pageIdx].rectLinks[i]);
									player.pageNavigator.elementIds.add(Integer.valueOf(player.hotspots.pages[pageIdx].rectLinks[i].id));
								}
							}
							if (!player.cancelled) {
								PageNavigator holder = player.pageNavigator;
								// The slot may still be null if the entry was null. The guard
								// keeps setIndex and setId off empty slots.
								if ((holder.boxViews != null && boxIdx < holder.boxViews.length && holder.boxViews[boxIdx] != null ? 1 : 0) != 0) {
									player.pageNavigator.boxViews[boxIdx].setIndex(i);
									player.pageNavigator.boxViews[boxIdx].setId(player.hotspots.pages[pageIdx].rectLinks[i].id);
								}
							}
							// The index advances even when no view was made, so slot numbers match
							// the counts from the first pass.
							boxIdx++;
						}
					}
					if (!player.cancelled && player.hotspots.pages[pageIdx].shapeLinks != null && player.hotspots.pages[pageIdx].shapeLinks.length > 0) {
						int length = player.hotspots.pages[pageIdx].shapeLinks.length;
						for (int i = 0; !player.cancelled && i < length; i++) {
							if (!player.pageNavigator.isSessionValid(currentPage)) {
								return;
							}
							if (!player.cancelled) {
								HotspotPage hotspotPage = player.hotspots.pages[pageIdx];
								if ((hotspotPage.shapeLinks != null && i < hotspotPage.shapeLinks.length && hotspotPage.shapeLinks[i] != null ? 1 : 0) != 0) {
									player.pageNavigator.linkViews[overlayIdx] = new OverlayElementView(player, player.hotspots.pages[pageIdx].shapeLinks[i].source,
											player.hotspots.pages[pageIdx].shapeLinks[i].x, player.hotspots.pages[pageIdx].shapeLinks[i].y,
											player.hotspots.pages[pageIdx].shapeLinks[i].type, player.hotspots.pages[pageIdx].shapeLinks[i].bounds, xOffset, overlayIdx, pageIdx);
									player.pageNavigator.hotspots.add(player.pageNavigator.linkViews[overlayIdx]);
									player.pageNavigator.elements.add(player.hotspots.pages[pageIdx].shapeLinks[i]);
									player.pageNavigator.elementIds.add(Integer.valueOf(player.hotspots.pages[pageIdx].shapeLinks[i].id));
								}
							}
							if (!player.cancelled) {
								PageNavigator holder = player.pageNavigator;
								if ((holder.linkViews != null && overlayIdx < holder.linkViews.length && holder.linkViews[overlayIdx] != null ? 1 : 0) != 0) {
									player.pageNavigator.linkViews[overlayIdx].setIndex(i);
									player.pageNavigator.linkViews[overlayIdx].setId(player.hotspots.pages[pageIdx].shapeLinks[i].id);
								}
							}
							overlayIdx++;
						}
					}
					if (!player.cancelled && player.hotspots.pages[pageIdx].polyLinks != null && player.hotspots.pages[pageIdx].polyLinks.length > 0) {
						int length = player.hotspots.pages[pageIdx].polyLinks.length;
						for (int i = 0; !player.cancelled && i < length; i++) {
							if (!player.pageNavigator.isSessionValid(currentPage)) {
								return;
							}
							if (!player.cancelled) {
								HotspotPage hotspotPage = player.hotspots.pages[pageIdx];
								// A content entry without a source gets no view, but its slot is
								// still used up below.
								if ((hotspotPage.polyLinks != null && i < hotspotPage.polyLinks.length && hotspotPage.polyLinks[i] != null ? 1 : 0) != 0
										&& player.hotspots.pages[pageIdx].polyLinks[i].source != null) {
									player.pageNavigator.mediaViews[contentIdx] = new ContentElementView(player, player.hotspots.pages[pageIdx].polyLinks[i].source,
											player.hotspots.pages[pageIdx].polyLinks[i].bounds, xOffset, contentIdx, pageIdx);
									player.pageNavigator.hotspots.add(player.pageNavigator.mediaViews[contentIdx]);
									player.pageNavigator.elements.add(player.hotspots.pages[pageIdx].polyLinks[i]);
									player.pageNavigator.elementIds.add(Integer.valueOf(player.hotspots.pages[pageIdx].polyLinks[i].id));
								}
							}
							if (!player.cancelled) {
								PageNavigator holder = player.pageNavigator;
								if ((holder.mediaViews != null && contentIdx < holder.mediaViews.length && holder.mediaViews[contentIdx] != null ? 1 : 0) != 0) {
									player.pageNavigator.mediaViews[contentIdx].setIndex(i);
									player.pageNavigator.mediaViews[contentIdx].setId(player.hotspots.pages[pageIdx].polyLinks[i].id);
								}
							}
							contentIdx++;
						}
					}
					pageIdx++;
					pageOffset = nextPageOffset;
				}
				Log.d("eDitionPlayer.Player", "mountPageElementsAsync.end (" + slot + ") page: " + page);
				return;
			}
			return;
		}
	}

	/**
	 * Only one error is kept. Key "0" is overwritten each time, and commit writes it before
	 * returning.
	 */
	private void saveLastError(String errorText) {
		SharedPreferences prefs = getSharedPreferences("LastError", MODE_PRIVATE);

		String toSend = "ID " + String.valueOf(catalogueId) + " " + errorText;
		debugInfo = errorText;
		prefs
		.edit()
		.putString(
				"" + 0,
				toSend)
		.commit();

	}

	public static int getPageHeight() {
		return pageHeight;
	}

	public static int getPageState(int page) {
		// After destroy the cache is not read at all, and 0 is returned.
		if (destroyed)
			return 0;
		// The page number is used directly as the cache index.
		return interactiveLayer.elements[page].getState();
	}

	/**
	 * Returns the first page of the spread that contains the given page.
	 */
	static int alignPage(Player player, int page) {
		// Page 1 always stands alone and is never grouped into a spread.
		if (page == 1) {
			page = 1;
		} else if (!player.forceRedraw) {
			// This rounds down to a multiple of the step. With a step of 2, page 5 becomes 4 and
			// page 4 stays 4.
			page -= page % pageSteps[orientationIndex];
		} else if (player.pageIndex.isSpread(page)) {
			page = player.pageIndex.getSpreadStart(page);
		}
		return page;
	}

	private static String appendEdpi(String url) {
			// The separator depends on whether a query string already exists. For example, "a?b=1"
			// becomes "a?b=1&edpi=3" and "a" becomes "a?edpi=3".
			url = url.concat(url.contains("?") ? "&" : "?");
			url = url.concat("edpi").concat("=");
			url = url.concat("3");
			return url;
	}

    final void mountInteractiveElements(int slotIndex, int pageNum) {// mounts interactive elements on page
        overlayStore.setPage(pageNum); // the swipe holder takes this page's elements
        if (!cancelled && !isFinishing()) {
            Log.d("eDitionPlayer.Player", "mountInteractiveElements.start (" + slotIndex + ") page: " + pageNum);
            final int startPage = pageNum - 1;
            // The spread covers pages startPage..endPage-1, as 0-based indices. The first page and
            // the last spread show one page only. Otherwise the spread covers pageSteps pages. For
            // example, pageNum 4 with two pages per step mounts indices 3 and 4.
            final int endPage = (pageNum == 1 || isLastSpread(pageNum)) ? (pageNum) : (pageNum - 1 + pageSteps[orientationIndex]);
            int numAnimatedPages = 0;
            int numPhotoElements = 0;
            int numPictures = 0;
            int numSimpleAnimations = 0;
            int numSwipeFrames = 0;
            int numTextElements = 0;
            int numGalleryElements = 0;
            // The first pass only counts elements of each type over the spread so that each holder
            // array gets its exact size. Images are split: getPictureCount() of them become
            // PictureElements and the rest become PhotoElements.
            for (int i = startPage; i < endPage; i++) {
                if (pageData.pages[i].images != null && pageData.pages[i].images.length > 0)
                    numAnimatedPages += pageData.pages[i].images.length;
                if (pageData.pages[i].videos != null && pageData.pages[i].videos.length > 0)
                    numSimpleAnimations += pageData.pages[i].videos.length;
                if (pageData.pages[i].swipes != null && pageData.pages[i].swipes.length > 0) {
                    numSwipeFrames += pageData.pages[i].swipes.length;
                }
                if (pageData.pages[i].audios != null && pageData.pages[i].audios.length > 0) {
                    numTextElements += pageData.pages[i].audios.length;
                }
                if (pageData.pages[i].photoGalleries != null && pageData.pages[i].photoGalleries.length > 0) {
                	int pictures = pageData.pages[i].getPictureCount();
                	numPictures += pictures;
                	numPhotoElements += pageData.pages[i].photoGalleries.length - pictures;
                }
                if (pageData.pages[i].textBoxes != null && pageData.pages[i].textBoxes.length > 0) {
                    numGalleryElements += pageData.pages[i].textBoxes.length;
                }
                
            }
            // With nothing interactive on the whole spread, the download count still advances by
            // pageSteps * 4 so that the slot's total comes out the same.
            if ((numAnimatedPages + numPhotoElements + numSimpleAnimations + numSwipeFrames + numTextElements + numPictures + numGalleryElements) != 0) {
                if (!cancelled) {
                    // A holder array is replaced only when its count is non-zero. A type absent
                    // from this spread keeps whatever array it already had.
                    if (numAnimatedPages > 0) {
                        interactiveLayer.elements = new AnimatedPage[numAnimatedPages];
                    }
                    if (numPhotoElements > 0) {
                        this.linkResolver.photoElements = new PhotoElement[numPhotoElements];
                    }
                    if (numSimpleAnimations > 0) {
                        this.animationHolder.elements = new AnimationElement[numSimpleAnimations];
                    }
                    if (numSwipeFrames > 0) {
                        this.overlayStore.elements = new SwipeElement[numSwipeFrames];
                    }
                    if (numTextElements > 0) {
                        this.hotspotStore.elements = new TextElement[numTextElements];
                    }
                    if (numPictures > 0) {
                        this.linkResolver.pictureElements = new PictureElement[numPictures];
                    }
                    if (numGalleryElements > 0)
                        this.elementStore.elements = new GalleryElement[numGalleryElements];
                    if (!cancelled) {
                        prepareLayout();
                        int slotOrder = 0; // array counters for all types of elements
                        int animatedSlot = 0;
                        int photoSlot = 0;
                        int animationSlot = 0;
                        int swipeSlot = 0;
                        int textSlot = 0;
                        int pictureSlot = 0;
                        int gallerySlot = 0;
                        // Mounting goes ahead only if every holder is bound to the page now shown;
                        // otherwise the method returns before the ready flag is reset and before
                        // any download count is added. Text and gallery holders are compared
                        // against the first page of the spread (currentPage minus currentPage %
                        // pageSteps). For example, page 5 with two pages per step gives 4. On page
                        // 1 that comparison is skipped.
                        if (!interactiveLayer.matchesPage(Player.currentPage) 
                        		|| !this.linkResolver.matchesPage(Player.currentPage)
                                || !this.animationHolder.matchesPage(Player.currentPage) 
                                || !this.overlayStore.matchesPage(Player.currentPage)
                                || !(currentPage == 1 ? true :
                                (this.hotspotStore.page == Player.currentPage - Player.currentPage % pageSteps[orientationIndex]))
                                || !(Player.currentPage == 1 ? true :
                                this.elementStore.page == Player.currentPage - Player.currentPage % pageSteps[orientationIndex])) {
                            return;
                        }
                        // The current horizontal zoom of the screen matrix combined with the base
                        // scale. Every element is laid out with this same factor.
                        final float scaleFactor = Common.getMatrixValue(screenMatrix, Matrix.MSCALE_X) * baseScale;
                        // Cleared before mounting begins; the loaders started below count in
                        // this entry for the slot.
                        loadedPictureCounts[slotIndex] = 0; // reset
                        int pictureCounter = 0;
                        for (int pn = startPage; pn < endPage; pn++) {// main elements loop starts here
                            // The cancel and finishing state is checked before each page, before
                            // each element and after each element. Mounting can stop between any
                            // two views, which leaves a partly filled slot.
                            if (cancelled || isFinishing())
                            	return;
                            // The horizontal offset of this page inside the slot layout. With
                            // pageWidth 768, the first page of a spread sits at 0 and the second
                            // at 768.
                            final int pageOffset = Player.pageWidth * slotOrder++;
                            if (!pageData.pages[pn].isEmpty()) {
                                for (int elementPtr = 0; elementPtr < pageData.pages[pn].modules.length; elementPtr++) {
                                    if (cancelled || isFinishing())
                                    	return;
                                    // elementOrder fixes the z-order in which views are added.
                                    // Each entry gives a type and an index into that type's array
                                    // on the page. Types 1 and 6 both index images.
                                    int elementIndex = pageData.pages[pn].modules[elementPtr].index;
                                    switch (pageData.pages[pn].modules[elementPtr].type) {
                                        case 1: {// photo elements
                                            if (pageData.pages[pn].photoGalleries[elementIndex] == null)
                                                break;
                                            // A null entry breaks out before its slot counter
                                            // moves on. Unused slots at the end of the holder
                                            // array then stay null.
                                            int left = pageData.pages[pn].photoGalleries[elementIndex].left;
                                            int top = pageData.pages[pn].photoGalleries[elementIndex].top;
                                            int elementHeight = pageData.pages[pn].photoGalleries[elementIndex].height;
                                            int elementWidth = pageData.pages[pn].photoGalleries[elementIndex].width;
                                            int numImages = pageData.pages[pn].photoGalleries[elementIndex].gallery.entries.length;
                                            // In milliseconds, truncated: an interval of 2.5 gives
                                            // 2500. Any interval under 0.001 gives 0, which counts
                                            // as no slideshow.
                                            int intervalMillis = (int) (pageData.pages[pn].photoGalleries[elementIndex].gallery.interval * 1000.0F);
                                            int maxScale = pageData.pages[pn].photoGalleries[elementIndex].gallery.maxScale;
                                            boolean zoomEnabled = pageData.pages[pn].photoGalleries[elementIndex].gallery.zoomEnabled;
                                            this.linkResolver.photoElements[photoSlot] = new PhotoElement(this, left, top, elementWidth, elementHeight,
                                                    numImages, maxScale, intervalMillis, zoomEnabled, pageOffset, elementIndex, pn);
                                            this.annotationHolder.elements.add(this.linkResolver.photoElements[photoSlot]);
                                            this.linkResolver.photoElements[photoSlot].setTag(elementIndex);
                                            this.linkResolver.photoElements[photoSlot].setPage(pn + 1);
                                            this.linkResolver.photoElements[photoSlot].setId(pageData.pages[pn].photoGalleries[elementIndex].id);
                                            this.linkResolver.photoElements[photoSlot].applyLayout(scaleFactor, pageLayoutParams, Player.pageSampleSizes[pn]);
                                            PhotoGalleriesActivator.loadPictures(this, this.linkResolver.photoElements[photoSlot], pageData.pages[pn].photoGalleries[elementIndex]);
                                            // A touch listener is attached only when the photo can
                                            // zoom, advances on a timer or is marked clickable.
                                            // Otherwise it gets no gesture handling.
                                            if (zoomEnabled || intervalMillis != 0 || pageData.pages[pn].photoGalleries[elementIndex].gallery.hasLinks)
                                            	this.linkResolver.photoElements[photoSlot].setListener(gestureListener);
                                            // A View can have only one parent, and addView throws
                                            // if it already has one. A view reused from an earlier
                                            // mount is therefore detached first. The same step
                                            // precedes every addView below.
                                            if (this.linkResolver.photoElements[photoSlot].getParent() != null) {
                                                ((RelativeLayout) this.linkResolver.photoElements[photoSlot].getParent()).removeView(linkResolver.photoElements[photoSlot]);  
                                            }
                                            if (!cancelled && !isFinishing())
                                            	Player.bottomLayers[slotIndex].addView(linkResolver.photoElements[photoSlot]);
                                            photoSlot++;
                                            break;
                                        }
                                        case 2: {// animated elements
                                            if (pageData.pages[pn].images[elementIndex] == null)
                                                break;
                                            int left = pageData.pages[pn].images[elementIndex].x;
                                            int top = pageData.pages[pn].images[elementIndex].y;
                                            int frameWidth = pageData.pages[pn].images[elementIndex].width;
                                            int frameHeight = pageData.pages[pn].images[elementIndex].height;
                                            int numFrames = pageData.pages[pn].images[elementIndex].frameCount;
                                            int duration = pageData.pages[pn].images[elementIndex].duration;
                                            String url = pageData.pages[pn].images[elementIndex].url;
                                            // An overlay exists when either the overlay type or
                                            // the overlay source is non-empty. It is masked when
                                            // the type contains "mask".
                                            boolean hasOverlay = !pageData.pages[pn].images[elementIndex].overlayType.equals("") ||
                                            		!pageData.pages[pn].images[elementIndex].overlaySource.equals("");
                                            boolean masked = pageData.pages[pn].images[elementIndex].overlayType.contains("mask");
                                            interactiveLayer.elements[animatedSlot] = new AnimatedPage(
                                            		this, left, top, frameWidth, frameHeight, scaleFactor, pn + 1, pageOffset,
                                            		elementIndex, numFrames, duration, url, hasOverlay, masked);
                                            interactiveLayer.elements[animatedSlot].setScreenSize((int) screenWidth, (int) screenHeight);
                                            interactiveLayer.elementIds.add(pageData.pages[pn].images[elementIndex].id);
                                            if (interactiveLayer.elements[animatedSlot] != null) {
                                                interactiveLayer.elements[animatedSlot].setTag(elementIndex);
                                                interactiveLayer.elements[animatedSlot].setId(pageData.pages[pn].images[elementIndex].id);
                                                if (interactiveLayer.elements[animatedSlot].getParent() != null) {
                                                    ((RelativeLayout) interactiveLayer.elements[animatedSlot].getParent()).removeView(interactiveLayer.elements[animatedSlot]);  
                                                }
                                                if (!cancelled) {
                                                	Player.bottomLayers[slotIndex].addView(interactiveLayer.elements[animatedSlot]);
                                                    pageData.pages[pn].images[elementIndex].surfaceAdded = true;
                                                }
                                                interactiveLayer.elements[animatedSlot].applyLayout(scaleFactor, pageLayoutParams, Player.pageSampleSizes[pn]);
                                                // Touch is enabled only when the element is neither
                                                // on hold nor carrying an overlay type.
                                                interactiveLayer.elements[animatedSlot].setInteractive(!(pageData.pages[pn].images[elementIndex].onHold || !pageData.pages[pn].images[elementIndex].overlayType.equals("")));
                                                interactiveLayer.elements[animatedSlot].setTouchListener(this.interactiveTouchListener);
                                                if (interactiveLayer.elements[animatedSlot].isLoadable()) {
                                                    final int oid = pageData.pages[pn].images[elementIndex].id;
                                                    // A preloaded element whose id is neither ready nor
                                                    // downloaded is laid out at once if not on hold. If
                                                    // on hold, it goes to the async loader with mode 0.
                                                    // Every other loadable element goes to the loader
                                                    // with mode 1 when not on hold and mode 0 when on
                                                    // hold.
                                                    if (pageData.pages[pn].images[elementIndex].preload
                                                            && !isElementReady(oid)
                                                            && !isElementDownloaded(oid)) {
                                                        if (!pageData.pages[pn].images[elementIndex].onHold) {
                                                            loadPictureAsync(slotIndex, pn, animatedSlot, pageData.pages[pn].images[elementIndex].id);
                                                        } else {
                                                            new InteractiveElementLoader(this).execute(new Integer[]{slotIndex, pn, animatedSlot, 0, 0});
                                                        }
                                                    } else {
                                                        new InteractiveElementLoader(this).execute(new Integer[]{slotIndex, pn, animatedSlot, !pageData.pages[pn].images[elementIndex].onHold ? 1 : 0, 0});
                                                    }
                                                }
                                                // Counts the animated elements mounted on the
                                                // spread; PictureLoadCounter receives this total.
                                                pictureCounter++;
                                            }
                                            animatedSlot++;
                                            break;
                                        }
                                        case 3: {// simple animations
                                            if (pageData.pages[pn].videos[elementIndex] == null)
                                                break;
                                            int left = pageData.pages[pn].videos[elementIndex].x;
                                            int top = pageData.pages[pn].videos[elementIndex].y;
                                            int height = pageData.pages[pn].videos[elementIndex].height;
                                            int width = pageData.pages[pn].videos[elementIndex].width;
                                            this.animationHolder.elements[animationSlot] = new AnimationElement(this, left, top, width, height, pageOffset, elementIndex, pageData.pages[pn].videos[elementIndex].id);
                                            this.annotationHolder.elements.add(this.animationHolder.elements[animationSlot]);
                                            this.animationHolder.elements[animationSlot].applyLayout(Common.getMatrixValue(screenMatrix, Matrix.MSCALE_X) * baseScale, pageLayoutParams, Player.pageSampleSizes[pn]);
                                            this.animationHolder.elements[animationSlot].setContent(pageData.pages[pn].videos[elementIndex].url);
                                            this.animationHolder.elements[animationSlot].setListener(animationClickListener);
                                            this.animationHolder.elements[animationSlot].setTag(elementIndex);
                                            this.animationHolder.elements[animationSlot].setId(pageData.pages[pn].videos[elementIndex].id);
                                            this.animationHolder.elements[animationSlot].setPage(pn + 1);
                                            if (this.animationHolder.elements[animationSlot].getParent() != null) {
                                                ((RelativeLayout) this.animationHolder.elements[animationSlot].getParent()).removeView(animationHolder.elements[animationSlot]);
                                            }
                                            // An inactive animation is put in its initial state
                                            // before it is added. When a source exists, loading is
                                            // shown and an async loader fills slot animationSlot.
                                            if (!pageData.pages[pn].videos[elementIndex].autoPlay)
                                                 animationHolder.elements[animationSlot].initState();
                                            if (pageData.pages[pn].videos[elementIndex].imageUrl != null) {
                                                this.animationHolder.elements[animationSlot].startLoading();
                                            	new AnimationLoader(this).execute(new Integer[]{slotIndex, pn, animationSlot});
                                            }
                                            if (!cancelled && !isFinishing())
                                            	Player.bottomLayers[slotIndex].addView(this.animationHolder.elements[animationSlot]);
                                            animationSlot++;
                                            break;
                                        }
                                        case 4: {// swipe elements
                                            if (pageData.pages[pn].swipes[elementIndex] == null)
                                                break;
                                            int left = pageData.pages[pn].swipes[elementIndex].x;
                                            int top = pageData.pages[pn].swipes[elementIndex].y;
                                            int height = pageData.pages[pn].swipes[elementIndex].height;
                                            int width = pageData.pages[pn].swipes[elementIndex].width;
                                            this.overlayStore.elements[swipeSlot] = new SwipeElement(this, left, top, width, height, pageOffset, elementIndex, pageData.pages[pn].swipes[elementIndex].id);
                                            this.annotationHolder.elements.add(this.overlayStore.elements[swipeSlot]);
                                            this.overlayStore.elements[swipeSlot].applyLayout(Common.getMatrixValue(screenMatrix, Matrix.MSCALE_X) * baseScale, pageLayoutParams, Player.pageSampleSizes[pn]);
                                            this.overlayStore.elements[swipeSlot].setContent(pageData.pages[pn].swipes[elementIndex].youtubeId);
                                            this.overlayStore.elements[swipeSlot].setListener(frameListener);
                                            this.overlayStore.elements[swipeSlot].setTag(elementIndex);
                                            this.overlayStore.elements[swipeSlot].setId(pageData.pages[pn].swipes[elementIndex].id);
                                            this.overlayStore.elements[swipeSlot].setPage(pn + 1);
                                            if (this.overlayStore.elements[swipeSlot].getParent() != null) {
                                                ((RelativeLayout) this.overlayStore.elements[swipeSlot].getParent()).removeView(overlayStore.elements[swipeSlot]);
                                            }
                                            if (!cancelled && !isFinishing()) {
                                            	Player.bottomLayers[slotIndex].addView(overlayStore.elements[swipeSlot]);
                                                // initState runs only after the swipe view has been
                                                // added. The loader always starts: mode 0 when the
                                                // swipe has a source and mode 1 when it has none.
                                                overlayStore.elements[swipeSlot].initState();
                                            }
                                            if (pageData.pages[pn].swipes[elementIndex].source != null) {
                                                overlayStore.elements[swipeSlot].startLoading();
                                            	new SwipeLoader(this).execute(new Integer[]{slotIndex, pn, swipeSlot, 0});

                                            } else {
                                                overlayStore.elements[swipeSlot].startLoading();
                                            	new SwipeLoader(this).execute(new Integer[]{slotIndex, pn, swipeSlot, 1});
                                            }
                                            swipeSlot++;
                                            break;
                                        }
                                        case 5: {// text elements
                                            if (pageData.pages[pn].audios[elementIndex] == null)
                                                break;
                                            int left = pageData.pages[pn].audios[elementIndex].x;
                                            int top = pageData.pages[pn].audios[elementIndex].y;
                                            int height = pageData.pages[pn].audios[elementIndex].height;
                                            int width = pageData.pages[pn].audios[elementIndex].width;
                                            this.hotspotStore.elements[textSlot] = new TextElement(this, left, top, width, height,
                                                    pageData.pages[pn].audios[elementIndex].framed, pageOffset, elementIndex, pageData.pages[pn].audios[elementIndex].id);
                                            hotspotStore.elementIds.add(pageData.pages[pn].audios[elementIndex].id);
                                            this.annotationHolder.elements.add(hotspotStore.elements[textSlot]);
                                            this.hotspotStore.elements[textSlot].applyLayout(Common.getMatrixValue(screenMatrix, Matrix.MSCALE_X) * baseScale, pageLayoutParams, Player.pageSampleSizes[pn]);
                                            this.hotspotStore.elements[textSlot].setContent(pageData.pages[pn].audios[elementIndex].url);
                                            this.hotspotStore.elements[textSlot].setListener(audioTapListener);
                                            this.hotspotStore.elements[textSlot].setTag(elementIndex);
                                            this.hotspotStore.elements[textSlot].setId(pageData.pages[pn].audios[elementIndex].id);
                                            this.hotspotStore.elements[textSlot].setPage(pn + 1);
                                            if (this.hotspotStore.elements[textSlot].getParent() != null) {
                                                ((RelativeLayout) this.hotspotStore.elements[textSlot].getParent()).removeView(hotspotStore.elements[textSlot]);
                                            }
                                            if (!cancelled && !isFinishing()) {
                                            	Player.bottomLayers[slotIndex].addView(this.hotspotStore.elements[textSlot]);
                                                if (!pageData.pages[pn].audios[elementIndex].active) {
                                                    this.hotspotStore.elements[textSlot].initState();
                                                }
                                                // Autoplay audio starts only for a text element that
                                                // was really added to the page. The element's
                                                // looping setting is passed on.
                                                if (pageData.pages[pn].audios[elementIndex].autoplay) {
                                                    this.playMp3(pageData.pages[pn].audios[elementIndex].id, textSlot,
                                                            pageData.pages[pn].audios[elementIndex].url, true,
                                                            pageData.pages[pn].audios[elementIndex].repeat);
                                                }
                                            }
                                            textSlot++;
                                            break;
                                        }
                                        case 6: {// picture elements
                                            if (pageData.pages[pn].photoGalleries[elementIndex] == null)
                                                break;
                                            int left = pageData.pages[pn].photoGalleries[elementIndex].left;
                                            int top = pageData.pages[pn].photoGalleries[elementIndex].top;
                                            int elementHeight = pageData.pages[pn].photoGalleries[elementIndex].height;
                                            int elementWidth = pageData.pages[pn].photoGalleries[elementIndex].width;
                                            int numImages = pageData.pages[pn].photoGalleries[elementIndex].gallery.entries.length;
                                            int intervalMillis = (int) (pageData.pages[pn].photoGalleries[elementIndex].gallery.interval * 1000.0F);
                                            int maxScale = pageData.pages[pn].photoGalleries[elementIndex].gallery.maxScale;
                                            boolean zoomEnabled = pageData.pages[pn].photoGalleries[elementIndex].gallery.zoomEnabled;
                                            this.linkResolver.pictureElements[pictureSlot] = new PictureElement(this, left, top, elementWidth, elementHeight,
                                                    numImages, maxScale, intervalMillis, zoomEnabled, pageOffset, elementIndex, pn);
                                            this.annotationHolder.elements.add(this.linkResolver.pictureElements[pictureSlot]);
                                            this.linkResolver.pictureElements[pictureSlot].setTag(elementIndex);
                                            this.linkResolver.pictureElements[pictureSlot].setPage(pn + 1);
                                            this.linkResolver.pictureElements[pictureSlot].setId(pageData.pages[pn].photoGalleries[elementIndex].id);
                                            this.linkResolver.pictureElements[pictureSlot].applyLayout(scaleFactor, pageLayoutParams, Player.pageSampleSizes[pn]);
                                            PhotoGalleriesActivator.loadPictures(this, this.linkResolver.pictureElements[pictureSlot], pageData.pages[pn].photoGalleries[elementIndex]);
                                            if (this.linkResolver.pictureElements[pictureSlot].getParent() != null) {
                                                ((RelativeLayout) this.linkResolver.pictureElements[pictureSlot].getParent()).removeView(linkResolver.pictureElements[pictureSlot]);
                                            }
                                            // Unlike photos, a picture gets a gesture listener
                                            // only when zoom is enabled.
                                            if (zoomEnabled)
                                            	this.linkResolver.pictureElements[pictureSlot].setListener(pictureClickListener);
                                            if (!cancelled && !isFinishing()) {
                                            	Player.bottomLayers[slotIndex].addView(linkResolver.pictureElements[pictureSlot]);
                                            }
                                            pictureSlot++;
                                            break;
                                        }
                                        case 7: {// gallery elements
                                            if (pageData.pages[pn].textBoxes[elementIndex] == null)
                                                break;
                                            int left = pageData.pages[pn].textBoxes[elementIndex].x;
                                            int top = pageData.pages[pn].textBoxes[elementIndex].y;
                                            int width = pageData.pages[pn].textBoxes[elementIndex].width;
                                            int height = pageData.pages[pn].textBoxes[elementIndex].height;
                                            // share of the page height that fits on screen, at most 1
                                            float heightRatio;
                                            // When the screen is taller than this page's height,
                                            // the page's own height is used. Otherwise the screen
                                            // height is used. For example, screenHeight 800 over
                                            // pageHeight 1024 gives about 0.78.
                                            if (screenHeight > pageHeights[pn]) {
                                                heightRatio = (float) pageHeights[pn] / pageHeight;
                                            } else {
                                                heightRatio = screenHeight / pageHeight;
                                            }
                                            if (heightRatio > 1.0F) {
                                                heightRatio = 1.0F;
                                            }
                                            this.elementStore.elements[gallerySlot] = new GalleryElement(this, left, top,
                                                    width, height, pn + 1, pageOffset, elementIndex,
                                                    pageData.pages[pn].textBoxes[elementIndex].title, pageData.pages[pn].textBoxes[elementIndex].fullscreen, this.textBoxFontSize, heightRatio);
                                            this.annotationHolder.elements.add(this.elementStore.elements[gallerySlot]);
                                            // This is the same factor as scaleFactor. The scale is applied
                                            // before the layout that uses it.
                                            this.elementStore.elements[gallerySlot].applyScale(Common.getMatrixValue(screenMatrix, Matrix.MSCALE_X) * baseScale, Player.pageSampleSizes[pn]);
                                            this.elementStore.elements[gallerySlot].applyLayout(Common.getMatrixValue(screenMatrix, Matrix.MSCALE_X) * baseScale, pageLayoutParams, Player.pageSampleSizes[pn]);
                                            this.elementStore.elements[gallerySlot].setTag(elementIndex);
                                            this.elementStore.elements[gallerySlot].setId(pageData.pages[pn].textBoxes[elementIndex].id);
                                            this.elementStore.elements[gallerySlot].setPage(pn + 1);
                                            if (this.elementStore.elements[gallerySlot].getParent() != null) {
                                                ((RelativeLayout) this.elementStore.elements[gallerySlot].getParent()).removeView(elementStore.elements[gallerySlot]);
                                            }
                                            if (!cancelled && !isFinishing()) {
                                            	Player.bottomLayers[slotIndex].addView(elementStore.elements[gallerySlot]);
                                            }
                                            this.elementStore.elements[gallerySlot].setItems(pageData.pages[pn].textBoxes[elementIndex].items);
                                            this.elementStore.elements[gallerySlot].setTemplateAndCss(textBoxTemplate, textBoxCss);
                                            elementStore.elementIds.add(pageData.pages[pn].textBoxes[elementIndex].id);
                                            this.elementStore.elements[gallerySlot].setListener(galleryListener);
                                            gallerySlot++;
                                            break;
                                        }
                                        default:
                                            break;
                                    }// switch element type (its loader) ends here
                                    if (cancelled || isFinishing())
                                    	return;
                                }// loop for elements ends here
                                // Each page with interactive elements is meant to add four steps
                                // to pageDownloadCounts: this one, one for photo galleries, one
                                // for swipe galleries and one for the picture counter. A step that
                                // is handed to a background thread is not counted here. A gallery
                                // step on a page that is not visible is not counted at all.
                                this.pageDownloadCounts[slotIndex]++;
                                // Photo galleries are activated on a low-priority thread only for
                                // a page on screen. The activation flag is checked again after the
                                // visibility test. If the flag is set by then, the step is counted
                                // here instead of a thread being started.
                                if (!pageData.pages[pn].isPhotoGalleriesActivated()) {
                                    if (isPageVisible(slotIndex, pn + 1)) {
                                        if (!pageData.pages[pn].isPhotoGalleriesActivated())
                                        {
                                            final Thread t = new Thread(new PhotoGalleriesActivator(this, slotIndex, pn + 1), "***activatePhotoGalleries");
                                            // Minimum priority keeps this background work from
                                            // competing with the UI thread.
                                            t.setPriority(Thread.MIN_PRIORITY);
                                            t.start();
                                        } else {
                                            this.pageDownloadCounts[slotIndex]++;
                                        }
                                    }
                                } else {
                                    this.pageDownloadCounts[slotIndex]++;
                                }
                                // Swipe galleries follow the same rule as photo galleries, with
                                // the page number in the thread name.
                                if (!pageData.pages[pn].isSwipeGalleriesActivated()) {
                                    if (isPageVisible(slotIndex, pn + 1)) {
                                        if (!pageData.pages[pn].isSwipeGalleriesActivated()) {
                                            final Thread swipeThread = new Thread(new SwipeGalleriesActivator(this, slotIndex, pn + 1), "***activateSwipeGalleries#" + (pn + 1));
                                            swipeThread.setPriority(Thread.MIN_PRIORITY);
                                            swipeThread.start();
                                        } else {
                                            this.pageDownloadCounts[slotIndex]++;
                                        }
                                    }
                                } else {
                                    this.pageDownloadCounts[slotIndex]++;
                                }
                                // This tests the spread-wide animated count, not this page's own.
                                // A page without animated elements in such a spread still starts
                                // the picture counter thread.
                                if (numAnimatedPages > 0) {
                                    final Thread t = new Thread(new PictureLoadCounter(this, pictureCounter, slotIndex), "***picturesLoadCounter#" + pageNum);
                                    t.setPriority(Thread.MIN_PRIORITY);
                                    t.start();
                                } else {
                                    this.pageDownloadCounts[slotIndex]++;
                                }
                                continue;
                            }
                            // no interactive elements on this page: its four steps are done
                            this.pageDownloadCounts[slotIndex] += 4;
                        }// main elements loop ends here
                        // a spread of one page (the first or the last) counts its missing page's steps as done
                        this.pageDownloadCounts[slotIndex] += (Player.pageSteps[Player.orientationIndex] - (endPage - startPage)) * 4;
                        // Runs only after all pages of the spread were mounted without
                        // cancellation.
                        setPanelVisibility(slotIndex, PICTURE_RECT, true);
                        Log.d("eDitionPlayer.Player", "mountInteractiveElements.end (" + slotIndex + ") page: " + pageNum);
                    }// cancelled check
                }//cancelled check
            } else {
                this.pageDownloadCounts[slotIndex] += Player.pageSteps[Player.orientationIndex] * 4;
            }
        }
    }

    /**
     * layerIndex is a slot in the animated holder array, not a page number. Returns 0 after
     * destroy.
     */
    public static int getPageState2(final int layerIndex) {
        return !destroyed ? Player.interactiveLayer.elements[layerIndex].getState() : 0;
    }

    /**
     * The check runs on a minimum-priority background thread, so the caller returns at once.
     */
    static void checkPhotoGalleryActivation(Player player) {
        Thread thread = new Thread(new PhotoGalleryActivationChecker(player), "***checkPhotoGalleryActivation");
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    /**
     * Always false.
     */
    public static boolean isSuppressed() {
	   return false;
    }
    
    /**
     * A page is visible only when its slot is the flipper's displayed child. In single-page mode,
     * or on page 1, page must equal currentPage. Otherwise page must lie in [currentPage, currentPage
     * + pageSteps), so currentPage 4 with two pages per step accepts 4 and 5.
     */
    static boolean isPageVisible(int slot, int page) {// check if page visible
        if ((pageSteps[orientationIndex] == 1) || (page == 1)) {
            return (slot == pageFlipper.getDisplayedChild() && (currentPage == page));
        } else {
            return (slot == pageFlipper.getDisplayedChild() && (page >= currentPage && page < (currentPage + pageSteps[orientationIndex])));
        }
    }
    
    /**
     * index is a slot in the animated holder array. Returns 0 after destroy.
     */
    public static int getFontSize(final int index) {
        return !destroyed ? Player.interactiveLayer.elements[index].getFontSize() : 0;
    }
    
    /**
     * Gives the page, the word "of" and the page count separated by spaces: page 2 of 7 gives
     * "2 " + ofText + " 7".
     */
    final String formatPageLabel(int page, int pageCount) {
        return new StringBuilder(String.valueOf(page)).append(" ").append(this.ofText).append(" ").append(pageCount).toString();
    }

    public static boolean isTablet() {
        return false;
    }

    public static int getPageLoadState(int pageNum) {
        // Once destroyed, reports 0 instead of touching the cache. pageNum indexes entries
        // directly.
        return !destroyed ? interactiveLayer.elements[pageNum].getState() : 0;
    }

    static int getDisplayedChildIndex() {
        return pageFlipper.getDisplayedChild();
    }

    public static void releaseElementById(int elementId) {
        // findSlot gives -1 when nothing matches, and then nothing happens. Off the main thread
        // the work is posted to uiHandler.
        int elementIndex = interactiveLayer.indexOf(elementId);
        if(elementIndex != -1) {
            if(isMainThread()) {
                releaseElement(elementIndex);
            } else {
                uiHandler.post(new ShowPageTask(elementIndex));
            }
        }
    }

    // Fields of the loader left at Integer.MAX_VALUE are unset: they take the loader's default,
    // or the given value when no default is set either.
    private static void initStartX(PageLoader loader, int x) {
        if(loader.startX == Integer.MAX_VALUE) {
            if(loader.defaultX != Integer.MAX_VALUE) {
                loader.startX = loader.defaultX;
                loader.startXRef = loader.defaultXRef;
                if(loader.endX == Integer.MAX_VALUE) {
                    loader.endX = loader.defaultX;
                    loader.endXRef = loader.defaultXRef;
                }
            } else {
                loader.startX = x;
                loader.startXRef = -1;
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
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, player.getResources().getString(info.slovenia.catalogues.R.string.continue_caption),
                new OfflineContinueListener(player));
        dialog.setIcon(player.getAppIconDrawable());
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
     * Reverses the store done in savePageState, reading the size of a 1-based page back into
     * currentWidth/currentHeight.
     */
    static void restorePageSize(Player player, int pageNum) {
        int index = pageNum - 1;
        player.currentWidth = player.pageWidths[index];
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
     * Returns null when pageNum is out of range or fetching throws. pageImageChecked[i] is passed to
     * the fetch before it is set, so only the first fetch of a page sees false.
     */
    final String getPageFile(int pageNum) {
        String filename = null;
        if(pageNum <= totalPages && pageNum > 0) {
            int i = pageNum - 1;
            String pageRequestUrl = buildRequestUrl(baseUrl, pageUrls[i], projectName, editionName);
            try {
                filename = DeviceMemory.fetchPageFile(pageRequestUrl, catalogueId, pageNum, pageImageChecked[i]);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Only the bounds are decoded, so no pixel memory is allocated just to learn the
                // page size.
                options.inJustDecodeBounds = true;
                try {
                    BitmapFactory.decodeFile(filename, options);
                    pageImageChecked[i] = true;
                    pageSampleSizes[i] = pageSampling;
                    // Width and height are the decoded bitmap size divided by pageSampling, with
                    // integer truncation; pageSampleSizes[i] is set first because it is the divisor.
                    pageWidths[i] = options.outWidth / pageSampleSizes[i];
                    pageHeights[i] = options.outHeight / pageSampleSizes[i];
                    if(orientationIndex != -1 && pageSteps[orientationIndex] > 1) {
                        pageSampleSizes[i] = spreadSampling;
                        // Page 1 always stands alone. A later page shares its image with the next
                        // page unless it is on the last spread and the page count is a whole
                        // multiple of the step. For example, outWidth 2000, step 2 and
                        // spreadSampling 4 give both pages a width of 2000 * 2 / 4 = 1000.
                        if(pageNum != 1 && (!isLastSpread(pageNum) || totalPages % pageSteps[orientationIndex] != 0)) {
                            pageImageChecked[i + 1] = true;
                            pageWidths[i] = options.outWidth * pageSteps[orientationIndex] / pageSampleSizes[i];
                            pageHeights[i] = options.outHeight / pageSampleSizes[i];
                            pageSampleSizes[i + 1] = pageSampleSizes[i];
                            pageWidths[i + 1] = pageWidths[i];
                            pageHeights[i + 1] = pageHeights[i];
                        } else {
                            pageWidths[i] = options.outWidth / pageSampleSizes[i];
                            pageHeights[i] = options.outHeight / pageSampleSizes[i];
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
                    if(pageData.pages[i].links[j].enabled && !isElementDownloaded(pageData.pages[i].links[j].target)) {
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
                    if(!player.hasLeftPage(pageNum) && !player.hasLinkEntry(pageNum, target)) {
                        player.addLinkEntry(pageNum, target, pageData.pages[page].links[i].mode);
                    }
                    if(player.hasLeftPage(pageNum)) {
                        return;
                    }
                    if(!isElementDownloaded(target) && getElementStatus(target) != 1) {
                        new LinkedPageTask(player)
                                .execute(new Integer[]{Integer.valueOf(pageFlipper.getDisplayedChild()), Integer.valueOf(page),
                                Integer.valueOf(interactiveLayer.indexOf(target)), Integer.valueOf(1), Integer.valueOf(0)});
                    }
                }
            }
        }
    }

    // The link entries of the pages mounted (mountElements clears them): each link target's
    // mode, by page.
    final boolean hasLinkEntry(int page, int id) {
        return linkEntries.containsKey(page + "." + id);
    }

    final void addLinkEntry(int page, int id, int mode) {
        linkEntries.put(page + "." + id, Integer.valueOf(mode));
    }

    static boolean isFlagSet(Player player) {
        return player.getFlag(181, false);
    }

    // A flag kept in the preferences under its number; defaultValue until it is stored.
    final boolean getFlag(int flag, boolean defaultValue) {
        return getSharedPreferences("Flags", MODE_PRIVATE).getBoolean(Integer.toString(flag), defaultValue);
    }

    static void updateFileCache(Player player, int pageNum) {
        int page;
        int linkedPage;
        // requestedPage below pageNum means moving forward. Linked pages are preferred, with the plain
        // next/previous page as the fallback when none exists. linkedPage is passed on even when
        // it is -1.
        if(player.requestedPage < pageNum) {
            if(!player.pageIndex.isLinked(pageNum)) {
                page = player.pageIndex.nextPage(pageNum);
            } else {
                page = player.pageIndex.getDownPage(pageNum);
                if(page == -1) {
                    page = player.pageIndex.nextPage(pageNum);
                }
            }
            linkedPage = player.pageIndex.getDownPage(pageNum);
        } else {
            if(!player.pageIndex.isLinked(pageNum)) {
                page = player.pageIndex.previousPage(pageNum);
            } else {
                page = player.pageIndex.getUpPage(pageNum);
                if(page == -1) {
                    page = player.pageIndex.previousPage(pageNum);
                }
            }
            linkedPage = player.pageIndex.getUpPage(pageNum);
        }
        if(page != -1 && page <= player.totalPages) {
            page--;
            if(!pageData.pages[page].isEmpty()) {
                Thread thread = new Thread(new FileCacheUpdater(player, page, linkedPage));
                thread.setName("***updateFileCache");
                // Minimum priority lets cache filling yield to the UI. Empty pages start no
                // thread.
                thread.setPriority(Thread.MIN_PRIORITY);
                thread.start();
            }
        }
    }

    static void clearPageViewId(Player player, int index) {
        player.pageViews[index].setId(0);
    }

    static void playNotificationSound(Player player) {
        try {
            // Any failure is ignored so the sound never interrupts the caller.
            RingtoneManager.getRingtone(player.getApplicationContext(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).play();
        } catch(Exception exception) {}
    }

    static void resetOrientationIndex() {
        orientationIndex = 0;
    }

    static void showDownloadOffer(Player player) {
        if(player.lowMemoryDevice) {
            player.finishActivity(5); // the search activity
        }
        String title;
        // Mode 1 uses the app name and icon. Otherwise the product name and the offered edition's
        // thumbnail are used, falling back to the app icon when no thumbnail file is found.
        if(player.editionCount == 1) {
            title = new StringBuilder(String.valueOf(player.getLocalizedString(info.slovenia.catalogues.R.string.download_offer_title)))
                    .append(" ").append(player.getLocalizedString(info.slovenia.catalogues.R.string.app_name)).toString();
        } else {
            title = new StringBuilder(String.valueOf(player.getLocalizedString(info.slovenia.catalogues.R.string.download_offer_title)))
                    .append(" ").append(player.productName).toString();
        }
        String declineCaption;
        String message;
        // Status 0 gets the first-offer wording; any other status gets the new-version wording.
        if(player.getDownloadStatus(player.editionVersion) == 0) {
            message = player.getLocalizedString(info.slovenia.catalogues.R.string.download_offer_msg);
            declineCaption = player.getLocalizedString(info.slovenia.catalogues.R.string.download_offer_no);
        } else {
            message = player.getLocalizedString(info.slovenia.catalogues.R.string.download_offer_msg_new_version);
            declineCaption = player.getLocalizedString(info.slovenia.catalogues.R.string.download_offer_no_new_version);
        }
        AlertDialog dialog = new AlertDialog.Builder(player).create();
        if(player.editionCount == 1) {
            dialog.setIcon(player.getAppIconDrawable());
            dialog.setTitle(title);
        } else {
            dialog.setTitle(title);
            DownloadQueue resourceInfo = new DownloadQueue();
            String thumbPath = DeviceMemory.downloadResource("null", catalogueId, 0, "thumb", player.editionVersion, false, resourceInfo);
            if(thumbPath != null) {
                dialog.setIcon(BitmapDrawable.createFromPath(thumbPath));
            } else {
                dialog.setIcon(player.getAppIconDrawable());
            }
        }
        dialog.setCancelable(false);
        dialog.setMessage(message);
        // -1 and -2 are the positive and negative buttons.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, player.getLocalizedString(info.slovenia.catalogues.R.string.download_offer_yes), new DownloadOfferAcceptListener(player));
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, declineCaption, new DownloadOfferDeclineListener(player));
        dialog.show();
    }

    final void setPageViewId(int slot, int page) {
        pageViews[slot].setId(page);
    }

    final boolean isLastSpread(int pageNum) {
        // Without forceRedraw this is pure arithmetic. With 20 pages and step 2, page 18 is not
        // last (18 + 2 = 20 <= 20), but page 19 is. With forceRedraw, pageIndex decides.
        return !forceRedraw ? !(pageNum + pageSteps[orientationIndex] <= totalPages) : pageIndex.nextPage(pageNum) == -1;
    }

    static int clampPage(int pageNum) {
        // Pages below 2 map to 1. Other pages round down to a multiple of the step: with step 2,
        // page 7 becomes 6 and page 6 stays 6.
        return pageNum < 2?1:pageNum - pageNum % pageSteps[orientationIndex];
    }

    /**
     * Same rule as initStartX: MAX_VALUE means unset, the default wins, and otherwise y is used
     * with ref -1.
     */
    static void initStartY(PageLoader loader, int y) {
        if(loader.startY == Integer.MAX_VALUE) {
            if(loader.defaultY != Integer.MAX_VALUE) {
                loader.startY = loader.defaultY;
                loader.startYRef = loader.defaultYRef;
                if(loader.endY == Integer.MAX_VALUE) {
                    loader.endY = loader.defaultY;
                    loader.endYRef = loader.defaultYRef;
                }
            } else {
                loader.startY = y;
                loader.startYRef = -1;
            }
        }
    }

    final void resetPageViews(int slot) {
        // Hides panels 1 to 3 for the page.
        setPanelVisibility(slot, PICTURE_RECT, false);
        setPanelVisibility(slot, DESCRIPTION_RECT, false);
        setPanelVisibility(slot, BUTTONS_RECT, false);
    }

    final void logDownloadRequest(int value) {
        statisticsReporter.logVolume(value);
    }

    /**
     * The body runs only when the stored size of the 1-based page differs from
     * currentWidth/currentHeight. The matrix is applied, then the new size is stored and the
     * decode task started.
     */
    private void savePageState(int page, int slot) {
        if(currentWidth != pageWidths[page - 1] || currentHeight != pageHeights[page - 1]) {
            applyImageMatrix(slot);

            int offset = page - 1;
            pageWidths[offset] = currentWidth;
            pageHeights[offset] = currentHeight;
            // On a two-up spread that is neither page 1 nor the last spread, the facing page gets
            // the plain pageWidth/pageHeight.
            if(pageSteps[orientationIndex] > 1 && offset != 0 && !isLastSpread(page)) {
                pageWidths[offset + 1] = pageWidth;
                pageHeights[offset + 1] = pageHeight;
            }

            (new PageDecodeTask(this)).execute(new Integer[]{Integer.valueOf(slot), Integer.valueOf(page), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(currentPage), Integer.valueOf(0)});
        }

    }

    /**
     * MAX_VALUE means unset. The default fills both the value and an unset alternate; otherwise
     * alpha is used.
     */
    static void initStartAlpha(PageLoader loader, int alpha) {
        if(loader.startAlpha == Integer.MAX_VALUE) {
            if(loader.defaultAlpha != Integer.MAX_VALUE) {
                loader.startAlpha = loader.defaultAlpha;
                if(loader.endAlpha == Integer.MAX_VALUE) {
                    loader.endAlpha = loader.defaultAlpha;
                }
            } else {
                loader.startAlpha = alpha;
            }
        }
    }

    final void fitPageToScreen(int page) {
        float width = pageWidths[page - 1];
        float height = pageHeights[page - 1];
        computeBaseScale();
        // Takes the smaller ratio so the whole page fits, with screenHeight as the vertical
        // bound. For example, screenWidth 1080 and screenHeight 1800 with a 1000x2000 page give
        // min(1.08, 0.9) = 0.9. The page is then offset by 450 and 900 from the centre.
        fitScale = Math.min(screenWidth / width, screenHeight / height);
        screenMatrix.reset();
        screenMatrix.postScale(fitScale, fitScale);
        screenMatrix.postTranslate(centerX - 0.5F * width * fitScale, centerY - 0.5F * height * fitScale);
        baseMatrix.set(screenMatrix);
        relativeMaxZoom = maxZoomFactor / fitScale;
        maxZoomLevel = fitScale * relativeMaxZoom;
    }

    static void initStartScale(PageLoader loader, int scale) {
        if(loader.startScale == Integer.MAX_VALUE) {
            if(loader.defaultScale != Integer.MAX_VALUE) {
                loader.startScale = loader.defaultScale;
                if(loader.endScale == Integer.MAX_VALUE) {
                    loader.endScale = loader.defaultScale;
                }
            } else {
                loader.startScale = scale;
            }
        }
    }

    static void initStartRotation(PageLoader loader, int rotation) {
        if(loader.startRotation == Integer.MAX_VALUE) {
            if(loader.defaultRotation != Integer.MAX_VALUE) {
                loader.startRotation = loader.defaultRotation;
                if(loader.endRotation == Integer.MAX_VALUE) {
                    loader.endRotation = loader.defaultRotation;
                }
            } else {
                loader.startRotation = rotation;
            }
        }
    }

    /**
     * Only fills the alternate if it is still unset, leaving the main value untouched.
     */
    static void initEndX(PageLoader loader, int x) {
        if(loader.endX == Integer.MAX_VALUE) {
            loader.endX = x;
            loader.endXRef = -1;
        }
    }

    final void applyImageMatrix(int slot) {
        pageViews[slot].setImageMatrix(screenMatrix);
    }

    static void initEndAlpha(PageLoader loader, int alpha) {
        if(loader.endAlpha == Integer.MAX_VALUE) {
            loader.endAlpha = alpha;
        }
    }

    /**
     * Slots 0 and 1 map to slots 1 and 2, and slot 2 falls through to 0. Above slot 2, returns the
     * index among the first three whose pageMapping is largest and not -1, starting from
     * pageMapping[slot]. It returns 0 when none is larger.
     */
    final int findNextSlot(int slot) {
        if (slot <= 2) {
            if (slot + 1 <= 2) {
                return slot + 1;
            }
        } else {
            int maxValue = pageMapping[slot];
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

    static void initEndY(PageLoader loader, int y) {
        if(loader.endY == Integer.MAX_VALUE) {
            loader.endY = y;
            loader.endYRef = -1;
        }
    }

    static void initEndScale(PageLoader loader, int scale) {
        if(loader.endScale == Integer.MAX_VALUE) {
            loader.endScale = scale;
        }
    }

    static void initEndRotation(PageLoader loader, int rotation) {
        if(loader.endRotation == Integer.MAX_VALUE) {
            loader.endRotation = rotation;
        }
    }

    /**
     * Parses the edition XML document (cached or downloaded) and fills the fields.
     *
     * @param tryCache true to try the cached file first
     * @return 0 on success, 203 or 209 on a token error, 900001 if no XML file exists, 900000 on a parse error
     * @throws MalformedURLException        if the download URL is invalid
     * @throws ParserConfigurationException if no document builder can be created
     */
    protected final int parseEditionXml(boolean tryCache) throws MalformedURLException, ParserConfigurationException {
        int iErrCode = 10;
        boolean okDom = false;
        Document doc = null;
        parseProgress = new ParseProgress();
        parseProgress.setSection("file");
        File dir = new File(Environment.getExternalStorageDirectory() + "/com.quavaren.player.exploresloveniacatalogues/" + catalogueId);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }

        String strCachedFile = dir + "/" + Common.md5Hex("data.dump");

        File cachedFile = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();

        if (tryCache) {
            cachedFile = new File(strCachedFile);
            if (cachedFile.exists()) {
                try {
                    doc = db.parse(cachedFile);
                    okDom = true;
                } catch (Exception e) {
                    Log.e("eDitionPlayer.Player", "getAndParseEditionXML.parse: " + e.getMessage());
                }
            }
        }

        if (allowDownload && !okDom) {
            parseProgress.setSection("download");
            iErrCode = 20;

            URL editionXML = new URL(com.quavaren.player.config.Settings.publisherUrl + editionXmlName);
            // download File
            try (InputStream in = editionXML.openStream(); FileOutputStream fos = new FileOutputStream(strCachedFile)) {
                DataOutputStream dataOut = new DataOutputStream(new BufferedOutputStream(fos, 8192));
                byte[] buffer = new byte[8192];
                int length;

                // read from source and write into local file
                while ((length = in.read(buffer)) != -1) {
                    dataOut.write(buffer, 0, length);
                }
                in.close();
                dataOut.close();
                fos.close();
            } catch (Exception e) {
                Log.e("eDitionPlayer.Player", "getAndParseEditionXML.download: (" + iErrCode + ") " + e.getMessage());
                allowDownload = false;
            }
        }
        if (!new File(strCachedFile).exists()) {
            return 900001;
        }

        try {
            parseProgress.setSection("check");
            iErrCode = 30;
            if (!okDom) {
                doc = db.parse(new File(strCachedFile));
            }
            doc.getDocumentElement().normalize();

            NodeList tokenErrors = doc.getElementsByTagName("tokenerror");
            if (tokenErrors != null && tokenErrors.getLength() > 0) {
                Node errorNode = tokenErrors.item(0);
                if (errorNode.getAttributes().getNamedItem("number") != null) {
                    int errorNumber = Common.parseIntOrDefault(errorNode.getAttributes().getNamedItem("number").getNodeValue(), -1);
                    // a token error is no edition to read again from the cache
                    new File(strCachedFile).delete();
                    switch (errorNumber) {
                        case 203:
                            return 203;
                        case 209:
                            return 209;
                        default:
                            return 203;
                    }
                }
            }
            NodeList tagNodes = doc.getElementsByTagName("content");
            pageNames = new String[tagNodes.getLength()];
            pageIds = new int[pageNames.length];

            parseProgress.setSection("TOC");
            iErrCode = 40; // extract Table of Content
            for (int s = 0; s < tagNodes.getLength(); s++) {
                Node contentNode = tagNodes.item(s);
                pageNames[s] = contentNode.getFirstChild().getTextContent();
                pageIds[s] = Integer.parseInt(contentNode.getParentNode().getParentNode().getAttributes().getNamedItem("id").getNodeValue());
            }

            parseProgress.setSection("head");
            iErrCode = 41;
            pageWidth = Integer.parseInt(doc.getElementsByTagName("pageWidth").item(0).getAttributes().getNamedItem("dat").getNodeValue());
            iErrCode = 42;
            pageHeight = Integer.parseInt(doc.getElementsByTagName("pageHeight").item(0).getAttributes().getNamedItem("dat").getNodeValue());

            iErrCode = 43; // extract totalPages from the Document
            tagNodes = doc.getElementsByTagName("AllPages");
            if (totalPages != Integer.parseInt(tagNodes.item(0).getAttributes().getNamedItem("dat").getNodeValue())) {
                totalPages = Integer.parseInt(tagNodes.item(0).getAttributes().getNamedItem("dat").getNodeValue());
                initCacheArrays();
            }

            iErrCode = 43;
            editionLanguage = doc.getElementsByTagName("publicationLanguage").item(0).getAttributes().getNamedItem("dat").getNodeValue();

            iErrCode = 50;
            hotspots = new HotspotMap(totalPages);

            // Tablet Parameters
            parseProgress.setSection("TabletParams");
            iErrCode = 5000000;
            Node ipadRoot = doc.getElementsByTagName("ipad").item(0);
            if (ipadRoot != null) {
                NodeList ipadInfo = ipadRoot.getChildNodes();
                if (ipadInfo != null) {
                    for (int s = 0; s < ipadInfo.getLength(); s++) {
                        Node tabletParam = ipadInfo.item(s);
                        parseProgress.setIndex(s);
                        if (tabletParam.getNodeType() == Node.ELEMENT_NODE) {
                            if (tabletParam.getNodeName().equals("portrait_nop")) {
                                portraitNofP = Integer.parseInt(tabletParam.getAttributes().getNamedItem("dat").getNodeValue());
                            } else if (tabletParam.getNodeName().equals("landscape_nop")) {
                                landscapeNofP = Integer.parseInt(tabletParam.getAttributes().getNamedItem("dat").getNodeValue());
                            } else if (tabletParam.getNodeName().equals("backgroundColor")) {
                                backgroundColor = Integer.decode(tabletParam.getAttributes().getNamedItem("dat").getNodeValue()) - 0x1000000;
                            } else if (tabletParam.getNodeName().equals("locked_orientation")) {
                                String lockedOrientationStr = tabletParam.getAttributes().getNamedItem("dat").getNodeValue();
                                if (lockedOrientationStr.equalsIgnoreCase("LANDSCAPE")) {
                                    lockedOrientation = 1;
                                } else if (lockedOrientationStr.equalsIgnoreCase("PORTRAIT")) {
                                    lockedOrientation = 2;
                                }
                            } else if (tabletParam.getNodeName().equals("useHiresHTML5")) {
                                if (!lowResDevice && !lowMemoryDevice) {
                                    useHiresPages = tabletParam.getAttributes().getNamedItem("dat").getNodeValue().equals("1");
                                }
                            }
                        }
                    }
                }
            }
            Log.d("eDitionPlayer.Player", "landscapeNofP=" + landscapeNofP + " portraitNofP=" + portraitNofP);

            parseProgress.setSection("pages"); // extract page structure
            iErrCode = 1000;
            pageIndex = new PageIndex(totalPages);
            int mainPageNo = -1;
            int subPageNo;
            int transition;
            int subPageCount = 0;
            tagNodes = doc.getElementsByTagName("page");
            pageUrls = new String[totalPages];
            for (int s = 0; s < tagNodes.getLength(); s++) {
                parseProgress.setIndex(s);
                iErrCode = 1001 + s;
                Node pageNode = tagNodes.item(s);
                int pageId = Integer.parseInt(pageNode.getAttributes().getNamedItem("id").getNodeValue());
                subPageNo = -1;
                transition = 1;
                parseProgress.setPage(pageId);
                if (pageNode.getAttributes().getNamedItem("subpage") != null && pageNode.getAttributes().getNamedItem("subpage").getNodeValue().equals("true")) {
                    hasSubpages = true;
                    subPageNo = mainPageNo;
                    subPageCount++;

                    if (pageNode.getAttributes().getNamedItem("transition") != null) {
                        if (pageNode.getAttributes().getNamedItem("transition").getNodeValue().equals("fadein"))
                            transition = 2;
                        else if (pageNode.getAttributes().getNamedItem("transition").getNodeValue().equals("swipe"))
                            transition = 1;
                    }
                } else mainPageNo = pageId;

                pageIndex.entries[pageId - 1] = new PageEntry(pageIndex, subPageNo, transition);
                if (subPageNo != -1) {
                    pageIndex.markHasSubPages(subPageNo);
                }
                if (pageNode.getAttributes().getNamedItem("hidden") != null && pageNode.getAttributes().getNamedItem("hidden").getNodeValue().equals("true")) {
                    pageIndex.setHidden(pageId);
                }
                if (pageNode.getAttributes().getNamedItem("spreads") != null && pageNode.getAttributes().getNamedItem("spreads").getNodeValue().equals("true")) {
                    pageIndex.setSpread(pageId);
                }
                pageUrls[s] = useHiresPages ? pageNode.getAttributes().getNamedItem("canvas").getNodeValue().replace("canvas.asp", "canvas_HD.asp") : pageNode.getAttributes().getNamedItem("canvas").getNodeValue();
            }

            // extract paths
            parseProgress.setSection("paths");
            iErrCode = 4000000;
            Node pathRoot = doc.getElementsByTagName("path").item(0);
            if (pathRoot != null) {
                NodeList pathNodes = pathRoot.getChildNodes();
                if (pathNodes != null) {
                    for (int s = 0; s < pathNodes.getLength(); s++) {
                        Node pathNode = pathNodes.item(s);
                        if (pathNode.getNodeType() == Node.ELEMENT_NODE) {
                            parseProgress.setIndex(s);
                            if (pathNode.getNodeName().equals("global_path")) {
                                baseUrl = pathNode.getAttributes().getNamedItem("path").getNodeValue();
                                if (pathNode.getChildNodes().getLength() > 0) {
                                    for (int childIndex = 0; childIndex < pathNode.getChildNodes().getLength(); childIndex++) {
                                        if (pathNode.getChildNodes().item(childIndex).getNodeType() == Node.ELEMENT_NODE) {
                                            if (pathNode.getChildNodes().item(childIndex).getNodeName().equals("gallerydata_path")) {
                                                galleryDataPath = pathNode.getChildNodes().item(childIndex).getAttributes().getNamedItem("path").getNodeValue();
                                            } else if (pathNode.getChildNodes().item(childIndex).getNodeName().equals("mp4_path")) {
                                                mp4Path = pathNode.getChildNodes().item(childIndex).getAttributes().getNamedItem("path").getNodeValue();
                                            } else if (pathNode.getChildNodes().item(childIndex).getNodeName().equals("script_path")) {
                                                scriptPath = pathNode.getChildNodes().item(childIndex).getAttributes().getNamedItem("path").getNodeValue();
                                            } else if (pathNode.getChildNodes().item(childIndex).getNodeName().equals("mp3_path")) {
                                                mp3Path = pathNode.getChildNodes().item(childIndex).getAttributes().getNamedItem("path").getNodeValue();
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            }
            if (baseUrl == null) {
                baseUrl = com.quavaren.player.config.Settings.publisherUrl;
            }
            if (galleryDataPath == null) {
                galleryDataPath = baseUrl;
            }
            if (mp4Path == null) {
                mp4Path = baseUrl;
            }
            if (scriptPath == null) {
                scriptPath = baseUrl;
            }
            if (mp3Path == null) {
                mp3Path = baseUrl;
            }
            if (textBoxPath == null) {
                textBoxPath = baseUrl;
            }
            hasSubpages = hasSubpages && subPageCount > 0;

            // extract params
            parseProgress.setSection("params");
            iErrCode = 100000;
            tagNodes = doc.getElementsByTagName("params");
            if (tagNodes.getLength() == 1) {
                NodeList paramNodes = tagNodes.item(0).getChildNodes();
                for (int s = 0; s < paramNodes.getLength(); s++) {
                    Node paramNode = paramNodes.item(s);
                    parseProgress.setIndex(s);
                    if (paramNode.getNodeType() == Node.ELEMENT_NODE) {
                        if (paramNode.getNodeName().equals("linkStyle")) {
                            defaultLinkStyle = HotspotMap.parseLinkStyle(paramNode.getAttributes().getNamedItem("dat").getTextContent());
                        } else if (paramNode.getNodeName().equals("subpagesArrow")) {
                            defaultTheme = paramNode.getAttributes().getNamedItem("dat").getTextContent().toLowerCase(Locale.ENGLISH);
                            if (!(defaultTheme.equals("default") || defaultTheme.equals("none"))) {
                                defaultTheme = baseUrl + defaultTheme + "&vn=" + projectName + "&vpn=" + editionName;
                            }
                        } else if (paramNode.getNodeName().equals("hideTaskbar")) {
                            hideToolbar = paramNode.getAttributes().getNamedItem("dat").getTextContent().toLowerCase(Locale.ENGLISH).equals("true");
                        }
                    }
                }
            }
            parseProgress.setSection("RectLinks"); // extract rect links
            iErrCode = 1000000;
            NodeList nLinks = doc.getElementsByTagName("links");
            int rLinkCount;
            for (int s = 0; s < nLinks.getLength(); s++) {

                Node linksNode = nLinks.item(s); // level pages/links
                NodeList rectLinkNodes = linksNode.getChildNodes();
                rLinkCount = 0;
                int j; // rect links counter
                int xmlPageIndex = Integer.parseInt(linksNode.getParentNode().getAttributes().getNamedItem("id").getNodeValue());
                xmlPageIndex -= 1;
                parseProgress.setPage(xmlPageIndex + 1);

                iErrCode = 1000000 + xmlPageIndex * 1000;
                for (int k = 0; k < rectLinkNodes.getLength(); k++) {
                    if (rectLinkNodes.item(k).getNodeType() == Node.ELEMENT_NODE) {
                        rLinkCount++;
                    }
                }

                hotspots.pages[xmlPageIndex].initRectLinks(rLinkCount);
                j = 0;
                for (int k = 0; k < rectLinkNodes.getLength(); k++) {

                    Node rectLinkNode = rectLinkNodes.item(k);

                    if (rectLinkNode.getNodeType() == Node.ELEMENT_NODE) {
                        if (!rectLinkNode.getNodeName().equals("link")) {
                            continue;
                        }

                        parseProgress.setIndex(j);
                        iErrCode += j;
                        NamedNodeMap linkAttributes = rectLinkNode.getAttributes();

                        // define rectLink-Object
                        hotspots.pages[xmlPageIndex].rectLinks[j] = new RectLink();

                        // fill rectLink-Object with data
                        hotspots.pages[xmlPageIndex].rectLinks[j].id = Integer.parseInt(linkAttributes.getNamedItem("id").getNodeValue());
                        parseProgress.setObjectId(hotspots.pages[xmlPageIndex].rectLinks[j].id);
                        hotspots.pages[xmlPageIndex].rectLinks[j].x = Integer.parseInt(linkAttributes.getNamedItem("x").getNodeValue());
                        hotspots.pages[xmlPageIndex].rectLinks[j].y = Integer.parseInt(linkAttributes.getNamedItem("y").getNodeValue());
                        hotspots.pages[xmlPageIndex].rectLinks[j].height = Integer.parseInt(linkAttributes.getNamedItem("h").getNodeValue());
                        hotspots.pages[xmlPageIndex].rectLinks[j].width = Integer.parseInt(linkAttributes.getNamedItem("w").getNodeValue());
                        hotspots.pages[xmlPageIndex].rectLinks[j].bounds = new RectF(hotspots.pages[xmlPageIndex].rectLinks[j].x, hotspots.pages[xmlPageIndex].rectLinks[j].y,
                                hotspots.pages[xmlPageIndex].rectLinks[j].x + hotspots.pages[xmlPageIndex].rectLinks[j].width, hotspots.pages[xmlPageIndex].rectLinks[j].y + hotspots.pages[xmlPageIndex].rectLinks[j].height);

                        if (linkAttributes.getNamedItem("activeOnObjId") != null) {
                            hotspots.pages[xmlPageIndex].rectLinks[j].activeOnObjId = Common.parseIntOrDefault(linkAttributes.getNamedItem("activeOnObjId").getNodeValue(), -1);
                        } else {
                            hotspots.pages[xmlPageIndex].rectLinks[j].activeOnObjId = -1;
                        }

                        parseProgress.setStep(1);
                        if (linkAttributes.getNamedItem("action") != null) {
                            hotspots.pages[xmlPageIndex].rectLinks[j].actions = new ArrayList<>(1);
                            hotspots.pages[xmlPageIndex].rectLinks[j].values = new ArrayList<>(1);
                            hotspots.pages[xmlPageIndex].rectLinks[j].pageNumbers = new ArrayList<>(2);
                            int actionType = parseActionType(linkAttributes.getNamedItem("action").getNodeValue());
                            hotspots.pages[xmlPageIndex].rectLinks[j].actions.add(actionType);

                            if (linkAttributes.getNamedItem("value") != null) {
                                String value;
                                if (actionType != 2) {
                                    value = linkAttributes.getNamedItem("value").getNodeValue();
                                } else {
                                    value = appendEdpi(linkAttributes.getNamedItem("value").getNodeValue());
                                }
                                if (isSpecialPage(actionType)) hotspots.pages[xmlPageIndex].rectLinks[j].pageNumbers.add(Common.parseIntOrDefault(value, 0));
                                hotspots.pages[xmlPageIndex].rectLinks[j].values.add(value);
                            }
                        }

                        parseProgress.setStep(2);
                        if (linkAttributes.getNamedItem("actions") != null && linkAttributes.getNamedItem("values") != null) {
                            String[] actions = linkAttributes.getNamedItem("actions").getNodeValue().split("\\|\\|");
                            String[] values = linkAttributes.getNamedItem("values").getNodeValue().split("\\|\\|");

                            for (int i = 0; i < actions.length; i++) {
                                int actionType = parseActionType(actions[i]);
                                hotspots.pages[xmlPageIndex].rectLinks[j].actions.add(actionType);

                                String value;
                                if (actionType != 2) {
                                    value = values[i];
                                } else {
                                    value = appendEdpi(values[i]);
                                }
                                hotspots.pages[xmlPageIndex].rectLinks[j].values.add(value);
                                if (isSpecialPage(actionType)) hotspots.pages[xmlPageIndex].rectLinks[j].pageNumbers.add(Common.parseIntOrDefault(value, 0));
                            }
                        }
                        // apply style
                        parseProgress.setStep(3);
                        if (hotspots.pages[xmlPageIndex].rectLinks[j].actions == null || hotspots.pages[xmlPageIndex].rectLinks[j].actions.isEmpty()) {
                            hotspots.pages[xmlPageIndex].rectLinks[j].style = (defaultLinkStyle != null) ? defaultLinkStyle : Player.createLinkStyle(-1);
                        } else if (linkAttributes.getNamedItem("linkStyle") != null) {
                            hotspots.pages[xmlPageIndex].rectLinks[j].style = HotspotMap.parseLinkStyle(linkAttributes.getNamedItem("linkStyle").getTextContent());
                        } else if (defaultLinkStyle != null) {
                            hotspots.pages[xmlPageIndex].rectLinks[j].style = defaultLinkStyle;
                        } else {
                            hotspots.pages[xmlPageIndex].rectLinks[j].style = Player.createLinkStyle(hotspots.pages[xmlPageIndex].rectLinks[j].actions.get(0));
                        }
                        hotspots.pages[xmlPageIndex].rectLinks[j].goToStats = linkAttributes.getNamedItem("goToStats").getNodeValue().equals("1");

                        j++;
                    }

                }// ^ for (int k = 0; k < rectLinkNodes.getLength(); k++)
            } // ^for (int s = 0; s < nLinks.getLength(); s++) rect links


            Node polyLinkNode;
            int polyLinkCount;
            int polyLinkIndex; // polylinks counter

            parseProgress.setSection("PolyLinks");
            iErrCode = 2000000;
            NodeList nPolyLinks = doc.getElementsByTagName("polyLinks");

            for (int s = 0; s < nPolyLinks.getLength(); s++) {

                Node polyLinksNode = nPolyLinks.item(s); // level pages/polyLinks
                NodeList polyLinkNodes = polyLinksNode.getChildNodes();
                int xmlPageIndex = Integer.parseInt(polyLinksNode.getParentNode().getAttributes().getNamedItem("id").getNodeValue());
                xmlPageIndex -= 1;
                parseProgress.setPage(xmlPageIndex + 1);
                iErrCode = 2000000 + xmlPageIndex * 1000;
                NamedNodeMap linkAttributes;

                polyLinkCount = 0;
                for (int k = 0; k < polyLinkNodes.getLength(); k++) {
                    if (polyLinkNodes.item(k).getNodeType() == Node.ELEMENT_NODE) {
                        polyLinkCount++;
                    }
                }

                hotspots.pages[xmlPageIndex].initPolyLinks(polyLinkCount);


                polyLinkIndex = 0;
                for (int k = 0; k < polyLinkNodes.getLength(); k++) {


                    polyLinkNode = polyLinkNodes.item(k);
                    if (polyLinkNode.getNodeType() == Node.ELEMENT_NODE) {
                        if (!polyLinkNode.getNodeName().equals("polyLink")) {
                            continue;
                        }

                        parseProgress.setIndex(polyLinkIndex);
                        iErrCode += polyLinkIndex;
                        linkAttributes = polyLinkNode.getAttributes();

                        // define polyLink-Object
                        hotspots.pages[xmlPageIndex].polyLinks[polyLinkIndex] = new PolyLink();

                        hotspots.pages[xmlPageIndex].polyLinks[polyLinkIndex].id = Integer.parseInt(linkAttributes.getNamedItem("id").getNodeValue());
                        parseProgress.setObjectId(hotspots.pages[xmlPageIndex].polyLinks[polyLinkIndex].id);
                        if (linkAttributes.getNamedItem("activeOnObjId") != null) {
                            hotspots.pages[xmlPageIndex].polyLinks[polyLinkIndex].activeOnObjId = Common.parseIntOrDefault(linkAttributes.getNamedItem("activeOnObjId").getNodeValue(), -1);
                        } else {
                            hotspots.pages[xmlPageIndex].polyLinks[polyLinkIndex].activeOnObjId = -1;
                        }

                        String points = linkAttributes.getNamedItem("points").getNodeValue();

                        // points are written as "x,y*x,y*..."
                        if (!points.equals("")) {
                            String pointStrings[] = points.split("\\*");
                            hotspots.pages[xmlPageIndex].polyLinks[polyLinkIndex].source = points;

                            hotspots.pages[xmlPageIndex].polyLinks[polyLinkIndex].points = new PointF[pointStrings.length];
                            for (int m = 0; m < pointStrings.length; m++) {
                                String pointCoords[] = pointStrings[m].split("\\,");

                                if (pointCoords.length == 2) {
                                    hotspots.pages[xmlPageIndex].polyLinks[polyLinkIndex].points[m] = new PointF(Integer.parseInt(pointCoords[0]), Integer.parseInt(pointCoords[1]));
                                }
                            }
                            for (PointF point : hotspots.pages[xmlPageIndex].polyLinks[polyLinkIndex].points) {
                                if (point == null) continue;
                                if (hotspots.pages[xmlPageIndex].polyLinks[polyLinkIndex].bounds == null) hotspots.pages[xmlPageIndex].polyLinks[polyLinkIndex].bounds = new RectF(point.x, point.y, point.x, point.y);
                                else hotspots.pages[xmlPageIndex].polyLinks[polyLinkIndex].bounds.union(point.x, point.y);
                            }
                        }

                        parseProgress.setStep(1);
                        if (linkAttributes.getNamedItem("action") != null) {
                            hotspots.pages[xmlPageIndex].polyLinks[polyLinkIndex].actions = new ArrayList<Integer>();
                            hotspots.pages[xmlPageIndex].polyLinks[polyLinkIndex].values = new ArrayList<String>();
                            hotspots.pages[xmlPageIndex].polyLinks[polyLinkIndex].pageNumbers = new ArrayList<Integer>(2);

                            int actionType = parseActionType(linkAttributes.getNamedItem("action").getNodeValue());
                            hotspots.pages[xmlPageIndex].polyLinks[polyLinkIndex].actions.add(actionType);
                            if (linkAttributes.getNamedItem("value") != null) {
                                String value;
                                if (actionType != 2) {
                                    value = linkAttributes.getNamedItem("value").getNodeValue();
                                } else {
                                    value = appendEdpi(linkAttributes.getNamedItem("value").getNodeValue());
                                }
                                hotspots.pages[xmlPageIndex].polyLinks[polyLinkIndex].values.add(value);
                                if (isSpecialPage(actionType)) hotspots.pages[xmlPageIndex].polyLinks[polyLinkIndex].pageNumbers.add(Common.parseIntOrDefault(value, 0));
                            }
                        }

                        parseProgress.setStep(2);
                        if (linkAttributes.getNamedItem("actions") != null && linkAttributes.getNamedItem("values") != null) {
                            String[] actions = linkAttributes.getNamedItem("actions").getNodeValue().split("\\|\\|");
                            String[] values = linkAttributes.getNamedItem("values").getNodeValue().split("\\|\\|");

                            for (int i = 0; i < actions.length; i++) {
                                int actionType = parseActionType(actions[i]);
                                hotspots.pages[xmlPageIndex].polyLinks[polyLinkIndex].actions.add(actionType);

                                String value;
                                if (actionType != 2) {
                                    value = values[i];
                                } else {
                                    value = appendEdpi(values[i]);
                                }
                                hotspots.pages[xmlPageIndex].polyLinks[polyLinkIndex].values.add(value);
                                if (isSpecialPage(actionType)) hotspots.pages[xmlPageIndex].polyLinks[polyLinkIndex].pageNumbers.add(Common.parseIntOrDefault(value, 0));
                            }
                        }
                        // apply style
                        parseProgress.setStep(3);
                        if (hotspots.pages[xmlPageIndex].polyLinks[polyLinkIndex].actions == null || hotspots.pages[xmlPageIndex].polyLinks[polyLinkIndex].actions.isEmpty()) {
                            hotspots.pages[xmlPageIndex].polyLinks[polyLinkIndex].style = (defaultLinkStyle != null) ? defaultLinkStyle : Player.createLinkStyle(-1);
                        } else if (linkAttributes.getNamedItem("linkStyle") != null) {
                            hotspots.pages[xmlPageIndex].polyLinks[polyLinkIndex].style = HotspotMap.parseLinkStyle(linkAttributes.getNamedItem("linkStyle").getTextContent());
                        } else if (defaultLinkStyle != null) {
                            hotspots.pages[xmlPageIndex].polyLinks[polyLinkIndex].style = defaultLinkStyle;
                        } else {
                            hotspots.pages[xmlPageIndex].polyLinks[polyLinkIndex].style = Player.createLinkStyle(hotspots.pages[xmlPageIndex].polyLinks[polyLinkIndex].actions.get(0));
                        }

                        hotspots.pages[xmlPageIndex].polyLinks[polyLinkIndex].goToStats = linkAttributes.getNamedItem("goToStats").getNodeValue().equals("1");

                        polyLinkIndex++;
                    }
                }// ^ for (int k = 0; k < polyLinkNodes.getLength(); k++)
            } // ^for (int s = 0; s < nPolyLinks.getLength(); s++) poly links


            // extract shape links
            Node shapeLinkNode;
            int shapeLinkCount;
            int shapelinkIndex; // shape links counter

            parseProgress.setSection("ShapeLinks");
            iErrCode = 3000000;
            NodeList nshapeLinks = doc.getElementsByTagName("shapeLinks");

            for (int s = 0; s < nshapeLinks.getLength(); s++) {

                Node shapeLinksNode = nshapeLinks.item(s); // level pages/shapeLinks
                NodeList shapeLinkNodes = shapeLinksNode.getChildNodes();
                int xmlPageIndex = Integer.parseInt(shapeLinksNode.getParentNode().getAttributes().getNamedItem("id").getNodeValue());
                xmlPageIndex -= 1;
                parseProgress.setPage(xmlPageIndex + 1);
                iErrCode = 3000000 + xmlPageIndex * 1000;
                NamedNodeMap linkAttributes;

                shapeLinkCount = 0;
                for (int k = 0; k < shapeLinkNodes.getLength(); k++) {
                    if (shapeLinkNodes.item(k).getNodeType() == Node.ELEMENT_NODE) {
                        shapeLinkCount++;
                    }
                }

                hotspots.pages[xmlPageIndex].initShapeLinks(shapeLinkCount);


                shapelinkIndex = 0;
                for (int k = 0; k < shapeLinkNodes.getLength(); k++) {

                    shapeLinkNode = shapeLinkNodes.item(k);
                    if (shapeLinkNode.getNodeType() == Node.ELEMENT_NODE) {
                        if (!shapeLinkNode.getNodeName().equals("shapelink")) {
                            continue;
                        }

                        parseProgress.setIndex(shapelinkIndex);
                        iErrCode += shapelinkIndex;
                        linkAttributes = shapeLinkNode.getAttributes();

                        // define shapeLink-Object
                        hotspots.pages[xmlPageIndex].shapeLinks[shapelinkIndex] = new ShapeLink();

                        String shapeParam = linkAttributes.getNamedItem("shapeparam").getNodeValue();
                        String ellipseArgs[] = shapeParam.substring(8, shapeParam.indexOf(")")).split(",");
                        hotspots.pages[xmlPageIndex].shapeLinks[shapelinkIndex].id = Integer.parseInt(linkAttributes.getNamedItem("id").getNodeValue());
                        parseProgress.setObjectId(hotspots.pages[xmlPageIndex].shapeLinks[shapelinkIndex].id);
                        hotspots.pages[xmlPageIndex].shapeLinks[shapelinkIndex].x = Integer.parseInt(ellipseArgs[0]);
                        hotspots.pages[xmlPageIndex].shapeLinks[shapelinkIndex].y = Integer.parseInt(ellipseArgs[1]);
                        hotspots.pages[xmlPageIndex].shapeLinks[shapelinkIndex].width = Integer.parseInt(ellipseArgs[2]);
                        hotspots.pages[xmlPageIndex].shapeLinks[shapelinkIndex].height = Integer.parseInt(ellipseArgs[3]);
                        // shapeparam is "ellipse(x,y,w,h)"
                        hotspots.pages[xmlPageIndex].shapeLinks[shapelinkIndex].type = HotspotView.ELLIPSE;
                        hotspots.pages[xmlPageIndex].shapeLinks[shapelinkIndex].bounds = new RectF(Integer.parseInt(ellipseArgs[0]), Integer.parseInt(ellipseArgs[1]),
                                Integer.parseInt(ellipseArgs[0]) + Integer.parseInt(ellipseArgs[2]), Integer.parseInt(ellipseArgs[1]) + Integer.parseInt(ellipseArgs[3]));

                        if (linkAttributes.getNamedItem("activeOnObjId") != null) {
                            hotspots.pages[xmlPageIndex].shapeLinks[shapelinkIndex].activeOnObjId = Common.parseIntOrDefault(linkAttributes.getNamedItem("activeOnObjId").getNodeValue(), -1);
                        } else {
                            hotspots.pages[xmlPageIndex].shapeLinks[shapelinkIndex].activeOnObjId = -1;
                        }

                        if (linkAttributes.getNamedItem("action") != null) {
                            hotspots.pages[xmlPageIndex].shapeLinks[shapelinkIndex].actions = new ArrayList<Integer>();
                            hotspots.pages[xmlPageIndex].shapeLinks[shapelinkIndex].values = new ArrayList<String>();
                            hotspots.pages[xmlPageIndex].shapeLinks[shapelinkIndex].pageNumbers = new ArrayList<Integer>(2);

                            int actionType = parseActionType(linkAttributes.getNamedItem("action").getNodeValue());
                            hotspots.pages[xmlPageIndex].shapeLinks[shapelinkIndex].actions.add(actionType);
                            if (linkAttributes.getNamedItem("value") != null) {
                                String tmpValue;
                                if (actionType == 2) {
                                    tmpValue = appendEdpi(linkAttributes.getNamedItem("value").getNodeValue());
                                } else {
                                    tmpValue = linkAttributes.getNamedItem("value").getNodeValue();
                                }
                                hotspots.pages[xmlPageIndex].shapeLinks[shapelinkIndex].values.add(tmpValue);
                                if (isSpecialPage(actionType)) {
                                    String[] valueParts = tmpValue.split(",");
                                    hotspots.pages[xmlPageIndex].shapeLinks[shapelinkIndex].pageNumbers.add(Common.parseIntOrDefault(valueParts[0], 0));
                                }
                            }
                        }


                        parseProgress.setStep(1);
                        if (linkAttributes.getNamedItem("actions") != null && linkAttributes.getNamedItem("values") != null) {
                            String[] actions = linkAttributes.getNamedItem("actions").getNodeValue().split("\\|\\|");
                            String[] values = linkAttributes.getNamedItem("values").getNodeValue().split("\\|\\|");

                            for (int i = 0; i < actions.length; i++) {
                                int actionType = parseActionType(actions[i]);
                                hotspots.pages[xmlPageIndex].shapeLinks[shapelinkIndex].actions.add(actionType);
                                String tmpValue;
                                if (actionType == 2) {
                                    tmpValue = appendEdpi(values[i]);
                                } else {
                                    tmpValue = values[i];
                                }
                                hotspots.pages[xmlPageIndex].shapeLinks[shapelinkIndex].values.add(tmpValue);
                                if (isSpecialPage(actionType)) {
                                    String valueParts[] = tmpValue.split(",");
                                    hotspots.pages[xmlPageIndex].shapeLinks[shapelinkIndex].pageNumbers.add(Common.parseIntOrDefault(valueParts[0], 0));
                                }
                            }
                        }
                        // apply style
                        parseProgress.setStep(2);
                        if (hotspots.pages[xmlPageIndex].shapeLinks[shapelinkIndex].actions == null || hotspots.pages[xmlPageIndex].shapeLinks[shapelinkIndex].actions.isEmpty()) {
                            hotspots.pages[xmlPageIndex].shapeLinks[shapelinkIndex].style = (defaultLinkStyle != null) ? defaultLinkStyle : Player.createLinkStyle(-1);
                        } else if (linkAttributes.getNamedItem("linkStyle") != null) {
                            hotspots.pages[xmlPageIndex].shapeLinks[shapelinkIndex].style = HotspotMap.parseLinkStyle(linkAttributes.getNamedItem("linkStyle").getTextContent());
                        } else if (defaultLinkStyle != null) {
                            hotspots.pages[xmlPageIndex].shapeLinks[shapelinkIndex].style = defaultLinkStyle;
                        } else {
                            hotspots.pages[xmlPageIndex].shapeLinks[shapelinkIndex].style = Player.createLinkStyle(hotspots.pages[xmlPageIndex].shapeLinks[shapelinkIndex].actions.get(0));
                        }

                        hotspots.pages[xmlPageIndex].shapeLinks[shapelinkIndex].goToStats = linkAttributes.getNamedItem("goToStats").getNodeValue().equals("1");

                        shapelinkIndex++;
                    }
                }// ^ for (int k = 0; k < shapeLinkNodes.getLength(); k++)
            } // ^for (int s = 0; s < nshapeLinks.getLength(); s++) shape links

            // Extract Interactive-Modul properties
            pageData = new Edition(totalPages);
            parseProgress.setSection("Interactive");
            iErrCode = 6000000;

            NodeList interactive = doc.getElementsByTagName("interactive");
            for (int s = 0; s < interactive.getLength(); s++) {
                Node interactiveNode = interactive.item(s);
                NodeList moduleNodes = interactiveNode.getChildNodes();
                int xmlPageIndex = Integer.parseInt(interactiveNode.getParentNode().getAttributes().getNamedItem("id").getNodeValue());
                xmlPageIndex -= 1;
                parseProgress.setPage(xmlPageIndex + 1);
                iErrCode = 6000000 + xmlPageIndex * 1000;
                parseProgress.setStep(1);

                int imgs = 0;
                int flvs = 0;
                int ytvs = 0;
                int galleries = 0;
                int mp3s = 0;
                int textboxes = 0;

                for (int k = 0; k < moduleNodes.getLength(); k++) {
                    if (moduleNodes.item(k).getNodeType() == Node.ELEMENT_NODE) {
                        if ((moduleNodes.item(k).getAttributes().getNamedItem("params_edmodul") != null)
                                && (moduleNodes.item(k).getAttributes().getNamedItem("params_edmodul").getNodeValue().equals("gallery"))) {
                            galleries++;
                        } else if (moduleNodes.item(k).getNodeName().equals("eDition_png") || moduleNodes.item(k).getNodeName().equals("eDition_jpg") || moduleNodes.item(k).getNodeName().equals("eDition_gif")) {
                            imgs++;
                        } else if (moduleNodes.item(k).getNodeName().equals("eDition_flv")) {
                            flvs++;
                        } else if (moduleNodes.item(k).getNodeName().equals("eDition_youtube")) {
                            ytvs++;
                        } else if (moduleNodes.item(k).getNodeName().equals("eDition_mp3")) {
                            mp3s++;
                        } else if (moduleNodes.item(k).getNodeName().equals("eDition_textbox")) {
                            textboxes++;
                        }
                    }
                }

                pageData.pages[xmlPageIndex].initPhotoGalleries(galleries);
                pageData.pages[xmlPageIndex].initImages(imgs);
                pageData.pages[xmlPageIndex].initVideos(flvs);
                pageData.pages[xmlPageIndex].initYoutubeVideos(ytvs);
                pageData.pages[xmlPageIndex].initAudios(mp3s);
                pageData.pages[xmlPageIndex].initTextBoxes(textboxes);
                pageData.pages[xmlPageIndex].initModules(galleries + imgs + flvs + ytvs + mp3s + textboxes);

                parseProgress.setStep(2);

                // fill sequentially; moduleIndex counts all modules of the page
                imgs = -1;
                galleries = -1;
                flvs = -1;
                ytvs = -1;
                mp3s = -1;
                textboxes = -1;
                int moduleIndex = -1;

                for (int k = 0; k < moduleNodes.getLength(); k++) {

                    Node moduleNode = moduleNodes.item(k);
                    if (moduleNode.getNodeType() == Node.ELEMENT_NODE) {
                        NamedNodeMap multimediaProperties;
                        if (moduleNode.getAttributes().getNamedItem("params_edmodul") != null && moduleNode.getAttributes().getNamedItem("params_edmodul").getNodeValue().equals("gallery")) {
                            moduleIndex++;
                            galleries++;
                            parseProgress.setIndex(galleries);
                            iErrCode += galleries;
                            multimediaProperties = moduleNode.getAttributes();

                            // define gallery-Object
                            pageData.pages[xmlPageIndex].photoGalleries[galleries] = new PhotoGalleryItem();
                            pageData.pages[xmlPageIndex].photoGalleries[galleries].id = Integer.parseInt(multimediaProperties.getNamedItem("id").getNodeValue());
                            parseProgress.setObjectId(pageData.pages[xmlPageIndex].photoGalleries[galleries].id);
                            pageData.pages[xmlPageIndex].photoGalleries[galleries].goToStats = multimediaProperties.getNamedItem("goToStats").getNodeValue().equals("1");

                            pageData.pages[xmlPageIndex].photoGalleries[galleries].left = Integer.parseInt(multimediaProperties.getNamedItem("x").getNodeValue());
                            pageData.pages[xmlPageIndex].photoGalleries[galleries].top = Integer.parseInt(multimediaProperties.getNamedItem("y").getNodeValue());
                            pageData.pages[xmlPageIndex].photoGalleries[galleries].height = Integer.parseInt(multimediaProperties.getNamedItem("h").getNodeValue());
                            pageData.pages[xmlPageIndex].photoGalleries[galleries].width = Integer.parseInt(multimediaProperties.getNamedItem("w").getNodeValue());

                            pageData.pages[xmlPageIndex].photoGalleries[galleries].detailWidth = Integer.parseInt(multimediaProperties.getNamedItem("dW").getNodeValue());
                            pageData.pages[xmlPageIndex].photoGalleries[galleries].detailHeight = Integer.parseInt(multimediaProperties.getNamedItem("dH").getNodeValue());

                            pageData.pages[xmlPageIndex].photoGalleries[galleries].size = Integer.parseInt(multimediaProperties.getNamedItem("size").getNodeValue());
                            pageData.pages[xmlPageIndex].photoGalleries[galleries].xmlPath = multimediaProperties.getNamedItem("params_xmlpath").getNodeValue();
                            pageData.pages[xmlPageIndex].photoGalleries[galleries].gallery = loadGalleryXml(pageData.pages[xmlPageIndex].photoGalleries[galleries].id, pageData.pages[xmlPageIndex].photoGalleries[galleries].xmlPath, tryCache);

                            if (pageData.pages[xmlPageIndex].photoGalleries[galleries].gallery == null) {
                                pageData.pages[xmlPageIndex].modules[moduleIndex] = new ModuleRef(galleries, 99, -1);
                                String err = "Interactive.PhotoGallery.data is null." +
                                        " (p=" + xmlPageIndex + " n=" + galleries + " id=" + pageData.pages[xmlPageIndex].photoGalleries[galleries].id + ")";
                                String errDetails = debugInfo != null ? err + "\n\n" + debugInfo : err;
                                Log.e("eDitionPlayer.Player", err);
                                saveLastError(errDetails);
                                pageData.pages[xmlPageIndex].photoGalleries[galleries] = null;
                            } else if (pageData.pages[xmlPageIndex].photoGalleries[galleries].gallery.alternate) {
                                pageData.pages[xmlPageIndex].modules[moduleIndex] = new ModuleRef(galleries, 6, pageData.pages[xmlPageIndex].photoGalleries[galleries].id);
                            } else {
                                pageData.pages[xmlPageIndex].modules[moduleIndex] = new ModuleRef(galleries, 1, pageData.pages[xmlPageIndex].photoGalleries[galleries].id);
                            }

                        }
                        // define image-Object
                        else if (moduleNode.getNodeName().equals("eDition_png") || moduleNode.getNodeName().equals("eDition_jpg") || moduleNode.getNodeName().equals("eDition_gif")) {
                            imgs++;
                            moduleIndex++;
                            iErrCode += galleries;
                            multimediaProperties = moduleNode.getAttributes();
                            pageData.pages[xmlPageIndex].images[imgs] = new PageElement();
                            pageData.pages[xmlPageIndex].images[imgs].id = Integer.parseInt(multimediaProperties.getNamedItem("id").getNodeValue());
                            pageData.pages[xmlPageIndex].images[imgs].index = imgs;

                            pageData.pages[xmlPageIndex].images[imgs].x = Integer.parseInt(multimediaProperties.getNamedItem("x").getNodeValue());
                            pageData.pages[xmlPageIndex].images[imgs].y = Integer.parseInt(multimediaProperties.getNamedItem("y").getNodeValue());
                            pageData.pages[xmlPageIndex].images[imgs].height = Integer.parseInt(multimediaProperties.getNamedItem("h").getNodeValue());
                            pageData.pages[xmlPageIndex].images[imgs].width = Integer.parseInt(multimediaProperties.getNamedItem("w").getNodeValue());
                            if (pageData.pages[xmlPageIndex].images[imgs].width > maxTextureSize || pageData.pages[xmlPageIndex].images[imgs].height > maxTextureSize) {
                                Log.w("eDitionPlayer.Player", "Picture " + pageData.pages[xmlPageIndex].images[imgs].id + " oversize: w=" + pageData.pages[xmlPageIndex].images[imgs].width + " h=" + pageData.pages[xmlPageIndex].images[imgs].height);
                                if (pageData.pages[xmlPageIndex].images[imgs].width > maxTextureSize) {
                                    pageData.pages[xmlPageIndex].images[imgs].width = maxTextureSize;
                                }
                                if (pageData.pages[xmlPageIndex].images[imgs].height > maxTextureSize) {
                                    pageData.pages[xmlPageIndex].images[imgs].height = maxTextureSize;
                                }
                            }
                            pageData.pages[xmlPageIndex].images[imgs].goToStats = multimediaProperties.getNamedItem("goToStats").getNodeValue().equals("1");

                            pageData.pages[xmlPageIndex].images[imgs].url = baseUrl + multimediaProperties.getNamedItem("dat").getNodeValue() + (multimediaProperties.getNamedItem("dat").getNodeValue().indexOf("&vn=") == -1 ? "&vn=" + projectName : "") + "&vpn=" + editionName;

                            if (moduleNode.getNodeName().equals("eDition_png")) {
                                pageData.pages[xmlPageIndex].images[imgs].format = "png";
                            } else if (moduleNode.getNodeName().equals("eDition_jpg")) {
                                pageData.pages[xmlPageIndex].images[imgs].format = "jpg";
                            } else if (moduleNode.getNodeName().equals("eDition_gif")) {
                                pageData.pages[xmlPageIndex].images[imgs].format = "gif";
                            }

                            if (multimediaProperties.getNamedItem("connect") != null) {
                                pageData.pages[xmlPageIndex].images[imgs].connect = multimediaProperties.getNamedItem("connect").getNodeValue().equals("true");
                            } else {
                                pageData.pages[xmlPageIndex].images[imgs].connect = false;
                            }

                            if (multimediaProperties.getNamedItem("closeonclick") != null) {
                                pageData.pages[xmlPageIndex].images[imgs].closeOnClick = multimediaProperties.getNamedItem("closeonclick").getNodeValue().equals("true");
                            } else {
                                pageData.pages[xmlPageIndex].images[imgs].closeOnClick = true;
                            }

                            if (multimediaProperties.getNamedItem("preload") != null) {
                                pageData.pages[xmlPageIndex].images[imgs].preload = multimediaProperties.getNamedItem("preload").getNodeValue().equals("true");
                            }

                            if (pageData.pages[xmlPageIndex].images[imgs].preload) {
                                pageData.pages[xmlPageIndex].hasPreload = true;
                            }

                            if (multimediaProperties.getNamedItem("anim_show") != null) {
                                pageData.pages[xmlPageIndex].images[imgs].animShow = multimediaProperties.getNamedItem("anim_show").getNodeValue();
                            } else {
                                pageData.pages[xmlPageIndex].images[imgs].animShow = "";
                            }

                            if (multimediaProperties.getNamedItem("anim_hide") != null) {
                                pageData.pages[xmlPageIndex].images[imgs].animHide = multimediaProperties.getNamedItem("anim_hide").getNodeValue();
                            } else {
                                pageData.pages[xmlPageIndex].images[imgs].animHide = "";
                            }

                            if (multimediaProperties.getNamedItem("order") != null) {
                                pageData.pages[xmlPageIndex].images[imgs].order = multimediaProperties.getNamedItem("order").getNodeValue();
                            }
                            if (pageData.pages[xmlPageIndex].images[imgs].order == null || pageData.pages[xmlPageIndex].images[imgs].order.equals("")) {
                                pageData.pages[xmlPageIndex].images[imgs].order = "default";
                            }

                            pageData.pages[xmlPageIndex].images[imgs].scrollMode = -1;
                            if (multimediaProperties.getNamedItem("dev_name") != null) {
                                if (multimediaProperties.getNamedItem("dev_name").getNodeValue().contains("$scrollimage$")) {
                                    pageData.pages[xmlPageIndex].images[imgs].scrollMode = 0;
                                }
                                if (multimediaProperties.getNamedItem("dev_name").getNodeValue().contains("$ontop$")) {
                                    pageData.pages[xmlPageIndex].images[imgs].layer = "top";
                                }
                            }

                            if ((pageData.pages[xmlPageIndex].images[imgs].scrollMode == -1) && (multimediaProperties.getNamedItem("scrollable") != null)) {
                                pageData.pages[xmlPageIndex].images[imgs].scrollMode = -1;
                                if (multimediaProperties.getNamedItem("scrollable").getNodeValue().equals("sc_horz")) {
                                    pageData.pages[xmlPageIndex].images[imgs].scrollMode = 1;
                                } else if (multimediaProperties.getNamedItem("scrollable").getNodeValue().equals("sc_vert")) {
                                    pageData.pages[xmlPageIndex].images[imgs].scrollMode = 2;
                                } else if (multimediaProperties.getNamedItem("scrollable").getNodeValue().equals("sc_both")) {
                                    pageData.pages[xmlPageIndex].images[imgs].scrollMode = 3;
                                }
                            }

                            pageData.pages[xmlPageIndex].images[imgs].scrollbar = 1;
                            if (pageData.pages[xmlPageIndex].images[imgs].scrollMode != -1) {
                                if ((multimediaProperties.getNamedItem("scrollbar") != null) && (multimediaProperties.getNamedItem("scrollbar").getNodeValue().equals("false"))) {
                                    pageData.pages[xmlPageIndex].images[imgs].scrollbar = -1;
                                }
                                if (multimediaProperties.getNamedItem("scrollpos") != null) {
                                    pageData.pages[xmlPageIndex].images[imgs].scrollPos = multimediaProperties.getNamedItem("scrollpos").getNodeValue();
                                } else {
                                    pageData.pages[xmlPageIndex].images[imgs].scrollPos = "tl";
                                }
                            }

                            if (pageData.pages[xmlPageIndex].images[imgs].layer == null) {
                                pageData.pages[xmlPageIndex].images[imgs].layer = "xml";
                            }

                            if (!pageData.pages[xmlPageIndex].images[imgs].animShow.equals("")) {
                                pageData.pages[xmlPageIndex].animatedCount++;
                            }

                            if (multimediaProperties.getNamedItem("dat").getNodeValue().indexOf("c=") != -1) {
                                String[] datParts = multimediaProperties.getNamedItem("dat").getNodeValue().split("&");
                                for (int i = datParts.length - 1; i >= 0; i--) {
                                    if (datParts[i].startsWith("c=")) {
                                        datParts[i] = datParts[i].substring(2);
                                        if (datParts[i].length() > 20) {
                                            pageData.addImageKey(datParts[i], pageData.pages[xmlPageIndex].images[imgs].id);
                                        }
                                        break;
                                    }
                                }
                            }

                            pageData.pages[xmlPageIndex].addImageId(pageData.pages[xmlPageIndex].images[imgs].id);
                            pageData.pages[xmlPageIndex].modules[moduleIndex] = new ModuleRef(imgs, 2, pageData.pages[xmlPageIndex].images[imgs].id);
                        }
                        // define video-Object
                        else if (moduleNode.getNodeName().equals("eDition_flv")) {
                            flvs++;
                            moduleIndex++;
                            iErrCode += galleries;
                            multimediaProperties = moduleNode.getAttributes();

                            pageData.pages[xmlPageIndex].videos[flvs] = new VideoItem();
                            pageData.pages[xmlPageIndex].videos[flvs].id = Integer.parseInt(multimediaProperties.getNamedItem("id").getNodeValue());

                            pageData.pages[xmlPageIndex].videos[flvs].x = Integer.parseInt(multimediaProperties.getNamedItem("x").getNodeValue());
                            pageData.pages[xmlPageIndex].videos[flvs].y = Integer.parseInt(multimediaProperties.getNamedItem("y").getNodeValue());
                            pageData.pages[xmlPageIndex].videos[flvs].height = Integer.parseInt(multimediaProperties.getNamedItem("h").getNodeValue());
                            pageData.pages[xmlPageIndex].videos[flvs].width = Integer.parseInt(multimediaProperties.getNamedItem("w").getNodeValue());
                            pageData.pages[xmlPageIndex].videos[flvs].goToStats = multimediaProperties.getNamedItem("goToStats").getNodeValue().equals("1");

                            if (multimediaProperties.getNamedItem("mp4") != null) {
                                pageData.pages[xmlPageIndex].videos[flvs].url = mp4Path + multimediaProperties.getNamedItem("mp4").getNodeValue();
                            } else {
                                pageData.pages[xmlPageIndex].videos[flvs].url = mp4Path + "modules_files/video_mp4/" + projectName + "/" + pageData.pages[xmlPageIndex].videos[flvs].id + ".mp4";
                            }

                            if (multimediaProperties.getNamedItem("videoImage") != null) {
                                pageData.pages[xmlPageIndex].videos[flvs].imageUrl = mp4Path + multimediaProperties.getNamedItem("videoImage").getNodeValue();
                            }

                            if (multimediaProperties.getNamedItem("connect") != null) {
                                pageData.pages[xmlPageIndex].videos[flvs].connect = multimediaProperties.getNamedItem("connect").getNodeValue().equals("true");
                            } else {
                                pageData.pages[xmlPageIndex].videos[flvs].connect = false;
                            }

                            if (multimediaProperties.getNamedItem("autoPlayMode") != null) {
                                pageData.pages[xmlPageIndex].videos[flvs].autoPlay = multimediaProperties.getNamedItem("autoPlayMode").getNodeValue().equals("1");
                            } else {
                                pageData.pages[xmlPageIndex].videos[flvs].autoPlay = false;
                            }

                            pageData.pages[xmlPageIndex].modules[moduleIndex] = new ModuleRef(flvs, 3, pageData.pages[xmlPageIndex].videos[flvs].id);
                        }
                        // define Youtube-Object
                        else if (moduleNode.getNodeName().equals("eDition_youtube")) {
                            ytvs++;
                            moduleIndex++;
                            iErrCode += galleries;
                            multimediaProperties = moduleNode.getAttributes();

                            pageData.pages[xmlPageIndex].swipes[ytvs] = new YoutubeItem();
                            pageData.pages[xmlPageIndex].swipes[ytvs].id = Integer.parseInt(multimediaProperties.getNamedItem("id").getNodeValue());

                            pageData.pages[xmlPageIndex].swipes[ytvs].x = Integer.parseInt(multimediaProperties.getNamedItem("x").getNodeValue());
                            pageData.pages[xmlPageIndex].swipes[ytvs].y = Integer.parseInt(multimediaProperties.getNamedItem("y").getNodeValue());
                            pageData.pages[xmlPageIndex].swipes[ytvs].height = Integer.parseInt(multimediaProperties.getNamedItem("h").getNodeValue());
                            pageData.pages[xmlPageIndex].swipes[ytvs].width = Integer.parseInt(multimediaProperties.getNamedItem("w").getNodeValue());
                            pageData.pages[xmlPageIndex].swipes[ytvs].goToStats = multimediaProperties.getNamedItem("goToStats").getNodeValue().equals("1");

                            pageData.pages[xmlPageIndex].swipes[ytvs].youtubeId = multimediaProperties.getNamedItem("youtubeid").getNodeValue();

                            pageData.pages[xmlPageIndex].modules[moduleIndex] = new ModuleRef(ytvs, 4, pageData.pages[xmlPageIndex].swipes[ytvs].id);
                        }
                        // define audio-Object
                        else if (moduleNode.getNodeName().equals("eDition_mp3")) {
                            mp3s++;
                            moduleIndex++;
                            iErrCode += galleries;
                            multimediaProperties = moduleNode.getAttributes();

                            pageData.pages[xmlPageIndex].audios[mp3s] = new AudioItem();
                            pageData.pages[xmlPageIndex].audios[mp3s].id = Integer.parseInt(multimediaProperties.getNamedItem("id").getNodeValue());

                            pageData.pages[xmlPageIndex].audios[mp3s].x = Integer.parseInt(multimediaProperties.getNamedItem("x").getNodeValue());
                            pageData.pages[xmlPageIndex].audios[mp3s].y = Integer.parseInt(multimediaProperties.getNamedItem("y").getNodeValue());
                            pageData.pages[xmlPageIndex].audios[mp3s].height = Integer.parseInt(multimediaProperties.getNamedItem("h").getNodeValue());
                            pageData.pages[xmlPageIndex].audios[mp3s].width = Integer.parseInt(multimediaProperties.getNamedItem("w").getNodeValue());
                            pageData.pages[xmlPageIndex].audios[mp3s].goToStats = multimediaProperties.getNamedItem("goToStats").getNodeValue().equals("1");
                            pageData.pages[xmlPageIndex].audios[mp3s].url = mp3Path + multimediaProperties.getNamedItem("mp3").getNodeValue() + "&vn=" + projectName + "&vpn=" + editionName;
                            pageData.pages[xmlPageIndex].audios[mp3s].invisible = (multimediaProperties.getNamedItem("invisible") != null) && (multimediaProperties.getNamedItem("invisible").getNodeValue().equals("true"));
                            pageData.pages[xmlPageIndex].audios[mp3s].autoplay = (multimediaProperties.getNamedItem("autoplay") != null) && (multimediaProperties.getNamedItem("autoplay").getNodeValue().equals("true"));
                            pageData.pages[xmlPageIndex].audios[mp3s].repeat = (multimediaProperties.getNamedItem("repeat") != null) && (multimediaProperties.getNamedItem("repeat").getNodeValue().equals("true"));

                            if (multimediaProperties.getNamedItem("connect") != null) {
                                pageData.pages[xmlPageIndex].audios[mp3s].connect = multimediaProperties.getNamedItem("connect").getNodeValue().equals("true");
                            } else {
                                pageData.pages[xmlPageIndex].audios[mp3s].connect = false;
                            }

                            pageData.pages[xmlPageIndex].modules[moduleIndex] = new ModuleRef(mp3s, 5, pageData.pages[xmlPageIndex].audios[mp3s].id);
                        }
                        // define text-Object
                        else if (moduleNode.getNodeName().equals("eDition_textbox")) {
                            textboxes++;
                            moduleIndex++;
                            iErrCode += galleries;

                            multimediaProperties = moduleNode.getAttributes();
                            pageData.pages[xmlPageIndex].textBoxes[textboxes] = new TextBoxItem();
                            pageData.pages[xmlPageIndex].textBoxes[textboxes].id = Integer.parseInt(multimediaProperties.getNamedItem("id").getNodeValue());
                            pageData.pages[xmlPageIndex].textBoxes[textboxes].x = Integer.parseInt(multimediaProperties.getNamedItem("x").getNodeValue());
                            pageData.pages[xmlPageIndex].textBoxes[textboxes].y = Integer.parseInt(multimediaProperties.getNamedItem("y").getNodeValue());
                            pageData.pages[xmlPageIndex].textBoxes[textboxes].height = Integer.parseInt(multimediaProperties.getNamedItem("h").getNodeValue());
                            pageData.pages[xmlPageIndex].textBoxes[textboxes].width = Integer.parseInt(multimediaProperties.getNamedItem("w").getNodeValue());
                            pageData.pages[xmlPageIndex].textBoxes[textboxes].goToStats = multimediaProperties.getNamedItem("goToStats").getNodeValue().equals("1");

                            pageData.pages[xmlPageIndex].textBoxes[textboxes].url = textBoxPath + multimediaProperties
                                    .getNamedItem("dat")
                                    .getNodeValue()
                                    .replace("[DEVICE]", "android")
                                    + "&vn=" + projectName + "&vpn=" + editionName + "&txtId=" +
                                    pageData.pages[xmlPageIndex].textBoxes[textboxes].id;

                            pageData.pages[xmlPageIndex].textBoxes[textboxes].settings = multimediaProperties.getNamedItem("settings").getNodeValue();
                            pageData.pages[xmlPageIndex].textBoxes[textboxes].preload = multimediaProperties.getNamedItem("preload").getNodeValue().equals("true");
                            new TextBoxLoader().execute(xmlPageIndex, pageData.pages[xmlPageIndex].textBoxes[textboxes].id, textboxes);
                            pageData.pages[xmlPageIndex].modules[moduleIndex] = new ModuleRef(textboxes, 7, pageData.pages[xmlPageIndex].textBoxes[textboxes].id);
                            hasTextBox = true;
                        }
                    } // ^ if (moduleNode.getNodeType() == Node.ELEMENT_NODE)
                }
            } // ^ for (int s = 0; s < interactive.getLength(); s++)

            // if there are at least one module requiring typeface parser
            if (hasTextBox) {
                // parse fonts
                parseProgress.setSection("TextBox");
                iErrCode = 7000000;
                int fontsCount;
                Node textBoxRoot = doc.getElementsByTagName("textBox").item(0);
                if (textBoxRoot != null) {
                    NodeList textBoxNodes = textBoxRoot.getChildNodes();
                    if (textBoxNodes != null) {
                        for (int s = 0; s < textBoxNodes.getLength(); s++) {
                            Node textBoxNode = textBoxNodes.item(s);
                            if (textBoxNode.getNodeType() == Node.ELEMENT_NODE) {
                                if (textBoxNode.getNodeName().equals("cssStyle")) {
                                    textBoxCss = textBoxNode.getTextContent();
                                } else if (textBoxNode.getNodeName().equals("fonts")) {
                                    fontsCount = textBoxNode.getChildNodes().getLength();
                                    textBoxFonts = new ArrayList<FontFace>(fontsCount);
                                    for (int fontIndex = 0; fontIndex < fontsCount; fontIndex++) {
                                        if (textBoxNode.getNodeType() == Node.ELEMENT_NODE) {
                                            NamedNodeMap fontAttributes = textBoxNode.getChildNodes().item(fontIndex).getAttributes();
                                            if (fontAttributes != null) {
                                                textBoxFonts.add(new FontFace(fontAttributes.getNamedItem("name").getNodeValue(), fontAttributes.getNamedItem("web_name").getNodeValue(), fontAttributes.getNamedItem("web_css").getNodeValue()));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                iErrCode = 7001000;
                parseProgress.setStep(1);
                textBoxFontSize = 16;
                if (textBoxCss != null) {
                    for (int j = 0; textBoxFonts != null && j < textBoxFonts.size(); j++) {
                        textBoxCss = textBoxCss.replace("ED_".concat(((FontFace) textBoxFonts.get(j)).name), ((FontFace) textBoxFonts.get(j)).webName);
                    }
                    // read the body font size from the css
                    int bodyPos = textBoxCss.indexOf("body");
                    if (bodyPos != -1) {
                        int sizePos = textBoxCss.substring(bodyPos).indexOf("font-size:");
                        if (sizePos != -1) {
                            int pxPos = textBoxCss.substring(bodyPos + sizePos + 10).indexOf("px");
                            if (pxPos != -1) {
                                textBoxFontSize = Common.parseIntOrDefault(textBoxCss.substring(bodyPos + sizePos + 10, bodyPos + sizePos + 10 + pxPos).trim(), 16);
                            }
                        }
                    }
                }
                parseProgress.setStep(2);
                iErrCode = 7100000;
                InputStream texts = getResources().openRawResource(R.raw.textbox);
                BufferedReader buffer = new BufferedReader(new InputStreamReader(texts));
                StringBuilder sb = new StringBuilder();
                String line;

                while ((line = buffer.readLine()) != null) {
                    sb.append(line);
                }
                buffer.close();
                texts.close();
                if (textBoxCss == null)
                    textBoxCss = "";
                if (sb.toString().startsWith("\ufeff"))
                    textBoxTemplate = sb.toString().substring(1);
                else
                    textBoxTemplate = sb.toString();
            }

            parseProgress.setSection("Events");
            iErrCode = 8000000;
            parseProgress.setStep(1);
            tagNodes = doc.getElementsByTagName("events");
            if (tagNodes.getLength() == 1) {
                NodeList eventNodes = tagNodes.item(0).getChildNodes();
                for (int s = 0; s < eventNodes.getLength(); s++) {
                    Node eventNode = eventNodes.item(s);
                    parseProgress.setIndex(s);
                    if (eventNode.getNodeType() == Node.ELEMENT_NODE && eventNode.getNodeName().equals("event") && eventNode.getAttributes().getNamedItem("name").getTextContent().equals("onexitpubl")) {
                        actionMap.put(1, new ActionEntry(eventNode.getAttributes().getNamedItem("actions").getTextContent(), eventNode.getAttributes().getNamedItem("values").getTextContent()));
                    }
                }
            }
            eventsLoaded = true;

            // read the statistics values from the end of the cached file
            if (cachedFile == null)
                cachedFile = new File(strCachedFile);
            if (cachedFile.exists()) {
                try (FileInputStream fileIS = new FileInputStream(strCachedFile)) {
                    parseProgress.setSection("Statistics");
                    byte[] bufferRead = new byte[100];
                    fileIS.skip(cachedFile.length() - 100);
                    int readLen = fileIS.read(bufferRead);
                    String record = new String(bufferRead, 0, readLen);
                    int statsStart = record.indexOf("<!-- si=");
                    if (statsStart != -1) {
                        record = record.substring(statsStart, 100);
                        String statsFields[] = record.split(" ");
                        for (int i = 1; i < statsFields.length - 1; i++) {
                            parseProgress.setIndex(i);
                            if (statsFields[i].startsWith("si=")) {
                                pageInfoProvider.slotIndex = Integer.parseInt(statsFields[i].split("=")[1]);
                                continue;
                            }
                            if (statsFields[i].startsWith("sui=")) {
                                pageInfoProvider.subIndex = Integer.parseInt(statsFields[i].split("=")[1]);
                                continue;
                            }
                            if (allowDownload && !okDom && statsFields[i].startsWith("ra=")) {
                                pageInfoProvider.origin = statsFields[i].split("=")[1];
                                continue;
                            }
                            if (statsFields[i].startsWith("fr=")) {
                                pageInfoProvider.fr = statsFields[i].split("=")[1].equals("1");
                                if (pageInfoProvider.fr)
                                    pageInfoProvider.pageLimit = 1001;
                            }
                        }
                    }
                    fileIS.close();
                } catch (Exception e) {
                    Log.e("eDitionPlayer.Player", "getAndParseEditionXML fileXML parse: " + e.getMessage());
                }
            }
            if (pageData.isModified()) {
                com.quavaren.player.cache.CacheManager.clearAll();
            }

            return 0;

        } catch (Exception e) {
            Log.e("eDitionPlayer.Player", "getAndParseEditionXML.main: (" + iErrCode + ") " + e.getMessage());
            String errInfo = "getAndParseEditionXML.main: (" +
                    parseProgress.page + "." + parseProgress.section + "#" + parseProgress.index + "[" + parseProgress.step + "]@" + parseProgress.objectId +
                    ") <" + e.getMessage() + ">";
            Log.e("eDitionPlayer.Player", errInfo);
            saveLastError(errInfo);
            new File(strCachedFile).delete();
            DeviceMemory.writeReport(strCachedFile, "pblc." + catalogueId, errInfo);
            return 900000;
        }
    }

	public final void enableTableOfContents()
	{
		// The table of contents stays disabled for a catalogue without page ids. pageIds must not
		// be null.
		if(pageIds.length != 0)
		{
			registerForContextMenu(findViewById(R.id.buttonTOC));
			tocButton.setEnabled(true);
		}
	}

	@Override
	public void finish()
	{
		Log.d("eDitionPlayer.Player", "Player.finish");

		// These flags are set before any teardown begins.
		cancelled = true;
		
		animationsStopped = true;
		
		targetPage = 0;
		abortRequested = true;
		destroyed = true;

		// Set intent results and set activity results before finish 
		Intent result = new Intent();
		
		result.putExtra("id", catalogueId);
		// The cache version doubles as the activity result code. 1000001 returns only the
		// catalogue id, 1000003 adds the two counters, and any other value adds the action entry
		// stored under key 1, if there is one.
		int actionCode = exitCode;
		switch(exitCode)
		{
		case 1000001:
			break;
		case 1000003:
			result.putExtra("open", linkedEditionId);
			result.putExtra("page", linkedEditionPage);
			break;
		default:
			ActionEntry event = (ActionEntry) actionMap.get(1);
			if(event != null) 
			{
				result.putExtra("event", 1);
				result.putExtra("actions", event.actions);
				result.putExtra("values", event.values);
			}
		}
		setResult(actionCode, result);
		
		// The last visited page is saved on a minimum-priority background thread, so finish() does
		// not wait for it.
		Thread lastPageSaver = new Thread(new LastPageSaver(this), "###saveLastPageVisited");
		lastPageSaver.setPriority(Thread.MIN_PRIORITY);
		lastPageSaver.start();

		if(statisticsReporter != null)
			statisticsReporter.stop();
		
		Player.stopActiveItems();
		recycleImages();
		
		if(audioPlayer != null && audioPlayer.isPlaying())
		{
			audioPlayer.stop();
		}
		
		releaseView(mainStageLayout);
		
		// Every handler is emptied before resources and page views are released, so no queued
		// callback runs against released views.
		slideHandler.removeCallbacksAndMessages(null);
		progressHandler.removeCallbacksAndMessages(null);
		uiHandler.removeCallbacksAndMessages(null);
		refreshHandler.removeCallbacksAndMessages(null);
		delayHandler.removeCallbacksAndMessages(null);
		
		releaseResources();
		removeTempViews();
		clearPageTiles();
		
		// The base finish() is called only after all teardown above has run.
		super.finish();
	}
	
	/** @return 0 if nothing is downloaded, 1 if a version older than <code>count</code> is, 2 otherwise. */
	public final int getDownloadStatus(int version)
	{
		// The stored version is keyed by the catalogue id as a string, and a missing key counts as
		// 0. For example, a stored 4 with count 10 gives status 1.
		int downloadedVersion = getSharedPreferences("Downloaded", MODE_PRIVATE).getInt(Integer.toString(catalogueId), 0);
		Log.d("eDitionPlayer.Player", "getPublicationDownloadStatus = "+downloadedVersion);
		
		if (downloadedVersion == 0)
			return 0;

		if (downloadedVersion < version)
			return 1;
		
		return 2;
	}
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
		
		if(requestCode == 1)
		{
			if(resultCode != Activity.RESULT_CANCELED)
			{
				String value = data.getStringExtra("Images");
				// Gallery statistics are recorded on their own thread, and only when the gallery
				// was not cancelled.
				Thread thread = new Thread(new GalleryStatsTask(this, value, resultCode), "***addGallerySelectImageStatistics");
				thread.start();
			}
		}
		else if(requestCode == 5)
		{
			// Cancelling a search clears the query and error code and keeps the previous hits.
			if(resultCode == Activity.RESULT_CANCELED)
			{
				searchQuery = null;
				errorCode = 0;
				return;
			}
			TextSearchParceable result = data.getExtras().getParcelable("com.quavaren.player.TextSearchResults");
			int resultPage = result.getPage();
			int resultCount = result.getResultCount();
			int[] lefts = result.getHitField(1);
			int[] rights = result.getHitField(2);
			int[] tops = result.getHitField(3);
			int[] bottoms = result.getHitField(4);
			
			searchQuery = result.getQuery();
			errorCode = result.getErrorCode();
			searchHits = null;
			searchHits = new SearchHit[resultCount];
			// Each hit array must hold at least resultCount entries.
			for(int i = 0; i < resultCount; i++)
			{
				searchHits[i] = new SearchHit(this, lefts[i], rights[i], tops[i], bottoms[i]);
			}
			showSearchHits = true;
			searchResultPage = resultPage;
			goToPage(resultPage, true, 0);
			return;
		}
	}
	
	@Override 
	public void onConfigurationChanged(Configuration conf)
	{
		super.onConfigurationChanged(conf);
		
		// Layout is rebuilt when no orientation is locked (-1), or when the screen turned to the
		// locked orientation.
		if(lockedOrientation == -1 || screenWidth != this.getWindowManager().getDefaultDisplay().getWidth())
		{
			touchMode = tapState = 0;
			
			screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
			// For example, a width of 1080 gives a center of 540.
			centerX = screenWidth / 2.0f;
			refreshLayout();
			// Toggles between 0 and 1, and any other value becomes 0.
			if(orientationIndex == 0)
				orientationIndex = 1;
			else
				orientationIndex = 0;
			if(pageIndex != null)
			{
				relayoutPages();

				// The displayed page's image is recycled before goToPage loads the page again.
				Common.recycleAndClear(pageViews[pageFlipper.getDisplayedChild()]);

				currentPage = Player.clampPage(currentPage);
				goToPage(currentPage, true, 0);

				updateMaxZoomFactor();
				
				forceRedraw = hasSubpages;
				// Temporary views are needed only with subpages and a theme other than "none".
				hasTempViews = forceRedraw && ! defaultTheme.equals("none");
				Log.d("eDitionPlayer.Player", "ConfigurationChanged: orientation = "+orientationIndex);
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		boolean returned;
		
		// Item ids below this bound are page numbers from the table of contents
		int tocPage = item.getItemId();
		if(tocPage < 100000000)
		{
			goToPage(tocPage, false, ToolbarButtonListener.FLIP_MODE);
			returned = super.onContextItemSelected(item);
		} 
		else
			returned = onOptionsItemSelected(item);
		
		return returned;
	}

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.player);
    // element views are shown and hidden by id under the page stage
    CacheManager.setRoot(findViewById(R.id.mainStage));
    Intent intent = getIntent();
    // If absent, the page defaults to 1. A page above paramAllPages is replaced by page 1 below:
    // with 10 pages, 12 opens page 1 and 5 opens page 5.
    requestedPage = intent.getIntExtra("paramPageId", 1);
    catalogueId = intent.getIntExtra("paramEditionId", 0);
    projectName = intent.getStringExtra("paramProject");
    editionName = intent.getStringExtra("paramEdition");
    totalPages = intent.getIntExtra("paramAllPages", 1);
    productName = intent.getStringExtra("paramEditionTitle");
    uniqueId = intent.getIntExtra("paramUniqueId", 0);
    editionXmlName = intent.getStringExtra("paramEditionXML");
    editionVersion = intent.getIntExtra("paramVersionId", 0);
    isFree = intent.getBooleanExtra("paramFree", true);
    isOnlineOnly = intent.getBooleanExtra("paramAppLogin", false);
    appVersion = intent.getStringExtra("paramAppVersion");
    clientId = intent.getStringExtra("paramId");
    editionCount = intent.getIntExtra("paramAllCount", 1);
    autoOpened = intent.getBooleanExtra("paramAutoOpened", false);
    notificationsMode = intent.getIntExtra("paramNotifications", 1);

    // fall back to the first page if the requested one is out of range
    currentPage = (totalPages >= requestedPage) ? requestedPage : 1;
    targetPage = 1;
    Log.d("eDitionPlayer.Player", "EditionId = " + catalogueId);
    // Player parameters
    abortRequested = false;
    // Static fields belong to the class and outlive any one Player instance in the process, so
    // each onCreate resets them or values from an earlier Player would carry over.
    destroyed = false;
    cancelled = false;
    animationsStopped = false;
    // This is reset before applyOrientationLock() runs.
    lockedOrientation = -1;
    applyOrientationLock();
    // page display
    touchMode = 0;
    tapState = 0;
    hasSubpages = false;
    forceRedraw = false;
    // Only indices 1 and 2 start mapped, each to itself; every other slot holds -1.
    pageMapping = new int[6];
    pageMapping[0] = -1;
    pageMapping[1] = 1;
    pageMapping[2] = 2;
    pageMapping[3] = -1;
    pageMapping[4] = -1;
    pageMapping[5] = -1;
    lastTouchTime = 0L;
    landscapeNofP = 1;
    portraitNofP = 1;
    exitCode = 1000099;
    pageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);
    screenHeights = new float[2];
    screenHeights[0] = 0.0f; // screen width
    screenHeights[1] = 0.0f; // screen height
    isLandscape = new boolean[2];
    isLandscape[0] = false;
    isLandscape[1] = false;
    // The array is allocated only once per process and then reused; both steps are reset to 1 on
    // every create.
    if (pageSteps == null) {
      pageSteps = new int[2];
    }
    pageSteps[0] = 1;
    pageSteps[1] = 1;
    orientationIndex = -1;
    backgroundColor = Color.BLACK;
    downloadRunning = false;
    pinchDistance = 1.0;
    pendingPage = -1;
    zoomed = false;
    scrolling = false;
    hasTempViews = false;
    screenMatrix = new Matrix();
    // computed again for this edition by computeBaseScale
    baseScale = 0;
    delayHandler = new Handler();
    uiHandler = new Handler();
    pageData = null;
    interactiveLayer = null;
    allowDownload = false;
    pageSampleSizes = null;
    snapshotLoaded = false;
    activeReadyTab = -1;
    downloadQueue = new DownloadQueue();
    // The map keeps insertion order; 5 is only an initial capacity, not a limit.
    linkEntries = new LinkedHashMap<>(5);
    pageQueue = new ArrayList<>();
    hiddenViewIds = new ArrayList<>();
    editionLoaded = false;
    lowMemoryDevice = false;
    lowResDevice = false;
    showSearchHits = false;
    savedMatrix = new Matrix();
    baseMatrix = new Matrix();
    imageMatrix = new Matrix();
    accelerateInterpolator = new AccelerateInterpolator();
    barInterpolator = new OvershootInterpolator(0.9f);
    decelerateInterpolator = new DecelerateInterpolator();
    linearInterpolator = new LinearInterpolator();
    pageSlots = new PageBitmap[2];
    slideHandler = new Handler();
    progressHandler = new Handler();
    uiHandler = new Handler();
    refreshHandler = new Handler();
    cacheStore = new CacheStore();
    screenRect = new Rect();
    touchDownPoint = new PointF();
    midPoint = new PointF();
    lastUpPoint = new PointF();
    previousMovePoint = new PointF();
    touchPoint = new PointF();

    // memory and screen class of the device
    ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
    // getMemoryClass() is in megabytes. A 64 MB heap uses the bitmap cache (over 48) and counts as
    // low-memory (under 72), but not as extremely low (not under 64). A 48 MB heap gets no cache
    // and is both low and extremely low.
    useMemoryCache = activityManager.getMemoryClass() > 48;
    lowMemoryDevice = activityManager.getMemoryClass() < 72;
    DeviceMemory.extremelyLowMemory = activityManager.getMemoryClass() < 64;
    // Only the longer side counts. 800x480 is low-res, while 1280x720 is not.
    lowResDevice = Math.max(getWindowManager().getDefaultDisplay().getWidth(),
        getWindowManager().getDefaultDisplay().getHeight()) < 1000;
    Log.d("eDitionPlayer.Player", "useMemoryCache = " + useMemoryCache);
    Log.d("eDitionPlayer.Player", "thisIsLowMemoryDevice = " + lowMemoryDevice);
    Log.d("eDitionPlayer.Player", "thisIsLowResDevice = " + lowResDevice);
    Log.d("eDitionPlayer.Player", "extremelyLowMemoryDevice = " + DeviceMemory.extremelyLowMemory);
    // fileAccess stays null unless useMemoryCache is true, so callers must check the flag before
    // touching the cache.
    if (useMemoryCache) {
      fileAccess = new BitmapCache();
    }
    if (slideInRightAnimation == null) {
      // This starts one parent width to the right and slides to its resting position over 500 ms,
      // slowing down. The left version below starts one width to the left.
      slideInRightAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,
          Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
      slideInRightAnimation.setDuration(500L);
      slideInRightAnimation.setInterpolator(decelerateInterpolator);
      slideInRightAnimation.setAnimationListener(slideAnimationListener);
    }
    if (slideInLeftAnimation == null) {
      slideInLeftAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,
          Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
      slideInLeftAnimation.setDuration(500L);
      slideInLeftAnimation.setInterpolator(decelerateInterpolator);
      slideInLeftAnimation.setAnimationListener(slideAnimationListener);
    }
    pageTiles = new PageTile[4];
    pendingAnimatedIds = new ArrayList<>();
    actionMap = new LinkedHashMap<>();
    ViewConfiguration configuration = ViewConfiguration.get(this);
    // The three slops are density-scaled pixel distances from the platform's touch configuration.
    touchSlop = configuration.getScaledTouchSlop();
    doubleTapSlop = configuration.getScaledDoubleTapSlop();
    pagingTouchSlop = configuration.getScaledPagingTouchSlop();
    // The scroll velocity threshold is 15 times the platform minimum fling velocity, in pixels per
    // second. A minimum of 50 gives 750.
    minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 15.0f;

    // Only slots 0–2 are filled; slots 3–5 stay null, as they do in the three layer arrays below.
    pageViews = new ImageView[6];
    pageViews[0] = (ImageView) findViewById(R.id.imageView0);
    pageViews[1] = (ImageView) findViewById(R.id.imageView1);
    pageViews[2] = (ImageView) findViewById(R.id.imageView2);
    // the slot loops cover the page views bound so far; setupSubPageSlots binds 3-5
    slotCount = 3;

    // The int overload of setAlpha takes 0–255, so 255 makes each page fully opaque.
    pageViews[0].setAlpha(255);
    pageViews[1].setAlpha(255);
    pageViews[2].setAlpha(255);

    mainStageLayout = (RelativeLayout) findViewById(R.id.mainStage);
    bottomLayers = new RelativeLayout[6];
    bottomLayers[0] = (RelativeLayout) findViewById(R.id.layerBottom0);
    bottomLayers[1] = (RelativeLayout) findViewById(R.id.layerBottom1);
    bottomLayers[2] = (RelativeLayout) findViewById(R.id.layerBottom2);

    centralLayers = new RelativeLayout[6];
    centralLayers[0] = (RelativeLayout) findViewById(R.id.layerMiddle0);
    centralLayers[1] = (RelativeLayout) findViewById(R.id.layerMiddle1);
    centralLayers[2] = (RelativeLayout) findViewById(R.id.layerMiddle2);

    topLayers = new RelativeLayout[6];
    topLayers[0] = (RelativeLayout) findViewById(R.id.layerTop0);
    topLayers[1] = (RelativeLayout) findViewById(R.id.layerTop1);
    topLayers[2] = (RelativeLayout) findViewById(R.id.layerTop2);

    // renderMode is fixed at 2, so only the second case runs. coverView, tileFadeIn and
    // activeTasks exist only in that mode and stay null otherwise.
    renderMode = 2;
    switch (renderMode) {
      case 1:
        Log.d("eDitionPlayer.Player", "PDF renderer on.");
        break;
      case 2:
        coverView = new ImageView(this);
        coverView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT));
        coverView.setScaleType(ImageView.ScaleType.MATRIX);

        tileFadeIn = new AlphaAnimation(0.0f, 1.0f);
        tileFadeIn.setInterpolator(accelerateInterpolator);
        tileFadeIn.setDuration(50L);
        // fillAfter keeps each tile at full opacity after the 50 ms fade ends.
        tileFadeIn.setFillAfter(true);
        activeTasks = new ArrayList<>();
        break;
      default:
        break;
    }

    // These per-page arrays also have six slots, matching the view arrays above.
    pageDownloadCounts = new int[6];
    pageSizeX = new int[6];
    pageSizeY = new int[6];
    loadedPictureCounts = new int[6];

    pageFlipper = (ViewAnimatorEx) findViewById(R.id.flip);
    pageFlipper.setDisplayedChild(1);
    pageFlipper.setEnabled(false);

    // Toolbar
    topBar = (RelativeLayout) findViewById(R.id.header);
    bottomBar = (RelativeLayout) findViewById(R.id.toolbar);

    navLayout = (LinearLayout) findViewById(R.id.scrollThumbsLayout);
    navLayout.setId(View.NO_ID);
    navLayout.setBackgroundColor(-1726408423);

    thumbnailScroll = (HorizontalScrollView) findViewById(R.id.scrollThumbs);

    hideToolbar = false;
    hideHeader = false;
    // no edition setting asks for gradient bars
    useGradientBars = false;

    // A single-page edition has nothing to navigate, so the bottom bar is removed from the layout.
    if (totalPages == 1) {
      bottomBar.setVisibility(View.GONE);
    }

    // hide headline
    cornerIcon = (ImageView) findViewById(R.id.showHeadline);

    if (hideToolbar && hideHeader) {
      cornerIcon.setVisibility(View.GONE);
      cornerIcon = null;
    } else {
      cornerIcon.setOnClickListener(new HeadlineClickListener(this));
    }

    // toggleBars(true) runs whenever at least one of the two bars is shown.
    if (!hideToolbar || !hideHeader) {
      toggleBars(true); // make controls visible
    }
    if (useGradientBars) {
      GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
          new int[] { 1998725666, 2002081109, 1998725666 });
      gradient.setShape(GradientDrawable.RECTANGLE);
      gradient.setShape(GradientDrawable.RECTANGLE);
      if (hideHeader) {
        topBar.setBackgroundDrawable(gradient);
      }
      if (hideToolbar) {
        bottomBar.setBackgroundDrawable(gradient);
      }
    }
    fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
    fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
    // This loads the same fade_out resource as fadeOutAnim but gets its own Animation object. With
    // REVERSE and one repeat it fades out and back in, 2 × 200 ms = 400 ms in total.
    blinkAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
    blinkAnim.setDuration(200L);
    blinkAnim.setRepeatMode(Animation.REVERSE);
    blinkAnim.setInterpolator(accelerateInterpolator);
    blinkAnim.setRepeatCount(1);

    // Toolbar buttons
    searchButton = (ImageView) findViewById(R.id.buttonSearch);
    searchButton.setOnClickListener(toolbarButtonListener);
    searchButton.setVisibility(View.VISIBLE);

    tocButton = (ImageView) findViewById(R.id.buttonTOC);
    tocButton.setEnabled(false);
    tocButton.setOnClickListener(toolbarButtonListener);
    tocButton.setVisibility(View.VISIBLE);

    backButton = (Button) findViewById(R.id.buttonBack);
    backButton.setOnClickListener(toolbarButtonListener);

    playerMenuButton = (ImageView) findViewById(R.id.buttonPlayerMenu);
    playerMenuButton.setOnClickListener(toolbarButtonListener);

    firstButton = (ImageView) findViewById(R.id.buttonFirst);
    firstButton.setOnClickListener(toolbarButtonListener);
    lastButton = (ImageView) findViewById(R.id.buttonLast);
    lastButton.setOnClickListener(toolbarButtonListener);
    nextButton = (ImageView) findViewById(R.id.buttonNext);
    nextButton.setOnClickListener(toolbarButtonListener);
    prevButton = (ImageView) findViewById(R.id.buttonPrev);
    prevButton.setOnClickListener(toolbarButtonListener);
    // The layout has no download button nor side icons: these views are not shown, and the
    // download button only keeps whether the download menu item is offered.
    downloadButton = new ImageView(this);
    centerImage = new ImageView(this);
    bottomIcon = new ImageView(this);

    if (!hideHeader) {
      topBar.setOnClickListener(barClickListener);
    }
    if (!hideToolbar) {
      bottomBar.setOnClickListener(barClickListener);
      bottomBar.setOnLongClickListener(barLongClickListener);
    }

    // remember the last seen publication version per edition
    SharedPreferences preferences = getSharedPreferences("Versions", MODE_PRIVATE);
    String versionKey = Integer.toString(catalogueId);
    // A missing key reads as -1, so the first open of an edition counts as a version change. For
    // example, stored 3 with intent version 4 is a change and 4 is stored, and reopening with 4 is
    // then no change.
    publicationVersionChanged = preferences.getInt(versionKey, -1) != editionVersion;
    if (publicationVersionChanged) {
      // commit() writes synchronously on this thread before onCreate continues.
      preferences.edit().putInt(versionKey, editionVersion).commit();
    }

    Log.d("eDitionPlayer.Player", "publicationVersionId = " + editionVersion);
    Log.d("eDitionPlayer.Player", "publicationVersionChanged = " + publicationVersionChanged);

    pageNavigator = new PageNavigator(this);
    linkResolver = new LinkResolver(this);
    interactiveLayer = new InteractiveLayer(this);
    animationHolder = new AnimationHolder(this);
    overlayStore = new OverlayStore(this);
    hotspotStore = new HotspotStore(this);
    videoLayer = new VideoLayer(this);
    elementStore = new ElementStore(this);
    annotationHolder = new ElementHolder(this);
    elementStates = new ElementStates();

    // Set title
    ((TextView) findViewById(R.id.textTitle)).setText(productName);
    // Set page information
    pageLabel = (TextView) findViewById(R.id.textStatus);
    pageLabel.setTextAppearance(this, android.R.style.TextAppearance_Small_Inverse);
    pageLabel.setOnClickListener(new PageLabelClickListener(this));

    updateScreenSize();

    // The array starts at 0. If the query writes nothing there, 2048 is used as the texture limit.
    int[] textureSize = new int[1];
    GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, textureSize, 0);
    maxTextureSize = textureSize[0];
    if (maxTextureSize == 0) {
      maxTextureSize = 2048;
    }
    DeviceMemory.setMaxTextureSize(maxTextureSize);
    Log.i("eDitionPlayer.Player", "maxTextureSize=" + maxTextureSize + "x" + maxTextureSize);

    // Progress Bar
    loadingBar = (ProgressBar) findViewById(R.id.progressPage);
    progressBar = (ProgressBar) findViewById(R.id.progressLoad);
    progressBar.setVisibility(View.GONE);
    // The bar counts pages, so its maximum is the page count and it starts empty.
    progressBar.setMax(totalPages);
    progressBar.setProgress(0);

    // The player menu stays disabled while loading, but back is enabled so the user can still
    // leave.
    playerMenuButton.setEnabled(false);
    setBarsEnabled(false);
    backButton.setEnabled(true);

    // Connectivity is checked only here, when the activity is created. allowDownload is static
    // and keeps this value for other code that reads it.
    if (!Common.isNetworkAvailable(this)) {
      allowDownload = false;
      Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
    } else {
      allowDownload = true;
    }

    ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    int width = getWindowManager().getDefaultDisplay().getWidth();
    int height = getWindowManager().getDefaultDisplay().getHeight();
    deviceInfo = new StringBuilder();
    // Both heap figures are in megabytes.
    deviceInfo.append("Heap: " + manager.getMemoryClass() + " / " + manager.getLargeMemoryClass() + "\n");
    deviceInfo.append("Display: " + width + "x" + height + " " + metrics.densityDpi + " dpi "
        + String.format("%.2f", getWindowManager().getDefaultDisplay().getRefreshRate()) + " fps\n");
    deviceInfo.append("SDK: " + Build.VERSION.SDK_INT + "\n");
    deviceInfo.append(getApplicationContext().getPackageName() + "\n");
    deviceInfo.append("ID: " + catalogueId);

    // screen diagonal in inches
    double widthSquared = Math.pow((double) width / metrics.densityDpi, 2.0);
    screenDiagonal = Math.sqrt(Math.pow((double) height / metrics.densityDpi, 2.0) + widthSquared);

    pageStateListener = defaultPageStateListener;
    pageListener = defaultPageEventListener;
    pageInfoProvider = new PageInfoProvider();

    // The user agent is the app name, version and client id in parentheses, followed by the device
    // details from Common.
    String userAgentString = " (" + getResources().getString(R.string.app_name) + " " + appVersion + " " + clientId
        + ") " + Common.buildDeviceInfo(this, getWindowManager().getDefaultDisplay());
    statisticsReporter = new StatisticsReporter(catalogueId, uniqueId, userAgentString, pageInfoProvider);
    Log.i("eDitionPlayer.Player", "user-agent=" + userAgentString);

    initCacheArrays();

    // The edition is opened only after every field above, the listeners, the statistics reporter
    // and the cache arrays have been set.
    new EditionOpenTask(this).execute(catalogueId);

    if (!allowDownload) {
      Toast.makeText(this, getResources().getString(R.string.offline_mode_capitalized), Toast.LENGTH_SHORT)
          .show();
    }

    audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

    // Recent items are saved on a separate lowest-priority thread that is started and never
    // joined.
    Thread saveRecentThread = new Thread(new RecentSaver(this), "***saveRecent");
    saveRecentThread.setPriority(Thread.MIN_PRIORITY);
    saveRecentThread.start();

    ofText = getResources().getString(R.string.of);
    backCaption = getResources().getString(R.string.back_button_caption_player);
    backButton.setText(backCaption);
    // Free editions use mode 1 and all others mode 2.
    pageInfoProvider.mode = !isFree ? 2 : 1;

    Log.d("eDitionPlayer.Player", "allowDownload = " + allowDownload);
    Log.d("eDitionPlayer.Player", "HEAP.free=" + getFreeHeapKb() + "kB");
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, view, menuInfo);
    // This view gets a menu built index by index from pageIds and pageNames. Both arrays
    // must be set and the labels array at least as long as the ids array.
    switch (view.getId()) {
      case R.id.buttonTOC:
        for (int i = 0; i < pageIds.length; i++) {
          menu.add(0, pageIds[i], 0, pageNames[i]);
        }
        break;
      default: {
        // The item ids match those in onCreateOptionsMenu, so one selection handler can serve both
        // menus. Only this menu adds item 100000005.
        if (!hideToolbar) {
          menu.add(0, 100000001, 0, getLocalizedString(R.string.show_toolbar)).setIcon(android.R.drawable.ic_menu_agenda);
          menu.add(0, 100000005, 0, getLocalizedString(R.string.show_thumbnails)).setIcon(android.R.drawable.ic_menu_directions);
        }
        String downloadLabel;
        if (autoOpened) {
          downloadLabel = getLocalizedString(R.string.download_all_menu);
        } else {
          downloadLabel = getLocalizedString(R.string.download_capitalized);
        }

        // On API 11 and later the app's own download icon is used; older releases get the system
        // icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
          menu.add(0, 100000004, 0, downloadLabel).setIcon(R.drawable.download_menu);
        } else {
          menu.add(0, 100000004, 0, downloadLabel).setIcon(android.R.drawable.stat_sys_download);
        }
        // The notifications item appears only when online with a nonzero mode. Mode 1 shows the
        // first label and any other nonzero mode the second.
        if (allowDownload && notificationsMode != 0) {
          menu.add(0, 1000000008, 0,
              notificationsMode == 1 ? getLocalizedString(R.string.notifications_disable) : getLocalizedString(R.string.notifications_enable))
              .setIcon(android.R.drawable.stat_notify_chat);
        }
        menu.add(0, 100000002, 0, getLocalizedString(R.string.clear_cache)).setIcon(android.R.drawable.ic_menu_delete);
        menu.add(0, 100000003, 0, getLocalizedString(R.string.about)).setIcon(android.R.drawable.ic_menu_info_details);

        // The view is unregistered after the first build, so a long press opens this menu only
        // once for that view.
        unregisterForContextMenu(view);
        break;
      }
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Set before any items are added, so it reads true once the system has asked for the menu.
    optionsMenuCreated = true;
    if (!hideToolbar) {
      menu.add(0, 100000001, 0, getLocalizedString(R.string.show_toolbar))
          .setIcon(android.R.drawable.ic_menu_agenda);
    }
    String downloadLabel;
    if (autoOpened) {
      downloadLabel = getLocalizedString(R.string.download_all_menu);
    } else {
      downloadLabel = getLocalizedString(R.string.download_capitalized);
    }

    // This follows the same API 11 split for the download icon as the context menu.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      menu.add(0, 100000004, 0, downloadLabel).setIcon(R.drawable.download_menu);
    } else {
      menu.add(0, 100000004, 0, downloadLabel).setIcon(android.R.drawable.stat_sys_download);
    }

    // This follows the same mode rule as the context menu: mode 1 shows the disable label, any
    // other nonzero mode the enable label.
    if (allowDownload && notificationsMode != 0) {
      menu.add(0, 1000000008, 0,
          notificationsMode == 1 ? getLocalizedString(R.string.notifications_disable)
              : getLocalizedString(R.string.notifications_enable))
          .setIcon(android.R.drawable.stat_notify_chat);
    }
    menu.add(0, 100000002, 0, getLocalizedString(R.string.clear_cache))
        .setIcon(android.R.drawable.ic_menu_delete);
    menu.add(0, 100000003, 0, getLocalizedString(R.string.about))
        .setIcon(android.R.drawable.ic_menu_info_details);
    return super.onCreateOptionsMenu(menu);
  }

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Log.d("eDitionPlayer.Player", "Player.Destroy start ...");
		if (pageFlipper != null)
		{
			pageFlipper.release();

			int current = pageFlipper.getDisplayedChild();
			// Only the displayed page is cleaned, walking its children from last to first.
			for (int i = bottomLayers[current].getChildCount() - 1; i >= 0; i--)
			{
				if (bottomLayers[current].getChildAt(i) instanceof PhotoElement)
				{
					((PhotoElement) bottomLayers[current].getChildAt(i)).recycle();
				}
				else
					if (bottomLayers[current].getChildAt(i) instanceof AnimatedPage)
				{
					bottomLayers[current].getChildAt(i).clearAnimation();
				}

			}
		}
		Log.d("eDitionPlayer.Player", "Player.Destroy end.");
		System.gc();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;
		switch (item.getItemId())
		{
			case 1000000008:
			{
				// exitCode records which action ended the activity: 1000005 here, 1000002 for
				// a download request while autoOpened is set.
				exitCode = 1000005;
				finish();
				break;
			}
			case 100000001:
			{
				toggleBars(true);
				break;
			}
			case 100000004:
			{
				if (autoOpened)
				{
					exitCode = 1000002;
					finish();
				}
				else
				{
					startDownload();
				}
				break;
			}
			case 100000005:
			{
				toggleThumbnails();
				break;
			}
			case 100000002:
			{
				AlertDialog delCacheDialog = new AlertDialog.Builder(this).create();
				delCacheDialog.setTitle(getLocalizedString(R.string.clear_publication_cache_title));
				delCacheDialog.setMessage(getLocalizedString(R.string.clear_publication_cache_msg));
				delCacheDialog.setIcon(getAppIconDrawable());
				delCacheDialog.setButton(AlertDialog.BUTTON_POSITIVE, getLocalizedString(R.string.yes_capitalized), new ConfirmClearListener(this, delCacheDialog));
				delCacheDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getLocalizedString(R.string.no_capitalized), new CancelClearListener(this));
				delCacheDialog.show();
				break;
			}
			case 100000003:
			{
				Toast aboutToast = Toast.makeText(this, "Player version " + appVersion, Toast.LENGTH_LONG);
				aboutToast.setGravity(Gravity.TOP | Gravity.END, 0, 0);
				aboutToast.show();
				// Bytes are divided by 1048576 to give MB, so 5242880 shows as "5.00 MB".
				String text = String.format("%.2f", Common.directorySize(Environment.getExternalStorageDirectory() + "/com.quavaren.player.exploresloveniacatalogues/" + catalogueId) / 1048576f) + " MB";
				// The download status is appended only when it is not empty.
				text += (!getDownloadStats().equals("") ? "\n\n" + getDownloadStats() : "");
				aboutToast = Toast.makeText(this, deviceInfo.toString() + "\n" + text, Toast.LENGTH_LONG);
				aboutToast.setGravity(Gravity.BOTTOM | Gravity.START, 0, 0);
				aboutToast.show();

				Intent intent = new Intent(this, Browser.class);
				intent.putExtra("URL", "file:///android_asset/specific_about.html");
				intent.putExtra("local", "1");
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);

				break;
			}

			default:
			{
				result = super.onOptionsItemSelected(item);
				break;
			}
		}
		return result;
	}

	@Override
	protected void onPause()
	{
		Log.d("eDitionPlayer.Player", "Player.Pause");
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		if (!hideToolbar)
		{
			// The show-bars item exists only while hideToolbar is off and is visible only while the bars
			// are hidden.
			menu.findItem(100000001).setVisible(!isBarsVisible());
		}
		// Both the enabled download button and allowDownload are required.
		menu.findItem(100000004).setVisible(downloadButton.isEnabled() && allowDownload);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume()
	{
		Log.d("eDitionPlayer.Player", "Player.Resume");
		// An orientationIndex of −1 skips restoring the page.
		if (orientationIndex != -1)
		{
			pageStateListener.restorePage(pageFlipper.getDisplayedChild(), currentPage);
		}

		super.onResume();
	}

	@Override
	protected void onStart()
	{
		Log.d("eDitionPlayer.Player", "Player.Start");
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		Log.d("eDitionPlayer.Player", "Player.Stop");
		cancelled = true;
		super.onStop();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		// Renew the time marker upon a touch
		lastTouchTime = SystemClock.uptimeMillis();
		// This is cleared on every event and set when a tap, double tap or menu consumed the
		// gesture, which skips the fling step.
		gestureConsumed = false;

		// Masking removes the pointer index so second-finger down and up events match.
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
			// single touch down
			case MotionEvent.ACTION_DOWN:
			{
				switch (renderMode)
				{
					// In mode 2 a new touch drops the thumbnail and cancels pending work before
					// the gesture starts.
					case 2:
						recycleCoverView();
						cancelPendingTasks();						
					break;
				}
				// single-touch panning
				savedMatrix.set(screenMatrix);
				touchDownPoint.set(event.getX(), event.getY());
				touchDownTime = SystemClock.uptimeMillis();
				ImageView imageView = (ImageView) view;
				screenRect = getDisplayedRect(imageView);

				touchMode = 3;
				if (hitTest(imageView, touchDownPoint.x, touchDownPoint.y))
				{
					touchMode = 1;
					if (tapState == 1 && SystemClock.uptimeMillis() - touchDownTime > ViewConfiguration.getTapTimeout())
					{
						tapState = 0;
					}
				}
				// check if it is in the top or bottom area
				pathLengthX = 0;
				pathLengthY = 0;
				previousMovePoint.set(event.getX(), event.getY());
				// A touch in the top or bottom strip, each half a top bar high, shows hidden bars.
				// Mode 0 then makes the rest of the gesture do nothing.
				if ((touchDownPoint.y < topBar.getHeight() / 2.f || (screenHeight - touchDownPoint.y < topBar.getHeight() / 2.f)) && (!hideToolbar || !hideHeader))
				{
					if (!isBarsVisible())
					{
						toggleBars(true);
						touchMode = 0;
					}
				}
				break;
			}


			// single-touch dragging and double-touch zooming
			case MotionEvent.ACTION_MOVE:
			{
				if ((touchMode == 1) && (!isSinglePage))
				{
					// Each move rebuilds from the matrix saved at touch down and applies the total
					// offset from touchDownPoint, so offsets do not accumulate.
					screenMatrix.set(savedMatrix);
					touchPoint.set(event.getX(), event.getY());
					dragOffsetX = touchPoint.x - touchDownPoint.x;
					dragOffsetY = touchPoint.y - touchDownPoint.y;
					moveStepX = Math.abs(touchPoint.x - previousMovePoint.x);
					moveStepY = Math.abs(touchPoint.y - previousMovePoint.y);
					// Movements of 0.6 px or less since the last move are ignored.
					if (moveStepX > .6f || moveStepY > .6f)
					{
						// Exact equality with fitScale is the test for not being zoomed.
						if (fitScale == Common.getMatrixValue(screenMatrix, Matrix.MSCALE_X))
						{
							// On the first or last page the drag is halved, so there is visible
							// resistance.
							if ((currentPage == 1 && dragOffsetX > 0) || (isLastPage() && dragOffsetX < 0))
							{
								dragOffsetX /= 2.f;
							}
							screenMatrix.postTranslate(dragOffsetX, 0);
						}
						else
						// swiping around a zoomed page
						{
							view.setAnimation(null);
							screenMatrix.postTranslate(dragOffsetX, event.getY() - touchDownPoint.y);
						}
						// These add up the absolute path length since touch down, which the
						// long-press check limits to 50 px.
						pathLengthX += moveStepX;
						pathLengthY += moveStepY;
						layoutPageLayers();
						((ImageView) view).setImageMatrix(screenMatrix);
					}
					previousMovePoint.set(touchPoint);
				}
				else
					// double-touch
					if (touchMode == 2)
					{
						pinchDistance = pointerDistance(event);
						// Very close fingers are ignored to keep the ratio stable. The scale is
						// current spread over starting spread, so 300/150 zooms 2× around the
						// midpoint, always applied to the matrix saved at pointer down.
						if (pinchDistance > 10)
						{
							screenMatrix.set(savedMatrix);
							pinchScale = (float) (pinchDistance / pinchStartDistance);
							midpoint(midPoint, event);
							screenMatrix.postScale(pinchScale, pinchScale, midPoint.x, midPoint.y);
							layoutPageLayers();
							((ImageView) view).setImageMatrix(screenMatrix);
							// collect the elements to hide while zooming
							if (hiddenViewIds.size() <= 0 && !interactiveLayer.isBusy())
							{
								int visibleTiles = 0;
								for (int i = 0; i < interactiveLayer.elements.length; i++)
								{
									if (interactiveLayer.elements[i].isOnScreen())
									{
										visibleTiles++;
										if (interactiveLayer.elements[i].isCovered())
										{
											hiddenViewIds.add(interactiveLayer.elements[i].getId());
										}
									}
								}
								if (visibleTiles != hiddenViewIds.size())
								{
									for (int i = 0; i < interactiveLayer.elements.length; i++)
									{
										if (interactiveLayer.elements[i].isOnScreen() && hiddenViewIds.indexOf(interactiveLayer.elements[i].getId()) == -1)
										{
											for (int j = 0; j < hiddenViewIds.size(); j++)
											{
												int hiddenImageElementIndex = interactiveLayer.indexOf(hiddenViewIds.get(j));
												if (interactiveLayer.elements[i].getGroup() == interactiveLayer.elements[hiddenImageElementIndex].getGroup())
												{
													hiddenViewIds.add(interactiveLayer.elements[i].getId());
													break;
												}
											}
										}
									}
								}
							}

							// hide the collected elements
							if (!interactiveLayer.isBusy())
							{
								for (int i = 0; i < hiddenViewIds.size(); i++)
								{
									int hiddenIndex = interactiveLayer.indexOf(hiddenViewIds.get(i));
									if (hiddenIndex != -1)
									{
										if (interactiveLayer.elements[hiddenIndex] != null && interactiveLayer.elements[hiddenIndex].isOnScreen() == true)
										{
											interactiveLayer.elements[hiddenIndex].hideImage();
										}
									}
								}
							}
						}
					}
				break;
			}

			// Lifting either finger ends the gesture like a full release.
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
			{
				touchUpTime = SystemClock.uptimeMillis();
				float deltaX;
				float deltaY;
				if ((touchMode == 1) || (touchMode == 3))
				{
					screenMatrix.set(savedMatrix);
					deltaX = touchDownPoint.x - event.getX();
					deltaY = touchDownPoint.y - event.getY();
					pathLengthX += Math.abs(deltaX);
					pathLengthY += Math.abs(deltaY);
					if (!isSinglePage && touchMode == 1)
					{
						if ((Math.abs(deltaX) > touchSlop || Math.abs(deltaY) > touchSlop))
						{
							if (fitScale == Common.getMatrixValue(screenMatrix, Matrix.MSCALE_X))
							{
								screenMatrix.postTranslate(0, 0);
							}
							else
							{
								screenMatrix.postTranslate(event.getX() - touchDownPoint.x, event.getY() - touchDownPoint.y);
								switch (renderMode)
								{
									case 2:
										onZoomChanged(currentPage, pageFlipper.getDisplayedChild(), Common.getMatrixValue(screenMatrix, Matrix.MSCALE_X));
										break;										
								}
							}
						}

					}
					// A tap is released within the tap timeout plus 100 ms and moves no more than
					// touchSlop on either axis.
					if ((touchUpTime - touchDownTime) < ViewConfiguration.getTapTimeout() + 100 && Math.abs(deltaX) <= touchSlop && Math.abs(deltaY) <= touchSlop)
					{
						switch (tapState)
						{
							case 1:
							{
								// double tap
								float tapDeltaX = lastUpPoint.x - event.getX();
								float tapDeltaY = lastUpPoint.y - event.getY();
								// The second tap counts as a double tap only within the double-tap
								// timeout of the first tap's release and within doubleTapSlop of where
								// the last touch was released.
								if ((touchUpTime - firstTapUpTime) < ViewConfiguration.getDoubleTapTimeout() && Math.abs(tapDeltaX) <= doubleTapSlop && Math.abs(tapDeltaY) <= doubleTapSlop)
								{
									tapState = 2;
									float x = touchDownPoint.x;
									float y = touchDownPoint.y;
									if (hitTest((ImageView) view, x, y))
									{
										// Below 1.5× fit scale, a double tap zooms in around the
										// tap point, otherwise it returns to fit. The factor is 2
										// × fitScale when fitScale is over 2 (3 gives 6), else
										// 2 / fitScale (0.5 gives 4).
										if (Common.getMatrixValue(screenMatrix, Matrix.MSCALE_X) / fitScale < 1.5f)
										{
											screenMatrix.set(baseMatrix);
											float scale;
											if (fitScale > 2.f)
											{
												scale = 2.f * fitScale;
											}
											else
											{
												scale = 2.f / fitScale;
											}
											screenMatrix.postScale(scale, scale, x, y);
										}
										else
										{
											screenMatrix.reset();
											screenMatrix.postScale(fitScale, fitScale);
											// This centres the drawable on centerX/centerY: centre
											// minus half the intrinsic size times the scale.
											screenMatrix.postTranslate(centerX - (((ImageView) view).getDrawable().getIntrinsicWidth() / 2.0f) * fitScale, centerY - (((ImageView) view).getDrawable().getIntrinsicHeight() / 2.0f) * fitScale);
										}
										switch (renderMode)
										{
											case 2:
												onZoomChanged(currentPage, pageFlipper.getDisplayedChild(), Common.getMatrixValue(screenMatrix, Matrix.MSCALE_X));
												break;					
										}
										layoutPageLayers();
									}
									else
									{
										if (!hideToolbar || !hideHeader)
										{
											toggleBars(!isBarsVisible());
										}
									}
									gestureConsumed = true;
									tapState = 0;
									touchMode = 0;
									break;
								}
								// The first tap is remembered. If onPageTouch consumes it, the tap
								// state clears so the next tap cannot become a double tap.
								firstTapUpTime = touchUpTime;
								tapState = 1;
								if (onPageTouch(view, touchDownPoint.x, touchDownPoint.y, pageFlipper.getDisplayedChild()))
								{
									gestureConsumed = true;
									firstTapUpTime = 0;
									tapState = 0;
									touchMode = 0;
								}
								break;
							}
							case 0:
								firstTapUpTime = touchUpTime;
								tapState = 1;
								if (onPageTouch(view, touchDownPoint.x, touchDownPoint.y, pageFlipper.getDisplayedChild()))
								{
									gestureConsumed = true;
									firstTapUpTime = 0;
									tapState = 0;
									touchMode = 0;
								}
								break;
							default:
								tapState = 0;
								break;
						}
					}
					else
					{
						// A long press must stay within touchSlop of its start, travel under 50 px
						// in total, and last longer than the long-press timeout.
						if (((tapState == 0 || tapState == 1) && Math.abs(deltaX) <= touchSlop && Math.abs(deltaY) <= touchSlop && pathLengthX < 50 && pathLengthY < 50 && (touchUpTime - touchDownTime) > ViewConfiguration.getLongPressTimeout()))
						{
							if (showOptionsMenu(view))
							{
								gestureConsumed = true;
							}
						}
						tapState = 0;
					}
					if (isSinglePage)
					{
						break;
					}
					// fling
					if (!gestureConsumed)
					{
						// touchDownTime is the down time and touchUpTime the up time, so the divisor
						// is negative and abs() fixes the sign. The factor 1000 turns pixels per
						// millisecond into pixels per second: 300 px in 150 ms gives 2000.
						float speedX = 1000
								* Math.abs(deltaX / (touchDownTime - touchUpTime));
						float speedY = 1000
								* Math.abs(deltaY / (touchDownTime - touchUpTime));
						touchPoint.set(event.getX(), event.getY());
						// The absolute angle runs from 0 to 180 degrees. 45 to 135 counts as
						// vertical (1), and anything else as horizontal (2). For example, dx −100
						// and dy 10 is about 174 degrees, which is horizontal.
						int gestureAngle = (int) Math.abs(Math.atan2(
								touchDownPoint.y - touchPoint.y, touchDownPoint.x - touchPoint.x) * 180 / Math.PI);
						flingDirection = (gestureAngle >= 45 && gestureAngle <= 135) ? 1
								: 2;
						// A fling needs both distance above pagingTouchSlop and speed above minFlingVelocity.
						// Anything less springs the page back to rest, but only at fit scale.
						if (!(Math.abs(deltaX) > pagingTouchSlop || Math.abs(deltaY) > pagingTouchSlop)
								|| (!(speedX > minFlingVelocity || speedY > minFlingVelocity)))
						{
							if (fitScale == Common.getMatrixValue(screenMatrix,
									Matrix.MSCALE_X))
							{
								dragOffsetX = event.getX() - touchDownPoint.x;
								if (dragOffsetX != 0)
								{
									if ((currentPage == 1 && dragOffsetX > 0)
											|| (isLastPage() && dragOffsetX < 0))
									{
										dragOffsetX = dragOffsetX / 2.f;
									}
									// The matrix was already reset to savedMatrix at release, so the
									// page is drawn at rest and the animation starts from the
									// dragged offset back to 0.
									TranslateAnimation slideAnimation = new TranslateAnimation(
											dragOffsetX, 0, 0, 0);
									slideAnimation
											.setInterpolator(new AnticipateOvershootInterpolator(
													.9f));
									slideAnimation.setDuration(500);
									slideAnimation.setAnimationListener(slideAnimationListener);
									pageFlipper.getCurrentView().setAnimation(slideAnimation);
								}
							}

						}
						else
						{
							// fling page if zoomed out
							if (fitScale == Common.getMatrixValue(screenMatrix,
									Matrix.MSCALE_X))
							{
								boolean success = false;
								if (flingDirection == 2)
								{
									// deltaX is down minus up, so a positive value means the
									// finger moved left.
									if (deltaX > 0)
									{
										success = this
												.goToNextPage(
														180,
														false);
									}
									else
									{
										success = this
												.goToPrevPage(
														180,
														false);
									}
								}
								else
								{
									// Positive deltaY means the finger moved up.
									if (deltaY > 0)
									{
										if (!pageIndex.isBottomPage(currentPage))
										{
											success = this
													.goToDownPage(
															180,
															false);
										}
									}
									else
									{
										if (!pageIndex.isTopPage(currentPage))
										{
											success = this
													.goToUpPage(
															180,
															false);
										}
									}
								}
								if (success)
								{
									touchMode = 0;
									break;
								}
							}
							else
							// swiping around a zoomed page
							{
								if (flingDirection == 2)
								{
									if (deltaX > 0)
									{
										// A zoomed page whose right edge is already within 2 px of
										// the screen edge turns the page. Otherwise the right edge
										// is snapped to the screen edge.
										if (screenRect.right >= screenWidth - 2f
												&& screenRect.right <= screenWidth + 2f)
										{
											if (!isLastPage())
											{
												this
														.goToNextPage(
																180,
																false);
												touchMode = 0;
												break;
											}
										}
										Rect releasedRect = getDisplayedRect((ImageView) view);
										screenMatrix.postTranslate(screenWidth
												- releasedRect.right, 0);
										TranslateAnimation translate = new TranslateAnimation(
												releasedRect.right - screenWidth, 0, 0, 0);
										translate.setInterpolator(decelerateInterpolator);
										translate.setDuration(500);
										view.setAnimation(translate);
										int displayedSlot = pageFlipper
												.getDisplayedChild();
										// The overlay layouts get the same animation so they stay
										// aligned with the image.
										bottomLayers[displayedSlot].setAnimation(translate);
										centralLayers[displayedSlot]
												.setAnimation(translate);
										topLayers[displayedSlot].setAnimation(translate);
									}
									else
									{
										// The left edge must be exactly 0, and page 1 never goes
										// back.
										if (screenRect.left == 0 && currentPage > 1)
										{
											this
													.goToPrevPage(
															180,
															false);
											touchMode = 0;
											break;
										}
										Rect releasedRect = getDisplayedRect((ImageView) view);
										screenMatrix.postTranslate(-releasedRect.left, 0);
										TranslateAnimation translate = new TranslateAnimation(
												releasedRect.left, 0, 0, 0);
										translate.setInterpolator(decelerateInterpolator);
										translate.setDuration(500);
										view.setAnimation(translate);
										int displayedSlot = pageFlipper
												.getDisplayedChild();
										bottomLayers[displayedSlot].setAnimation(translate);
										centralLayers[displayedSlot]
												.setAnimation(translate);
										topLayers[displayedSlot].setAnimation(translate);
									}
								}
							}
						}
					}
				}
				else if (touchMode == 2)
				{
					// pinch released: report the zoom and keep the scale within its limits
					float scale = Common.getMatrixValue(screenMatrix, Matrix.MSCALE_X);
					Rect displayedRect = getDisplayedRect((ImageView) view);
					// This maps the pinch midpoint to unscaled page coordinates. For example, left
					// −200, midpoint 300 and scale 2 give 250.
					float focusX = (-displayedRect.left + midPoint.x) / scale;
					float focusY = (-displayedRect.top + midPoint.y) / scale;
					statisticsReporter.reportZoom(currentPage, (int) focusX, (int) focusY, scale / fitScale);
					// Below fit scale the matrix snaps back to baseMatrix, and the animation grows
					// from the released ratio to 1.
					if (scale < fitScale)
					{
						screenMatrix.set(baseMatrix);
						float fromScale = scale / Common.getMatrixValue(screenMatrix, Matrix.MSCALE_X);
						ScaleAnimation zoomAnimation = new ScaleAnimation(fromScale, 1.0f, fromScale, 1.0f, midPoint.x, midPoint.y);
						zoomAnimation.setDuration(300);
						zoomAnimation.setInterpolator(decelerateInterpolator);
						view.setAnimation(zoomAnimation);
						int displayedSlot = pageFlipper.getDisplayedChild();
						bottomLayers[displayedSlot].setAnimation(zoomAnimation);
						centralLayers[displayedSlot].setAnimation(zoomAnimation);
						topLayers[displayedSlot].setAnimation(zoomAnimation);
					}
					else if (scale > maxZoomLevel)
					{
						// Above maxZoomLevel the page is rebuilt at relativeMaxZoom around the
						// midpoint, then shifted using the point's offset recomputed at
						// maxZoomLevel. limitRect is still the released page: the view takes
						// screenMatrix only at the end of the release.
						screenMatrix.set(baseMatrix);
						screenMatrix.postScale(relativeMaxZoom, relativeMaxZoom, midPoint.x, midPoint.y);
						Rect limitRect = getDisplayedRect((ImageView) view);
						float offsetX = (midPoint.x - limitRect.left) / scale * maxZoomLevel;
						float offsetY = (midPoint.y - limitRect.top) / scale * maxZoomLevel;
						float translateX = midPoint.x - Common.getMatrixValue(screenMatrix, Matrix.MTRANS_X) - offsetX;
						float translateY = midPoint.y - Common.getMatrixValue(screenMatrix, Matrix.MTRANS_Y) - offsetY;
						screenMatrix.postTranslate(translateX, translateY);
						float fromScale = scale / Common.getMatrixValue(screenMatrix, Matrix.MSCALE_X);
						ScaleAnimation zoomAnimation = new ScaleAnimation(fromScale, 1.0f, fromScale, 1.0f, midPoint.x, midPoint.y);
						zoomAnimation.setDuration(600);
						zoomAnimation.setInterpolator(decelerateInterpolator);
						view.setAnimation(zoomAnimation);
						int displayedSlot = pageFlipper.getDisplayedChild();
						bottomLayers[displayedSlot].setAnimation(zoomAnimation);
						centralLayers[displayedSlot].setAnimation(zoomAnimation);
						topLayers[displayedSlot].setAnimation(zoomAnimation);
					}
					switch (renderMode)
					{
						case 1:
							break;
						case 2:
							onZoomChanged(currentPage, pageFlipper.getDisplayedChild(), Common.getMatrixValue(screenMatrix, Matrix.MSCALE_X));
							break;
						default:
						{
							int displayedChild = pageFlipper.getDisplayedChild();
							float zoomScale = Common.getMatrixValue(screenMatrix, Matrix.MSCALE_X);
							if (zoomScale != 0 && zoomScale > fitScale)
							{
								// currentPage is 1-based, while pageSampleSizes, pageWidths and
								// pageHeights are indexed from 0.
								int index = currentPage - 1;
								if (pageSampleSizes[index] > 1)
								{
									int level;
									// pageSampleSizes values of 2 or less map to level 1. Larger
									// values map to offset minus 2, so offset 5 gives level 3.
									// Offsets of 1 or less never reach here.
									if (pageSampleSizes[index] == 2)
									{
										level = 1;
									}
									else
									{
										level = pageSampleSizes[index] - 2;
									}
									int pixels = pageHeights[index] * pageWidths[index];
									// load the sharper image only while its bitmap stays below 6 MB
									if (6291457 > pageSampleSizes[index] * pixels / level * bytesPerPixel(bitmapConfig))
									{
										// The task takes only Integers, so both scales are passed
										// as thousandths (1.25 becomes 1250) and the translations
										// are truncated to whole pixels.
										new HighResolutionTask().execute(new Integer[] { displayedChild, currentPage, level,
												(int) (1000.0f * fitScale), (int) (1000.0f * zoomScale),
												(int) Common.getMatrixValue(screenMatrix, Matrix.MTRANS_X),
												(int) Common.getMatrixValue(screenMatrix, Matrix.MTRANS_Y) });
									}
								}
							}
							break;
						}
					}
					showPendingViews();
				}
				// Every release returns to idle.
				touchMode = 0;
				((ImageView) view).setImageMatrix(screenMatrix);
				layoutPageLayers();
				// touch release
				lastUpPoint.set(event.getX(), event.getY());
				break;
			}

			case MotionEvent.ACTION_POINTER_DOWN:
			{
				if (touchMode == 1)
				{
					pinchStartDistance = pointerDistance(event);
					// A pinch starts only from a single-touch drag and with fingers more than 10
					// px apart. The current matrix is saved as the base the pinch scales from.
					if (pinchStartDistance > 10f)
					{
						savedMatrix.set(screenMatrix);
						midpoint(midPoint, event);
						touchMode = 2;
						switch (renderMode)
						{
							case 2:
								recycleCoverView();
								break;
						}
					}
				}
				break;
			}
		}
		// Always returning true keeps the move and up events coming.
		return true;
	}

	@Override
	public void openOptionsMenu()
	{
		Configuration config = getResources().getConfiguration();
		// On screens larger than LARGE, the shared configuration briefly reports LARGE while the
		// framework opens the menu, and is restored right after.
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE)
		{
			int originalScreenLayout = config.screenLayout;
			config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
			super.openOptionsMenu();
			config.screenLayout = originalScreenLayout;
		}
		else
		{
			super.openOptionsMenu();
		}
	}
}
