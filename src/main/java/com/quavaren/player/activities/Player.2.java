package com.quavaren.player.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import com.quavaren.player.util.Common;
import com.quavaren.player.download.DeviceMemory;
import com.quavaren.player.views.ViewAnimatorEx;

import info.slovenia.catalogues.R;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Player extends FragmentActivity implements View.OnTouchListener{
	private static final String DEFAULT_THEME = "default";
	static final int PICTURE_RECT = 1;
	static final int DESCRIPTION_RECT = 2;
	static final int BUTTONS_RECT = 3;
	static final String LOG_ID="eDitionPlayer.Player";
	boolean downloading;
	int downloadedCount;
	int downloadMode;
	long downloadStartTime;
	
	ProgressBar progressBar;
	int progressValue ;
	
	Interpolator animInterpolator;
	
	private AudioManager audioManager;
	
	ProgressDialog progressDialog;
	String productName;
	static int catalogueId;
	int pageCount;
	int pageCount2;
	public boolean cancelled;

	boolean forceRedraw;
	static int[] pageSteps;
	static int orientationIndex;

	int maxRetries;
	int appIconMode;
	public static com.quavaren.player.h.Edition pageData;
	com.quavaren.player.h.PageIndex pageIndex;
	com.quavaren.player.a.BitmapCache fileAccess;
	String baseUrl2;
	public static boolean deviceOnline;
	final Runnable hideTask=new PageTimerTask(this);
	final Runnable failSafeTask=new FailSafeTask(this);
	
	private float scrollX;
	private float scrollY;
	float displayDensity;
	boolean fullscreen;
	private boolean[] screenFlags;
	int firstPageIndex;
	com.quavaren.player.h.DownloadQueue pageStore;
	
	static int currentPage;
	static int pageWidth;
	static EditionLoader bitmapCache;
	static ViewAnimatorEx pageFlipper;
	
	RelativeLayout[] pageContainers;
	
	RelativeLayout[] leftPageContainers;
	static RelativeLayout[] pageLayouts;
    ImageView[] pageViews;
	static RelativeLayout.LayoutParams pageLayoutParams;
	
	public TouchCallback pageListener;
	public GestureCallback pageChangeListener;
	
	Animation animInForward;
	Animation animInBackward;
	Animation animInFade;
	Animation animOutFade;
	AnimationHolder animationHolder;
	
	PageLoader downloadManager;
	SearchHit[] pageHolders;
	int currentResultIndex; 
	
	PageNavigator elementHolder;
	static Handler delayHandler;
	Thread downloadThread;
	boolean downloadRunning;
	RelativeLayout topBar;
	RelativeLayout bottomBar;
	static Matrix screenMatrix;
	Matrix baseMatrix;
	
	BookmarkMonitor hotspotStore;
	

	ImageView downloadButton;
	ImageView extraIcon;
	ImageView centerImage;
	ImageView bottomIcon;
	private double elapsedTime;
	int maxBitmapSize;

	
    @SuppressLint("InlinedApi")
	private void updateMaxZoomFactor() {
   		// scrollX depends on screen size class. The two tables differ only for XLARGE (4 vs 3),
   		// and unlisted sizes get 3.
   		if(screenFlags[orientationIndex]){
    		switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
    			case Configuration.SCREENLAYOUT_SIZE_SMALL:
    				scrollX = 6.00f;
    				break;
    			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
    				scrollX = 5.00f;
    				break;
    			case Configuration.SCREENLAYOUT_SIZE_LARGE:
    				scrollX = 4.00f;
    				break;
    			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
    				scrollX = 4.00f;
    				break;
    			default:
    				scrollX = 3.00f;
    		}
    	}
    	else{
    		switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
    			case Configuration.SCREENLAYOUT_SIZE_SMALL:
    				scrollX = 6.00f;
    				break;
    			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
    				scrollX = 5.00f;
    				break;
    			case Configuration.SCREENLAYOUT_SIZE_LARGE:
    				scrollX = 4.00f;
    				break;
    			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
    				scrollX = 3.00f;
    				break;
    			default:
    				scrollX = 3.00f;
    		}
    	}
        Log.i(LOG_ID,"MaxZoomFactorTotal="+scrollX);
	}
	String defaultTheme=DEFAULT_THEME;
	
	// highlights the current search hits on the displayed page image
	static void paintCurrentSearchResults(Player player) {
		if (player.pageHolders != null && player.pageHolders.length != 0) {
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
				// pageWidth 800, two pages per spread, currentResultIndex 5 gives offsetX 800.
				// Dividing by pageOffsets then maps them to bitmap pixels.
				float offsetX = pageWidth * (player.currentResultIndex % pagesPerSpread(player.currentResultIndex));
				int scaleIndex = pagesPerSpread(player.currentResultIndex) - 1;
				for (int i = 0; i < player.pageHolders.length; i++) {
					hitRect.left = (player.pageHolders[i].left + offsetX) / pageOffsets[scaleIndex];
					hitRect.right = (player.pageHolders[i].right + offsetX) / pageOffsets[scaleIndex];
					hitRect.top = player.pageHolders[i].top / pageOffsets[scaleIndex];
					hitRect.bottom = player.pageHolders[i].bottom / pageOffsets[scaleIndex];
					canvas.drawRect(hitRect, paint);
				}
				Common.setImageBitmap(player.pageViews[pageFlipper.getDisplayedChild()], marked);
				Log.d(LOG_ID, "paintCurrentSearchResults.end");
				return;
			}
		}
	}
	
	private void updateSideButtons() {
		if(elapsedTime < 6.51){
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
			// The bar is relaid out only when not fullscreen.
			if(!fullscreen) bottomBar.requestLayout();
		}
	}

	com.quavaren.player.e.AnimationListener animationListener = new AnimationClickListener(this);
	com.quavaren.player.e.GestureListener2 touchHandler = new PlayerTouchHandler(this);
	com.quavaren.player.e.SwipeListener frameListener = new SwipeClickListener(this);
	com.quavaren.player.e.GestureListener onSyncListener = new PictureClickListener(this);
	com.quavaren.player.e.GestureListener3 gestureListener = new InteractiveClickListener(this);
	com.quavaren.player.e.InteractiveTouchListener interactiveTouchListener = new InteractiveTouchHandler(this);
	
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
			prefetchPage(1);
	    	Log.d(LOG_ID, "Download request started");
			
			downloadButton.setEnabled(false);
			progressDialog = null;
	        this.downloadThread = null;
	        progressDialog = new ProgressDialog(this);
	        progressDialog.setMessage(getLocalizedString(R.string.download_message_start));
	        if(appIconMode==1){//application
	        	progressDialog.setTitle(getLocalizedString(R.string.download_title)+ " " + getLocalizedString(R.string.app_name));
	        	progressDialog.setIcon(getAppIconDrawable());
	        } else {//catalog
				progressDialog.setTitle(getLocalizedString(R.string.download_title)+" "+productName);
				com.quavaren.player.h.DownloadQueue vnq=new com.quavaren.player.h.DownloadQueue();
				String icon = DeviceMemory.resolveFile("null", catalogueId, 0, "thumb", maxRetries, false, vnq);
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
			int progressSteps=	pageCount2+2+
								(downloadMode==1 ? pageCount2:0)+
								(downloadMode==2 ? pageCount2:0)+1+1+
								countAvailablePages()+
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
			pageStore.count=0;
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
	
	final void hideAllPanels()
	{
		// Every view array must hold at least pageCount entries.
		for (int i=0; i<pageCount; i++){
			releaseView(pageLayouts[i]);
			releaseView(leftPageContainers[i]);
			releaseView(pageContainers[i]);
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
		downloadManager.cancel();
		bitmapCache.clear();
		animationHolder.reset();
		loaderA.stop();
		hotspotStore.clear();
		bookmarks.stop();
	}


	final boolean hasNextPage(){
		// Returns true when one step forward would pass pageCount2, so the current page is already
		// at the end. With forceRedraw it is true when pageIndex has no next anchor (-1).
		if(!forceRedraw) return currentPage + pageSteps[orientationIndex] > pageCount2;
		return pageIndex.nextAnchor(currentPage)==-1;
	}
	
		final int nextPageIndex(){
			int t=0;
			if(!forceRedraw)
			{
				// Page 1 always moves to page 2, whatever the step.
				if(currentPage==1) t=2;
				else
				{
					// Stay on currentPage only when it is at the end and pageCount2 divides evenly
					// by the step. Otherwise step forward past skipped pages, but never beyond
					// pageCount2. Example: step 2, currentPage 4, pageCount2 10, page 6 skipped
					// gives 8.
					if(!(!hasNextPage()||(pageCount2%pageSteps[orientationIndex]!=0))) 
						t=currentPage;
					else
						for(t=currentPage+pageSteps[orientationIndex]; t<pageCount2&&pageIndex.isSkipped(t); t+=pageSteps[orientationIndex]);
				}
			}
			else
				t=pageIndex.nextAnchor(currentPage);
			return t;
		}

		final int nextPageIndex2()
		{
			int t=1;
			if(!forceRedraw)
			{
				// Page 2 always moves back to page 1. Otherwise step back past skipped pages. The
				// clamp to 1 applies only inside the loop.
				if(currentPage==2) 
					t=1;
				else
				{
					// Example: step 2, currentPage 5 gives 3. If page 3 is skipped, t becomes 1
					// and the loop stops because t is no longer above 1.
					t=currentPage-pageSteps[orientationIndex];
					while(t>1&&pageIndex.isSkipped(t)){
						t-=pageSteps[orientationIndex];
						if(t<=0) t=1;
					}
				}
			}
			else
				t=pageIndex.prevAnchor(currentPage);
			return t;
		}
	  
		private static double pointerDistance(MotionEvent event) {
			// Needs at least two pointers; getX(1) throws otherwise. Example: offsets 3 and 4 give
			// distance 5.
			double x = event.getX(0) - event.getX(1);
			double y = event.getY(0) - event.getY(1);
			return Math.sqrt(x * x + y * y);
		}

		static int[] pageOffsets;

		
	ThumbnailLoader bookmarks;
	SaveTask loaderA;


	
	
	/**
	 * Returns 1 when the slot still existed, even if decoding gave null. Returns -1 when cancelled
	 * or the slot is gone, and 0 when an Error such as OutOfMemoryError was caught.
	 */
	final int decodePageImage(int slotIndex, int pageId, int state, String fileName, BitmapFactory.Options imgOptions, int step, boolean obfuscated){
		try {
			if (!cancelled && bitmapCache.hasSlot(slotIndex))
			{
				// check if page was resized
				int variantIndex = bitmapCache.slots[slotIndex].getState();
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
					if (!cancelled && bitmapCache.hasSlot(slotIndex))
					{
						bitmapCache.slots[slotIndex].state=2;
						delayHandler.post(new BitmapPostRunnable(this, pageId, slotIndex, pageBitmap));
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

	// scales the bitmap down so that neither side exceeds maxBitmapSize
	static Bitmap downscaleBitmap(Player player, Bitmap bitmap) {
		// Example: maxBitmapSize 2048 and a 4096x3000 bitmap give factor 2.0 and a 2048x1500
		// result. Bitmaps within the limit are returned unchanged, and the input bitmap is never
		// recycled here.
		if (player.maxBitmapSize < bitmap.getHeight() || player.maxBitmapSize < bitmap.getWidth()) {
			float max = Math.max((float) bitmap.getWidth() / player.maxBitmapSize, (float) bitmap.getHeight() / player.maxBitmapSize);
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

	private com.quavaren.player.h.PageDocument loadPageData(int id, String xmlFile, boolean tryCache)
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
		if(deviceOnline && !docLoaded)
		{
			URL url = new URL(baseUrl2+xmlFile);
			try {
				InputStream input = url.openStream();
				DataOutputStream output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(lxmlFile), 8192));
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
				// deviceOnline is static, so one failed download makes all later loads in this
				// process skip the network.
				deviceOnline=false;
			}
		}
		
		com.quavaren.player.h.PageDocument result = new com.quavaren.player.h.PageDocument(pageData);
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
				NodeList stuff =nodes.item(i).getChildNodes();
				for (int j=0; j<stuff.getLength(); ++j)
				{
					Node n = stuff.item(j);
					if(n.getNodeType()==Node.ELEMENT_NODE){
						if(n.getNodeName().equals("rootpath"))
							rootPath = n.getTextContent(); 
						else if(n.getNodeName().equals("width"))
							result.width = Integer.parseInt(n.getTextContent());
						else if(n.getNodeName().equals("height"))
							result.height = Integer.parseInt(n.getTextContent());
						else if(n.getNodeName().equals("time"))
							result.delay = Float.parseFloat(n.getTextContent());
						else if(n.getNodeName().equals("bgcolor"))
						{
							// "none" and "transparent" map to opaque black. Any other text goes
							// through Integer.decode, which accepts 0x, # and decimal forms;
							// anything else throws and the whole result becomes null.
							if (n.getTextContent().equals("none")||n.getTextContent().equals("transparent")) result.backgroundColor = 0xff000000;
							else result.backgroundColor = Integer.decode(n.getTextContent());
						}
						else if(n.getNodeName().equals("showthumbs"))
							result.showThumbs = n.getTextContent().equals("true");
						else if(n.getNodeName().equals("shownavigationbar"))
							result.showNavBar = n.getTextContent().equals("true");
						else if(n.getNodeName().equals("showfullscreenbutton"))
							result.showFullscreenButton = n.getTextContent().equals("true");
						else if(n.getNodeName().equals("showdesctext"))
							result.showDescText = n.getTextContent().equals("true");
						else if(n.getNodeName().equals("albumtitle"))
							result.albumTitle = n.getTextContent();
						else if(n.getNodeName().equals("albumdesc"))
							result.albumDesc = n.getTextContent();
						else if(n.getNodeName().equals("template"))
							result.template = n.getTextContent();
						else if(n.getNodeName().equals("viewmode"))
						{
							// Any viewmode text other than "mask" becomes 2, and any
							// thumbdimension other than small or medium becomes 3.
							if (n.getTextContent().equals("mask")) result.viewMode = 1;
							else result.viewMode = 2;
						}
						else if(n.getNodeName().equals("thumbdimension"))
						{
							if (n.getTextContent().equals("small")) result.thumbDimension = 1;
							else if (n.getTextContent().equals("medium")) result.thumbDimension = 2;
							else result.thumbDimension = 3;
						}
						else if(n.getNodeName().equals("transitioneffect"))
							result.transitionEffect = 1 ;
						else if(n.getNodeName().equals("swipeenabled"))
							result.swipeEnabled = n.getTextContent().equals("true");
					}
				}
			}
			// Without a rootpath element, image paths are resolved against baseUrl2.
			if(rootPath==null) rootPath = baseUrl2;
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
				result.entries[i] = new com.quavaren.player.h.PageEntry(pageData);
				// Every image needs an id attribute. A missing or non-numeric id throws, and the
				// whole gallery becomes null.
				result.entries[i].id = Integer.parseInt(item.getAttributes().getNamedItem("id").getNodeValue());
				NodeList stuff =item.getChildNodes();
				for (int j=0; j<stuff.getLength(); ++j)
				{
					step=400000 + i*1000+j+1;
					Node n = stuff.item(j);
					if(n.getNodeType()==Node.ELEMENT_NODE){
						if(n.getNodeName().equals("bigimg"))
							result.entries[i].bigImage = rootPath + n.getTextContent();
						else if(n.getNodeName().equals("img"))
							result.entries[i].image = rootPath + n.getTextContent();
						else if(n.getNodeName().equals("thumb"))
							result.entries[i].thumb = rootPath + n.getTextContent();
						else if(n.getNodeName().equals("title"))
							result.entries[i].title = n.getTextContent();
						else if(n.getNodeName().equals("description"))
							result.entries[i].description= n.getTextContent();
						else if(n.getNodeName().equals("link")&& !n.getTextContent().equals("")){
							result.entries[i].link= n.getTextContent();
							result.hasLinks = true;
						}
						else if(n.getNodeName().equals("mediaid")&& !n.getTextContent().equals(""))
							result.entries[i].mediaId= Integer.parseInt(n.getTextContent());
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

	public static com.quavaren.player.h.Catalogue createPageStyle(int type) {
		com.quavaren.player.h.Catalogue result = new com.quavaren.player.h.Catalogue();
		// Types 1 to 4 share sizes 25 and 76, and every other type gets 76 and 127. All types get
		// thickness 5 and margin 5.
		switch (type){
		case 1:
			result.style.primaryColor = 0x9900;
			result.style.primarySize = 25;
			result.style.secondaryColor = 0x9900;
			result.style.secondarySize = 76;
			break;
		case 2:
			result.style.primaryColor = 0x66CC;
			result.style.primarySize = 25;
			result.style.secondaryColor = 0x66CC;
			result.style.secondarySize = 76;
			break;
		case 3:
			result.style.primaryColor = 0x66CC;
			result.style.primarySize = 25;
			result.style.secondaryColor = 0x66CC;
			result.style.secondarySize = 76;
			break;
		case 4:
			result.style.primaryColor = 0x9900;
			result.style.primarySize = 25;
			result.style.secondaryColor = 0x9900;
			result.style.secondarySize = 76;
			break;
		default:
			result.style.primaryColor = 0xFF9900;
			result.style.primarySize = 76;
			result.style.secondaryColor = 0xFF9900;
			result.style.secondarySize = 127;
			break;
		}
		result.style.thickness = 5;
		result.margin = 5;
		
		return result;
	}
	
	public static String buildRequestUrl(final String baseUrl, final String request, final String override, final String alias2)
	{
		// Only & separators are added, so request must already carry the query start. Example:
		// "B/", "r?a=1", "v", "p" give "B/requests/r?a=1&vn=v&vpn=p". Arguments are not escaped,
		// and a null baseUrl becomes "null".
		return new StringBuilder(String.valueOf(baseUrl))
			.append("requests/")
			.append(request)
			.append("&vn=").append(override)
			.append("&vpn=").append(alias2)
			.toString();
	}
	
	private void animatePageTransition(int oldPageIndex, int oldPageAnchor, float direction)
	{
		int newPageIndex = (direction == -1) ? pageIndex.findNextSlot(oldPageIndex)
											 : pageIndex.findPrevSlot(oldPageIndex);
		// If either page has kind 2, a cross-fade is used instead of the slide.
		if ((pageIndex.getKind(oldPageIndex) != 2) && (pageIndex.getKind(newPageIndex) != 2))
		{
			if (direction == -1) pageFlipper.setInAnimation(animInForward);
			else pageFlipper.setInAnimation(animInBackward);
			
			Rect displayed = getDisplayedRect(pageViews[oldPageAnchor]);
			float origin = (displayed.top - Common.getMatrixValue(baseMatrix, Matrix.MTRANS_Y)) / displayDensity;

			Animation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,

				Animation.RELATIVE_TO_SELF, origin,
				Animation.RELATIVE_TO_SELF, direction

			);
			float ff = ((origin > 1)) ? 1f : origin;
			anim.setInterpolator(animInterpolator);
			// The slide gets shorter the further the page already sits from the top. Example:
			// origin 0.4 gives 300 ms, and an origin above 1 gives 0 ms.
			anim.setDuration((int) (500.0f * (1.0f - ff)));
			pageFlipper.setOutAnimation(anim);
		}
		else {
			pageFlipper.setInAnimation(animInFade);
			pageFlipper.setOutAnimation(animOutFade);
		}
	}
	/** 
	 * Shows or hides one of the panels of a page.
	 * @param anchorPoint int index of the page
	 * @param panelType PICTURE_RECT, DESCRIPTION_RECT or BUTTONS_RECT
	 * @param visible_ boolean
	 */
	private void setPanelVisibility(int anchorPoint, int panelType, boolean visible_) {
		int visibility_ = visible_ ? View.VISIBLE : View.GONE;
		switch (panelType){
		case PICTURE_RECT:
			pageLayouts[anchorPoint].setVisibility(visibility_);
			break;
		case DESCRIPTION_RECT:
			leftPageContainers[anchorPoint].setVisibility(visibility_);
			break;
		case BUTTONS_RECT:
			pageContainers[anchorPoint].setVisibility(visibility_);
			break;
		}
	}
	
	@SuppressWarnings("rawtypes")
	private void activateLinks(int anchorPoint, List links)
	{
		// While elementHolder is busy, the request is dropped rather than queued.
		if (!elementHolder.isBusy())
		{
			Thread activateThread = new Thread(
				new ActivateLinksRunnable(this, anchorPoint, links), "***activateLinks"
			);
			activateThread.setPriority(Thread.MIN_PRIORITY);
			activateThread.start();
		}
	}
	



	boolean downloadCancelled;
	public static void setCachedPageFlag(int id, boolean value){
		// A page that is not in the cache is ignored.
		int i=bitmapCache.indexOf(id);
		if(i!=-1)
			bitmapCache.slots[i].setPaused(value);
	}
	
}
