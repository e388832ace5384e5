package com.quavaren.player.activities;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.quavaren.player.cache.BitmapCache;
import com.quavaren.player.data.DownloadQueue;
import com.quavaren.player.data.Edition;
import com.quavaren.player.data.PageInfoProvider;
import com.quavaren.player.download.DeviceMemory;
import com.quavaren.player.download.StatisticsReporter;
import com.quavaren.player.page.PageBitmap;
import com.quavaren.player.page.PageTile;
import com.quavaren.player.util.CacheStore;
import com.quavaren.player.util.Common;
import com.quavaren.player.views.ViewAnimatorEx;
import info.slovenia.catalogues.R;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class Player extends FragmentActivity implements View.OnTouchListener {
  public static Edition editionData;
  public static boolean autoHideBars;
  public static boolean deviceIsOnline;
  private static float mViewScrollVelocity;
  private static float mTouchslopSmall;
  private static float mTouchslopMedium;
  private static float mTouchslopLarge;
  static ViewAnimatorEx pageFlipper;
  static RelativeLayout[] bottomLayers;
  static Matrix screenMatrix;
  static int[] pageMapping;
  static int currentPage;
  static int editionId;
  static InteractiveLayer interactiveLayer;
  static RelativeLayout.LayoutParams layoutParams;
  static int[] pageStepsFilter;
  static int prevCommand;
  static boolean destroyed;
  private static Handler delayHandler;
  static Handler mainHandler;
  LinearLayout navLayout;
  HorizontalScrollView thumbnailScroll;
  ImageView[] pageImages;
  Matrix baseMatrix;
  Matrix imageMatrix;
  Matrix savedMatrix;
  public boolean cancelled;
  public boolean abortRequested;
  Thread workerThread;
  DownloadQueue downloadQueue;
  ImageView coverView;
  List loadedPages;
  public PageChangeListener pageChangeListener;
  public PageStateListener pageStateListener;
  private boolean useGradientBars;
  boolean hasFaces;
  boolean forceThumbnails;
  private boolean snapshotLoaded;
  RelativeLayout[] centralLayers;
  RelativeLayout[] topLayers;
  int activeFace;
  private int firstVisiblePage;
  private int lastVisiblePage;
  private double reuseZoomRatio;
  OverlayStore overlayStore;
  HotspotStore hotspotStore;
  ElementStore elementStore;
  ElementHolder elementHolder;
  private int requestedPage;
  int pageCount;
  String project;
  String editionName;
  String editionTitle;
  String editionXml;
  private int uniqueId;
  int editionVersion;
  private boolean isFree;
  private boolean appLogin;
  private String appVersion;
  private String clientId;
  int editionCount;
  private boolean autoOpened;
  private int notificationsMode;
  private boolean publicationVersionChanged;
  private String ofText;
  private String backCaption;
  boolean editionLoaded;
  boolean zoomed;
  boolean scrolling;
  int pendingPage;
  private int lockedOrientation;
  boolean hideToolbar;
  boolean hideHeader;
  private PageInfoProvider pageInfoProvider;
  HotspotLoader hotspotLoader;
  boolean dragging;
  PageBitmap[] pageBitmaps;
  private PageTile[] pageTiles;
  LinkResolver linkResolver;
  AnimationHolder animationHolder;
  ProgressBar progressBarTop;
  ProgressBar progressBar;
  private Animation slideInLeftAnimation;
  private Animation slideInRightAnimation;
  private Animation fadeInAnim;
  private Animation fadeOutAnim;
  private Animation blinkAnim;
  private AudioManager audioManager;
  private Interpolator accelerateInterpolator;
  private Interpolator overshootInterpolator;
  Interpolator decelerateInterpolator;
  private Interpolator linearInterpolator;
  private float[] screenProperties;
  private boolean[] screenFlags;
  int bgColor;
  boolean sysUnavailable;
  StatisticsReporter statisticsReporter;
  long lastActionTime;
  int[] faceMap;
  private int nofPagesX;
  private int nofPagesY;
  private String[] pageMenuLabels;
  int[] pageMenuIds;
  int startPage;
  boolean optionsMenuCreated;
  int nextViewId;
  TextView pageLabel;
  List activeLabels;
  boolean pendingRedraw;
  int renderMode;
  List loadedTiles;
  Animation tileFadeIn;
  private LinkedHashMap actionList;
  private CacheStore cacheStore;
  int[] pageDownloadCount;
  int[] pageSizeX;
  int[] pageSizeY;
  int[] pageReadyTab;
  Handler animationHandler;
  Handler progressHandler;
  Handler refreshHandler;
  boolean useMemoryCache;
  BitmapCache memoryCache;
  int activeReadyTab;
  boolean lowMemoryDevice;
  private boolean lowResDevice;
  private StringBuilder deviceInfo;
  private double screenDiagonal;
  LinkedHashMap pageIndexMap;
  private List pageQueue;
  int maxTextureSize;
  ImageView playerMenuButton;
  ImageView searchButton;
  ImageView tocButton;
  Button backButton;
  ImageView firstButton;
  ImageView lastButton;
  ImageView nextButton;
  ImageView prevButton;
  RelativeLayout topBar;
  RelativeLayout bottomBar;
  RelativeLayout innerLayerContainer;
  ImageView showHeadlineButton;
  private Rect screenRect = new Rect();
  private PointF startPoint = new PointF();
  private PointF midPoint = new PointF();
  private PointF lastPoint = new PointF();
  private PointF focusPoint = new PointF();
  private PointF pivotPoint = new PointF();
  Animation.AnimationListener slideAnimationListener = new SlideAnimationListener(this);
  private View.OnClickListener toolbarButtonListener = new ToolbarButtonListener(this);
  private View.OnClickListener barClickListener = new BarClickListener(this);
  private View.OnLongClickListener barLongClickListener = new BarLongClickListener(this);
  private PageChangeListener defaultPageChangeListener = new PlayerPageChangeListener(this);
  private PageStateListener defaultPageStateListener = new PlayerPageStateListener(this);

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.player);
    Intent intent = getIntent();
    // If absent, the page defaults to 1. A page above paramAllPages is replaced by page 1 below:
    // with 10 pages, 12 opens page 1 and 5 opens page 5.
    requestedPage = intent.getIntExtra("paramPageId", 1);
    editionId = intent.getIntExtra("paramEditionId", 0);
    project = intent.getStringExtra("paramProject");
    editionName = intent.getStringExtra("paramEdition");
    pageCount = intent.getIntExtra("paramAllPages", 1);
    editionTitle = intent.getStringExtra("paramEditionTitle");
    uniqueId = intent.getIntExtra("paramUniqueId", 0);
    editionXml = intent.getStringExtra("paramEditionXML");
    editionVersion = intent.getIntExtra("paramVersionId", 0);
    isFree = intent.getBooleanExtra("paramFree", true);
    appLogin = intent.getBooleanExtra("paramAppLogin", false);
    appVersion = intent.getStringExtra("paramAppVersion");
    clientId = intent.getStringExtra("paramId");
    editionCount = intent.getIntExtra("paramAllCount", 1);
    autoOpened = intent.getBooleanExtra("paramAutoOpened", false);
    notificationsMode = intent.getIntExtra("paramNotifications", 1);

    // fall back to the first page if the requested one is out of range
    currentPage = (pageCount >= requestedPage) ? requestedPage : 1;
    startPage = 1;
    Log.d("eDitionPlayer.Player", "EditionId = " + editionId);
    // Player parameters
    abortRequested = false;
    // Static fields belong to the class and outlive any one Player instance in the process, so
    // each onCreate resets them or values from an earlier Player would carry over.
    destroyed = false;
    cancelled = false;
    autoHideBars = false;
    // This is reset before setLockedOrientation() runs.
    lockedOrientation = -1;
    setLockedOrientation();
    // page display
    firstVisiblePage = 0;
    lastVisiblePage = 0;
    hasFaces = false;
    forceThumbnails = false;
    // Only indices 1 and 2 start mapped, each to itself; every other slot holds -1.
    faceMap = new int[6];
    faceMap[0] = -1;
    faceMap[1] = 1;
    faceMap[2] = 2;
    faceMap[3] = -1;
    faceMap[4] = -1;
    faceMap[5] = -1;
    lastActionTime = 0L;
    nofPagesX = 1;
    nofPagesY = 1;
    nextViewId = 1000099;
    layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);
    screenProperties = new float[2];
    screenProperties[0] = 0.0f; // screen width
    screenProperties[1] = 0.0f; // screen height
    screenFlags = new boolean[2];
    screenFlags[0] = false;
    screenFlags[1] = false;
    // The array is allocated only once per process and then reused; both steps are reset to 1 on
    // every create.
    if (pageStepsFilter == null) {
      pageStepsFilter = new int[2];
    }
    pageStepsFilter[0] = 1;
    pageStepsFilter[1] = 1;
    prevCommand = -1;
    bgColor = -16777216;
    sysUnavailable = false;
    reuseZoomRatio = 1.0;
    pendingPage = -1;
    zoomed = false;
    scrolling = false;
    dragging = false;
    screenMatrix = new Matrix();
    mainHandler = new Handler();
    delayHandler = new Handler();
    editionData = null;
    interactiveLayer = null;
    deviceIsOnline = false;
    pageMapping = null;
    snapshotLoaded = false;
    activeReadyTab = -1;
    downloadQueue = new DownloadQueue();
    // The map keeps insertion order; 5 is only an initial capacity, not a limit.
    pageIndexMap = new LinkedHashMap<>(5);
    pageQueue = new ArrayList<>();
    activeLabels = new ArrayList<>();
    editionLoaded = false;
    lowMemoryDevice = false;
    lowResDevice = false;
    pendingRedraw = false;
    baseMatrix = new Matrix();
    imageMatrix = new Matrix();
    savedMatrix = new Matrix();
    accelerateInterpolator = new AccelerateInterpolator();
    overshootInterpolator = new OvershootInterpolator(0.9f);
    decelerateInterpolator = new DecelerateInterpolator();
    linearInterpolator = new LinearInterpolator();
    pageBitmaps = new PageBitmap[2];
    animationHandler = new Handler();
    progressHandler = new Handler();
    delayHandler = new Handler();
    refreshHandler = new Handler();
    cacheStore = new CacheStore();
    screenRect = new Rect();
    startPoint = new PointF();
    midPoint = new PointF();
    lastPoint = new PointF();
    focusPoint = new PointF();
    pivotPoint = new PointF();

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
    // memoryCache stays null unless useMemoryCache is true, so callers must check the flag before
    // touching the cache.
    if (useMemoryCache) {
      memoryCache = new BitmapCache();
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
    loadedPages = new ArrayList<>();
    actionList = new LinkedHashMap<>();
    ViewConfiguration configuration = ViewConfiguration.get(this);
    // The three slops are density-scaled pixel distances from the platform's touch configuration.
    mTouchslopSmall = configuration.getScaledTouchSlop();
    mTouchslopMedium = configuration.getScaledDoubleTapSlop();
    mTouchslopLarge = configuration.getScaledPagingTouchSlop();
    // The scroll velocity threshold is 15 times the platform minimum fling velocity, in pixels per
    // second. A minimum of 50 gives 750.
    mViewScrollVelocity = configuration.getScaledMinimumFlingVelocity() * 15.0f;

    // Only slots 0–2 are filled; slots 3–5 stay null, as they do in the three layer arrays below.
    pageImages = new ImageView[6];
    pageImages[0] = (ImageView) findViewById(R.id.imageView0);
    pageImages[1] = (ImageView) findViewById(R.id.imageView1);
    pageImages[2] = (ImageView) findViewById(R.id.imageView2);

    // The int overload of setAlpha takes 0–255, so 255 makes each page fully opaque.
    pageImages[0].setAlpha(255);
    pageImages[1].setAlpha(255);
    pageImages[2].setAlpha(255);

    innerLayerContainer = (RelativeLayout) findViewById(R.id.mainStage);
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
    // loadedTiles exist only in that mode and stay null otherwise.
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
        loadedTiles = new ArrayList<>();
        break;
      default:
        break;
    }

    // These per-page arrays also have six slots, matching the view arrays above.
    pageDownloadCount = new int[6];
    pageSizeX = new int[6];
    pageSizeY = new int[6];
    pageReadyTab = new int[6];

    pageFlipper = (ViewAnimatorEx) findViewById(R.id.flip);
    pageFlipper.setDisplayedChild(1);
    pageFlipper.setEnabled(false);

    // Toolbar
    topBar = (RelativeLayout) findViewById(R.id.header);
    bottomBar = (RelativeLayout) findViewById(R.id.toolbar);

    navLayout = (LinearLayout) findViewById(R.id.scrollThumbsLayout);
    // -1 equals View.NO_ID, so the layout is left without an id.
    navLayout.setId(-1);
    navLayout.setBackgroundColor(-1726408423);

    thumbnailScroll = (HorizontalScrollView) findViewById(R.id.scrollThumbs);

    hideToolbar = false;
    hideHeader = false;

    // A single-page edition has nothing to navigate, so the bottom bar is removed from the layout.
    if (pageCount == 1) {
      bottomBar.setVisibility(View.GONE);
    }

    // hide headline
    showHeadlineButton = (ImageView) findViewById(R.id.showHeadline);

    if (hideToolbar && hideHeader) {
      showHeadlineButton.setVisibility(View.GONE);
      showHeadlineButton = null;
    } else {
      showHeadlineButton.setOnClickListener(new HeadlineClickListener(this));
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

    if (!hideHeader) {
      topBar.setOnClickListener(barClickListener);
    }
    if (!hideToolbar) {
      bottomBar.setOnClickListener(barClickListener);
      bottomBar.setOnLongClickListener(barLongClickListener);
    }

    // remember the last seen publication version per edition
    SharedPreferences preferences = getSharedPreferences("Versions", MODE_PRIVATE);
    String versionKey = Integer.toString(editionId);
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

    hotspotLoader = new HotspotLoader(this);
    linkResolver = new LinkResolver(this, (byte) 0);
    interactiveLayer = new InteractiveLayer(this);
    animationHolder = new AnimationHolder(this, (byte) 0);
    overlayStore = new OverlayStore(this, (byte) 0);
    hotspotStore = new HotspotStore(this);
    elementStore = new ElementStore(this);
    elementHolder = new ElementHolder(this, (byte) 0);

    // Set title
    ((TextView) findViewById(R.id.textTitle)).setText(editionTitle);
    // Set page information
    pageLabel = (TextView) findViewById(R.id.textStatus);
    pageLabel.setTextAppearance(this, android.R.style.TextAppearance_Small_Inverse);
    pageLabel.setOnClickListener(new PageLabelClickListener(this));

    getScreenMetrics();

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
    progressBarTop = (ProgressBar) findViewById(R.id.progressPage);
    progressBar = (ProgressBar) findViewById(R.id.progressLoad);
    progressBar.setVisibility(View.GONE);
    // The bar counts pages, so its maximum is the page count and it starts empty.
    progressBar.setMax(pageCount);
    progressBar.setProgress(0);

    // The player menu stays disabled while loading, but back is enabled so the user can still
    // leave.
    playerMenuButton.setEnabled(false);
    setLoadingState(false);
    backButton.setEnabled(true);

    // Connectivity is checked only here, when the activity is created. deviceIsOnline is static
    // and keeps this value for other code that reads it.
    if (!Common.isNetworkAvailable(this)) {
      deviceIsOnline = false;
      Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
    } else {
      deviceIsOnline = true;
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
    deviceInfo.append("ID: " + editionId);

    // screen diagonal in inches
    double widthSquared = Math.pow(width / metrics.densityDpi, 2.0);
    screenDiagonal = Math.sqrt(Math.pow(height / metrics.densityDpi, 2.0) + widthSquared);

    pageStateListener = defaultPageStateListener;
    pageChangeListener = defaultPageChangeListener;
    pageInfoProvider = new PageInfoProvider();

    // The user agent is the app name, version and client id in parentheses, followed by the device
    // details from Common.
    String userAgentString = " (" + getResources().getString(R.string.app_name) + " " + appVersion + " " + clientId
        + ") " + Common.buildDeviceInfo(this, getWindowManager().getDefaultDisplay());
    statisticsReporter = new StatisticsReporter(editionId, uniqueId, userAgentString, pageInfoProvider);
    Log.i("eDitionPlayer.Player", "user-agent=" + userAgentString);

    initCacheArrays();

    // The edition is opened only after every field above, the listeners, the statistics reporter
    // and the cache arrays have been set.
    new EditionOpenTask(this, (byte) 0).execute(editionId);

    if (!deviceIsOnline) {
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

    Log.d("eDitionPlayer.Player", "deviceIsOnline = " + deviceIsOnline);
    Log.d("eDitionPlayer.Player", "HEAP.free=" + getFreeHeapKb() + "kB");
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, view, menuInfo);
    // This view gets a menu built index by index from pageMenuIds and pageMenuLabels. Both arrays
    // must be set and the labels array at least as long as the ids array.
    switch (view.getId()) {
      case 2131230867:
        for (int i = 0; i < pageMenuIds.length; i++) {
          menu.add(0, pageMenuIds[i], 0, pageMenuLabels[i]);
        }
        break;
      default: {
        // The item ids match those in onCreateOptionsMenu, so one selection handler can serve both
        // menus. Only this menu adds item 100000005.
        if (!hideToolbar) {
          menu.add(0, 100000001, 0, getLocalizedString(2131099739)).setIcon(android.R.drawable.ic_menu_agenda);
          menu.add(0, 100000005, 0, getLocalizedString(2131099740)).setIcon(android.R.drawable.ic_menu_directions);
        }
        String downloadLabel;
        if (autoOpened) {
          downloadLabel = getLocalizedString(2131099756);
        } else {
          downloadLabel = getLocalizedString(2131099692);
        }

        // On API 11 and later the app's own download icon is used; older releases get the system
        // icon.
        if (Build.VERSION.SDK_INT >= 11) {
          menu.add(0, 100000004, 0, downloadLabel).setIcon(2130837543);
        } else {
          menu.add(0, 100000004, 0, downloadLabel).setIcon(android.R.drawable.stat_sys_download);
        }
        // The notifications item appears only when online with a nonzero mode. Mode 1 shows the
        // first label and any other nonzero mode the second.
        if (deviceIsOnline && notificationsMode != 0) {
          menu.add(0, 1000000008, 0,
              notificationsMode == 1 ? getLocalizedString(2131099774) : getLocalizedString(2131099773))
              .setIcon(android.R.drawable.stat_notify_chat);
        }
        menu.add(0, 100000002, 0, getLocalizedString(2131099690)).setIcon(android.R.drawable.ic_menu_delete);
        menu.add(0, 100000003, 0, getLocalizedString(2131099683)).setIcon(android.R.drawable.ic_menu_info_details);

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
    if (Build.VERSION.SDK_INT >= 11) {
      menu.add(0, 100000004, 0, downloadLabel).setIcon(R.drawable.download_menu);
    } else {
      menu.add(0, 100000004, 0, downloadLabel).setIcon(android.R.drawable.stat_sys_download);
    }

    // This follows the same mode rule as the context menu: mode 1 shows the disable label, any
    // other nonzero mode the enable label.
    if (deviceIsOnline && notificationsMode != 0) {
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
}
