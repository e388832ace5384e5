package com.quavaren.player.activities;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.quavaren.player.download.StatisticsReporter;
import com.quavaren.player.listeners.AnimationListener;
import com.quavaren.player.listeners.GestureListener2;
import com.quavaren.player.model.PageIndex;
import com.quavaren.player.parcels.TextSearchParceable;
import com.quavaren.player.util.RecycleHandler;
import com.quavaren.player.views.ViewAnimatorEx;
import info.slovenia.catalogues.R;
import java.util.LinkedHashMap;

/** @brief The main player activity. */
public class Player extends FragmentActivity implements View.OnTouchListener 
{
	public static boolean autoHideBars;
	
	private static float lastScaleX;
	
	private static float lastScaleY;
	  
	static ViewAnimatorEx pageFlipper;
	
	static int catalogueId;
	static int currentPage;
	
	static int orientationIndex;
	
	/** @brief <code>true</code> once the player activity is finishing. */
	static boolean destroyed;

	private static Handler uiHandler;
	
	static Handler delayHandler;
	
	/** @brief Gesture handler for page views within player. */
	public GestureCallback pageChangeListener; 
	
	Handler slideHandler;

	Handler animationHandler;
	Handler animHandler;

	boolean forceRedraw;

	boolean isAnimating;

	AudioPlayer audioPlayer;

	public final void enableTableOfContents()
	{
		// The table of contents stays disabled for a catalogue without page ids. pageIds must not
		// be null.
		if(pageIds.length != 0)
		{
			registerForContextMenu(findViewById(R.id.buttonTOC));
			buttonToc.setEnabled(true);
		}
	}
	
	AnimationListener animationListener = new PlayerAnimationListener(this); 
	
	GestureListener2 gestureListener = new PlayerGestureListener(this);
	
	boolean hasSubpages;

	float screenWidth;

	private float scrollX;
	
	int currentIndex;
	
	private int lockedOrientation;
	float centerX;
	
	boolean hasTempViews;
	
	PageIndex pageIndex;
	
	int[] pageIds;

	public boolean abortRequested;	
	
	private int visiblePageStart;
	
	private int visiblePageEnd;

	ImageView[] pageViews;

	int currentResultIndex;

	SearchHit[] pageHolders;

	String searchQuery;
	
	/** @brief Button which opens the table of contents. */
	ImageView buttonToc;

	int targetPage;

	public boolean cancelled;

	RelativeLayout bottomContainer;
	
	boolean downloading;

	private int downloadCount;

	private int failedCount;

	int cacheVersion;

	private LinkedHashMap actionMap;

	ProgressDialog loadingDialog;

	String defaultTheme = "default";
	
	StatisticsReporter galleryState;

	int errorCode;
	
	@Override
	public void finish()
	{
		Log.d("eDitionPlayer.Player", "Player.finish");

		// These flags are set before any teardown begins.
		cancelled = true;
		
		autoHideBars = true;
		
		targetPage = 0;
		abortRequested = true;
		destroyed = true;

		// Set intent results and set activity results before finish 
		Intent result = new Intent();
		
		result.putExtra("id", catalogueId);
		// The cache version doubles as the activity result code. 1000001 returns only the
		// catalogue id, 1000003 adds the two counters, and any other value adds the action entry
		// stored under key 1, if there is one.
		int actionCode = cacheVersion;
		switch(cacheVersion)
		{
		case 1000001:
			break;
		case 1000003:
			result.putExtra("open", downloadCount);
			result.putExtra("page", failedCount);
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

		if(galleryState != null)
			galleryState.stop();
		
		Player.stopActiveItems();
		recycleImages();
		
		if(audioPlayer != null && audioPlayer.isPlaying())
		{
			audioPlayer.stop();
		}
		
		releaseView(bottomContainer);
		
		// Every handler is emptied before resources and page views are released, so no queued
		// callback runs against released views.
		slideHandler.removeCallbacksAndMessages(null);
		animationHandler.removeCallbacksAndMessages(null);
		uiHandler.removeCallbacksAndMessages(null);
		animHandler.removeCallbacksAndMessages(null);
		delayHandler.removeCallbacksAndMessages(null);
		
		releaseResources();
		removeTempViews();
		clearPageViews();
		
		// The base finish() is called only after all teardown above has run.
		super.finish();
	}
	
	/** @return 0 if nothing is downloaded, 1 if fewer than <code>count</code> pages are, 2 otherwise. */
	public final int getDownloadStatus(int count)
	{
		// The stored count is keyed by the catalogue id as a string, and a missing key counts as
		// 0. For example, a stored 4 with count 10 gives status 1.
		int pageCount = getSharedPreferences("Downloaded", MODE_PRIVATE).getInt(Integer.toString(catalogueId), 0);
		Log.d("eDitionPlayer.Player", "getPublicationDownloadStatus = "+pageCount);
		
		if (pageCount == 0)
			return 0;

		if (pageCount < count)
			return 1;
		
		return 2;
	}
	
	@Override 
	protected void onActivityResult(int fromId, int resCode, Intent dat) 
	{
		overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
		
		if(fromId == 1)
		{
			if(resCode != Activity.RESULT_CANCELED)
			{
				String value = dat.getStringExtra("Images");
				// Gallery statistics are recorded on their own thread, and only when the gallery
				// was not cancelled.
				Thread thread = new Thread(new GalleryStatsTask(this, value, resCode), "***addGallerySelectImageStatistics");
				thread.start();
			}
		}
		else if(fromId == 5)
		{
			// Cancelling a search clears the query and error code and keeps the previous hits.
			if(resCode == Activity.RESULT_CANCELED)
			{
				searchQuery = null;
				errorCode = 0;
				return;
			}
			TextSearchParceable result = dat.getExtras().getParcelable("com.quavaren.player.TextSearchResults");
			int resultIndex = result.getCurrentIndex();
			int resultCount = result.getResultCount();
			int[] pageNumbers = result.getHitField(1);
			int[] lineNumbers = result.getHitField(2);
			int[] columnIds = result.getHitField(3);
			int[] columnLengths = result.getHitField(4);
			
			searchQuery = result.getQuery();
			errorCode = result.getErrorCode();
			pageHolders = null;
			pageHolders = new SearchHit[resultCount];
			SearchHit hit;
			// Each hit array must hold at least resultCount entries.
			for(int i = 0; i < resultCount; i++)
			{
				hit = new SearchHit(this, pageNumbers[i], lineNumbers[i], columnIds[i], columnLengths[i]);
				pageHolders[i] = hit;
			}
			isAnimating = true;
			currentResultIndex = resultIndex;
			goToPage(resultIndex, true, 0);
			return;
		}
	}
	
	@Override 
	public void onConfigurationChanged(Configuration conf)
	{
		super.onConfigurationChanged(conf);
		
		// Layout is rebuilt only when no orientation is locked (-1).
		if(lockedOrientation == -1)
		{
			visiblePageStart = visiblePageEnd = 0;
			
			screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
			// For example, a width of 1080 gives a center of 540.
			centerX = (float) ((float) screenWidth / (float) 2.0);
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
				RecycleHandler.recycleAndClear(pageViews[pageFlipper.getDisplayedChild()]);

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
		int pageIndex = item.getItemId();
		if(pageIndex < 100000000)
		{
			goToPage(pageIndex, false, 181);
			returned = super.onContextItemSelected(item);
		} 
		else
			returned = onOptionsItemSelected(item);
		
		return returned;
	}
}
