package com.quavaren.player.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.BaseInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavaren.player.animation.PageLoader;
import com.quavaren.player.download.StatisticsReporter;
import com.quavaren.player.elements.AnimatedPage;
import com.quavaren.player.elements.GestureListener2;
import com.quavaren.player.elements.PagePosition;
import com.quavaren.player.elements.SwipeListener;
import com.quavaren.player.model.Edition;
import com.quavaren.player.model.PageIndex;
import com.quavaren.player.parcels.PhotoGalleryParceable;
import com.quavaren.player.util.Common;
import com.quavaren.player.views.ViewAnimatorEx;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Player extends FragmentActivity implements View.OnTouchListener {

	static int currentPage;
	int pageCount;
	PageIndex pageIndex;

	static ViewAnimatorEx pageFlipper;
	static float baseScale;
	static int[] pageOffsets;
	static Matrix screenMatrix;
	static public Edition currentEdition;
	long lastFlipTime;
	
	static boolean destroyed = false;
	int targetPage;
	public boolean cancelled;
	
	static int catalogueId;
	
	
	static public boolean autoHideBars = false;
	private static Handler uiHandler;
	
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
	 * @return true if the page is part of the edition and has been requested
	 */
	public static boolean isPageReady(int editionNo, int pageNo)
	{
		// editionNo is 1-based: edition 1 is sections[0]. indexOfPage gives -1 when the page is
		// not in the section.
		int intern = editionNo - 1;
		int pageIndex = currentEdition.sections[intern].indexOfPage(pageNo);
		if (pageIndex != -1)
		{
			return currentEdition.sections[intern].pages[pageIndex].requested; 
		}
		else
			return false;
	}
	
	/**
	 * Marks a page as requested and loads its image if the page is on display.
	 * @param editionNo
	 * @param pageNo
	 * @param imageName
	 * @return true if the page was found among the displayed elements
	 */
	static public boolean loadPageAsync(int editionNo, int pageNo, final String imageName)
	{
		int intern = editionNo - 1;
		int pageIndex = currentEdition.sections[intern].indexOfPage(pageNo);
		
		if (pageIndex != -1)
		{
			// The page is marked requested even when it is not on display, so isPageReady reports
			// it as ready later.
			currentEdition.sections[intern].pages[pageIndex].requested = true;				
			
			// see if the requested page exists in the current display cache
			final int id = bitmapCache.findPageElement(pageNo);
								
			if (id != -1)
			{				
				// The displayed child is taken now, so a posted load uses the child shown at call
				// time, not at run time.
				final int viewChild = pageFlipper.getDisplayedChild();
				
				if (isMainThread()) 
				{
					loadPageImage(id, viewChild, imageName);
				} 
				else 
				{	
					uiHandler.post(new PageLoadRunnable(id, viewChild, imageName));
				}
				
				// True means the load was started or posted, not that the image is loaded.
				return true;
			}
		}
		
		// the page is not part of the edition or not on display
		return false;
	}
	
    static InteractiveLayer bitmapCache;
	Button actionButton;
	TextView pageLabel;
	RelativeLayout bottomBar;
	ProgressDialog progressDialog;
	ProgressBar loadingBar;
	ImageView navImageA;
	ImageView bottomIcon;
	
	/**
	 * Builds and starts the animator set for one step of an element animation.
	 */
	static public void playAnimation(PageLoader p, int swapIndex, final int flipMode, int targetAngle, int dir)
	{
		if (!autoHideBars && !destroyed)
		{		
	        AnimatedPage animPage = bitmapCache.elements[p.elementIndex];

			float f = Common.getMatrixValue(screenMatrix, Matrix.MSCALE_X) * baseScale;
			// scale of the current zoom relative to the page's base size
			f /= pageOffsets[flipMode - 1];		
				
			AnimatorSet animationSet = new AnimatorSet();
	        animationSet.setStartDelay(p.startDelay);
	        
	        List<Animator> newList = new ArrayList<Animator>();

	        BaseInterpolator interpolator;
	        
	        switch (p.interpolatorType)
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
	        if (destroyed || autoHideBars)
	        	return;
	        
	        // flipMode also serves as the edition number for this reload.
	        if (p.reloadsPage)
	        	loadPageAsync(flipMode, p.pageNumber, "top");
	        	
	        if (p.trigger != null)
	        {
	        	bitmapCache.elements[p.elementIndex].setTrigger(p.trigger);
	        }
	        
	        if (destroyed || autoHideBars)
	        	return;
	        
	        // Move animation
        	if (p.startX != p.endX || p.startY != p.endY)
        	{
        		float startX = (p.startX - p.startOffsetX - bitmapCache.elements[p.elementIndex].getOffsetX()) * f;
        		float endX =  (p.endX - p.endOffsetX  - bitmapCache.elements[p.elementIndex].getOffsetX()) * f;	
        		float startY = (p.startY - p.startOffsetY - bitmapCache.elements[p.elementIndex].getOffsetY()) * f;
        		float endY =  (p.endY - p.endOffsetY  - bitmapCache.elements[p.elementIndex].getOffsetY()) * f;
        				
            	AnimatorSet posAnimator = new AnimatorSet();
            	posAnimator.setDuration(p.duration);
        		Animator a3 = ObjectAnimator.ofFloat(animPage, "translationX", new float[] {  startX,  endX  });
        		a3.setDuration(p.duration);
        		a3.setInterpolator(interpolator);
        		
        		Animator a4 = ObjectAnimator.ofFloat(animPage, "translationY", new float[] {  startY, endY  });
        		a4.setDuration(p.duration);
        		a4.setInterpolator(interpolator);
        		
        		posAnimator.playTogether(a3, a4);
        		posAnimator.setInterpolator(interpolator);
        		newList.add(posAnimator);
        	}
	        
        	// Scale animation
        	if (p.startScale != p.endScale)
        	{
        		AnimatorSet scaleAnimator = new AnimatorSet();
        		scaleAnimator.setDuration(p.duration);
        		
        		// Scale is in percent: 150 becomes 1.5.
        		Animator a5 = ObjectAnimator.ofFloat(animPage, "scaleX", new float[] { ((float) p.startScale) / 100,  ((float) p.endScale) / 100 });	            			
        		a5.setDuration(p.duration);
        		a5.setInterpolator(interpolator);
        		
        		Animator a6 = ObjectAnimator.ofFloat(animPage, "scaleY", new float[] { ((float) p.startScale) / 100,  ((float) p.endScale) / 100 });	            			
        		a6.setDuration(p.duration);
        		a6.setInterpolator(interpolator);
        		
        		scaleAnimator.playTogether(a5, a6);
        		scaleAnimator.setInterpolator(interpolator);
        		newList.add(scaleAnimator);
        	}

        	// Fade animation            			
	        if (p.startAlpha != p.endAlpha)
	        {
	        	AnimatorSet alphaAnimator = new AnimatorSet();
	    		alphaAnimator.setDuration(p.duration);
	
	    		Animator a7;
	    		// Integer.MAX_VALUE as startAlpha means the step has no start alpha; the one-value
	    		// animator then starts from the view's current alpha. Alpha is in percent, so
	    		// endAlpha 40 becomes 0.4.
	    		if (p.startAlpha == 2147483647)
	    			a7 = ObjectAnimator.ofFloat(animPage, "alpha", new float[] {  ((float) p.endAlpha) / 100 });
	    		else
	    			a7 = ObjectAnimator.ofFloat(animPage, "alpha", new float[] {  ((float) p.startAlpha) / 100,  ((float) p.endAlpha) / 100 });	    			
	    		a7.setDuration(p.duration);
	    		a7.setInterpolator(interpolator);
	
	    		alphaAnimator.play(a7);
	    		alphaAnimator.setInterpolator(interpolator);
	    		newList.add(alphaAnimator);
	        }
        	
        	// Rotation animation
        	if (p.startRotation != p.endRotation)
        	{
        		AnimatorSet rotateAnimator = new AnimatorSet();
        		rotateAnimator.setDuration(p.duration);
        		
        		Animator a8 = ObjectAnimator.ofFloat(animPage, "rotation", new float[] {  p.startRotation, p.endRotation });	            			
        		a8.setDuration(p.duration);
        		a8.setInterpolator(interpolator);
        		
        		rotateAnimator.play(a8);
        		rotateAnimator.setInterpolator(interpolator);
        		newList.add(rotateAnimator);
        	}
        	
            if (p.frameCount > 0)
            {
            	// frameIndex -1 plays all frameCount frames; otherwise only a range is played.
            	if (p.frameIndex == -1) {
            		bitmapCache.elements[p.elementIndex].playFrames(p.frameCount);
            	}
            	else
            		bitmapCache.elements[p.elementIndex].playFrameRange(p.frameIndex, p.frameCount, p.frameOption);
            }
            
            if (p.pans) 
            {
            	AnimatorSet panAnimator = new AnimatorSet();
        		panAnimator.setDuration(p.duration);
        		
        		Animator a9 = ObjectAnimator.ofFloat(bitmapCache.elements[p.elementIndex].getContentView(), "X", new float[] {  p.panStartX*f, p.panEndX*f });	            			
        		a9.setDuration(p.duration);
        		a9.setInterpolator(interpolator);
        		
        		Animator a10 = ObjectAnimator.ofFloat(bitmapCache.elements[p.elementIndex].getContentView(), "Y", new float[] {  p.panStartY*f, p.panEndY*f });	            			
        		a10.setDuration(p.duration);
        		a10.setInterpolator(interpolator);
        		
        		// The frame view moves by the negated pan, opposite to the content view by the
        		// same amount.
        		Animator a11 = ObjectAnimator.ofFloat(bitmapCache.elements[p.elementIndex].getFrameView(), "X", new float[] { -p.panStartX*f, -p.panEndX*f });	            			
        		a11.setDuration(p.duration);
        		a11.setInterpolator(interpolator);
        		
        		Animator a12 = ObjectAnimator.ofFloat(bitmapCache.elements[p.elementIndex].getFrameView(), "Y", new float[] { -p.panStartY*f, -p.panEndY*f });	            			
        		a12.setDuration(p.duration);
        		a12.setInterpolator(interpolator);
        		
        		panAnimator.playTogether(a9, a10, a11, a12);
        		newList.add(panAnimator);
            }

        	// nothing else animates: hold the rotation for the step's duration
            if (newList.isEmpty() && p.holdsRotation && p.duration > 0)
            {
            	float toRotation = dir == -1 ? bitmapCache.elements[p.elementIndex].getStartPosition(swapIndex).rotation : targetAngle;
	        
            	Animator rotateAnimation = ObjectAnimator.ofFloat(animPage, "rotation", new float[] {  toRotation, toRotation });
            	rotateAnimation.setDuration(p.duration);	
	            newList.add(rotateAnimation);
            } 
            else if (p.holdsRotation)
            {
            	animationSet.setStartDelay(animationSet.getStartDelay() + p.duration);
            }
            
            if (destroyed || autoHideBars)
	        	return;
            
            // dir -1 sets up numbered steps (swapIndex starts at 1); dir 1 and other values store
            // a single forward or backward animation.
            if (dir == -1)
            {
            	bitmapCache.elements[p.elementIndex].prepareStep(swapIndex, p.label != null ? p.label.toString() : null);
            	
            	// An empty set still gets a zero rotation animator, so the stored set always has
            	// something to play.
            	if (!newList.isEmpty()) 
        		{
            		animationSet.playTogether(newList);	
            		animationSet.setDuration(p.duration);
            		bitmapCache.elements[p.elementIndex].markAnimated();
	        	} 
	        	else 
	        	{      
		        	Animator a9 = ObjectAnimator.ofFloat(animPage, "rotation", new float[] {  0, 0 });
		        	animationSet.play(a9);
	        	}	 
            	
            	bitmapCache.elements[p.elementIndex].setStepAnimation(animationSet, p.stepCount);

	        	if (!autoHideBars && !destroyed && bitmapCache.elements[p.elementIndex] != null)	  
	        	{
	        		// Only the first step sets the element's initial state.
	        		if (swapIndex == 1)
	        		{	        			        		
	        			bitmapCache.elements[p.elementIndex].setInitialState(p.startX, p.endX, p.startY, p.endY, p.startScale, p.startAlpha, p.startRotation, p.motionX, p.motionY, p.startDelay, f);
	        		}
	        	}
            }
            else
            {            
	        	if (!newList.isEmpty()) 
        		{
	        		animationSet.playTogether(newList);	
        			animationSet.setDuration(p.duration);
	        	} 		        	
        		else
	        	{	        
		        	Animator a9 = ObjectAnimator.ofFloat(animPage, "rotation", new float[] {  0, 0 });
		        	animationSet.play(a9);
	        	}	 
        		
	        	if (dir == 1)
	        		bitmapCache.elements[p.elementIndex].setForwardAnimation(animationSet);	        		        		
	        	else 
	        		bitmapCache.elements[p.elementIndex].setBackwardAnimation(animationSet);	        		
	 
            }
		}		
	}
	
	/**
	 * The list must not be empty. All steps are applied to the element of the first step, and each
	 * step is copied so the archive entries stay unchanged.
	 */
	public static void runAnimationSequence(List<PageLoader> animationArchive, final int flipMode, final String epubUrlPrefix)
	{		
		int size = animationArchive.size();
		
		int pageId = animationArchive.get(0).elementIndex;
		
		if (autoHideBars || !bitmapCache.hasElement(pageId))
			return;
		
		int escapeDialog = -1;

		// first step that plays frames without a frame index
		for (int i=0; i < size; i++)
		{
			if (animationArchive.get(i).frameCount > 0 && animationArchive.get(i).frameIndex == -1)
			{
				escapeDialog = animationArchive.get(i).frameCount;
				break;
			}
		}		
		
		// Steps are cleared first, so the start and end states below are numbered from 1 again.
		bitmapCache.elements[pageId].clearSteps();			
		
		bitmapCache.elements[pageId].setBasePath(epubUrlPrefix);
		
		PageLoader c = null;
		
		for (int i=0; i < size; i++)
		{					
			c = animationArchive.get(i).copy();
						
			PagePosition np = bitmapCache.elements[pageId].getEndPosition(i);

            initStartPage(c, np.x);
            initEndPage(c, np.y);
			initPagePosition(c, np.alpha); 
			initSecondaryPosition(c, np.zoom);
			initTertiaryPosition(c, np.rotation);
			initPageSize(c, np.motionX, np.motionY);

			initStartOffset(c, np.x);
			initEndOffset(c, np.y);
			initPageIndex(c, np.alpha);
			initSpreadIndex(c, np.zoom);
			initSpreadPosition(c, np.rotation);
			applyZoomBounds(c, np.motionX, np.motionY);
			
			resetPageOffsets(c);
			
			if (autoHideBars || destroyed)
				return;
			
	        // For every step but the last, motion is kept only where the step really changes. A
	        // fixed position keeps it unless scale, rotation and position all match the previous
	        // end. A moving position keeps it only when scale or rotation differ by more than 10.
	        if (i != c.stepCount - 1)
	        {
	        	// keep the motion only where the step really moves, scales or rotates
	        	boolean isSkewed = 
	        		c.startX == c.endX && c.startY == c.endY ? 
	        		(c.startScale == c.endScale && c.startRotation == c.endRotation && 
	        				c.startX == np.x && c.startY == np.y ? false : true) : 
	        					(Math.abs(c.startScale - c.endScale) > 10 || Math.abs(c.startRotation - c.endRotation) > 10 ? true : false) ;

	    		c.motionX = isSkewed ? c.motionX : 0;
	    		c.motionY = isSkewed ? c.motionY : 0;	     	
	        }
        	// Offsets only matter on an axis where the step moves; they are zeroed elsewhere so
        	// the stored states below are not shifted.
        	c.startOffsetX = c.startX != c.endX ? c.startOffsetX : 0;
    		c.endOffsetX = c.startX != c.endX ? c.endOffsetX : 0;
    		c.startOffsetY = c.startY != c.endY ? c.startOffsetY : 0;
    		c.endOffsetY = c.startY != c.endY ? c.endOffsetY : 0;	    		
	        	        
	        bitmapCache.elements[pageId].addStartState(c.startX-c.startOffsetX, c.startY-c.startOffsetY, c.startAlpha, c.startScale, c.startRotation, c.panStartX, c.panStartY, (c.motionFlags != 0), c.motionX, c.motionY);
			bitmapCache.elements[pageId].addEndState(c.endX-c.endOffsetX, c.endY-c.endOffsetY, c.endAlpha, c.endScale, c.endRotation, c.panEndX, c.panEndY, (c.motionFlags != 0), c.motionX, c.motionY);
	        
			if (!c.skipped)
			{
	        	playAnimation(c, i+1, flipMode, 0, -1);
			}
        	else	
	        	bitmapCache.elements[pageId].skipStep(i+1);
		}		
		
		if (bitmapCache.elements[pageId].getId() == 89012 || bitmapCache.elements[pageId].getId() == 87387
			|| bitmapCache.elements[pageId].getId() == 87387)
		{
			int rId = bitmapCache.elements[pageId].getId();
			for (int i=0; i < size+1; i++)
			{					
				PagePosition np = bitmapCache.elements[pageId].getStartPosition(i);
				Log.d("ANIM", rId+"."+pageId+" START#"+i+" "+rId+" x="+np.x+" y="+np.y
						+" a="+np.alpha+" z="+np.zoom+" r="+np.rotation+" mx="+np.motionX+" my="+np.motionY
						+" px="+np.pivotX+" py="+np.pivotY);
				np = bitmapCache.elements[pageId].getEndPosition(i);
				Log.i("ANIM", rId+"."+pageId+" **END#"+i+" "+rId+" x="+np.x+" y="+np.y
						+" a="+np.alpha+" z="+np.zoom+" r="+np.rotation+" mx="+np.motionX+" my="+np.motionY
						+" px="+np.pivotX+" py="+np.pivotY);
			}
			Log.d("ANIM", rId+" ******************************");
		}
		
		if (bitmapCache.elements[pageId].getLoopStart() != -1)
		{
			
			int where = bitmapCache.elements[pageId].findLoopStep(escapeDialog);
		
			// findLoopStep returns Integer.MAX_VALUE when no loop step exists. The loop takes the
			// steps after it, the step itself and a copy of the last step.
			if (where != Integer.MAX_VALUE)
			{							
				List<PageLoader> newList = new ArrayList<PageLoader>();
				
				for (int i=where+1; i < size; i++)
					newList.add(animationArchive.get(i));
				
				PageLoader zeroLoop = c.copy();
				PageLoader escapeLoop = animationArchive.get(where).copy();
				
				Thread t = new Thread(new LoopAnimationRunnable(escapeLoop,
						zeroLoop,
						pageId,
						where, 
						flipMode,
						newList), "***createLoopAnim#"+c.elementIndex);
				
				t.setPriority(Thread.MIN_PRIORITY);
				t.start();
			}		
		}		
	}
	
	/**
	 * Sleeps in 50 ms slices so a stop is noticed within one slice. The time rounds up past
	 * millis: 120 and 100 both sleep 150 ms.
	 */
	public static void sleepUnlessStopped(long millis) {
		long time = 0;
		while (!destroyed && !autoHideBars && time < millis + 1) {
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

	ImageView leftImage;
	ImageView centerImage;
	ImageView[] pageViews;
	
	ImageView leftIcon;
	int pageCount2;
	int pendingPage2;
	
	GestureListener2 gestureListener = new PageChangeListener(this);
	public BookmarkStore pageChangeListener;
	private float gestureStartX;
	SwipeListener frameListener = new SwipeClickListener(this);
	StatisticsReporter galleryState;
	HotspotStore hotspotStore;
	AudioPlayer audioPlayer;
	private Animation fadeOutAnimation;
	private Animation fadeInAnimation;
	
	private MediaPlayer.OnPreparedListener mediaPreparedListener = new MediaPreparedHandler(this);
	private MediaPlayer.OnCompletionListener completionListener = new CompletionHandler(this);
	private MediaPlayer.OnErrorListener errorListener = new ErrorHandler(this);
	
	private void goToPage(final int page, boolean instant, final int flipMode) 
	{	
		
		pendingPage2 = -1;
		
		// only flip if we're not on the same page or are enforcing a flip
		
		if (instant || currentPage != clampPage(page))
		{	
			loadingBar.setVisibility(View.VISIBLE);
						
			loadPageSpread(currentPage, pageFlipper.getDisplayedChild());
						
			final int ftPage = currentPage;
			
			int ltPage = clampPage(page);
									
			// cancelled and targetPage are set before any neighbour flip is delegated, so those
			// paths see them too.
			cancelled = true;
			
			targetPage = ltPage;
			
			int direction = ltPage - ftPage;
			
			// A one-page step forward is a down move when the target is a sub page. A step back is
			// an up move when the current page is a sub page.
			if (direction == 1)
			{
				if (pageIndex.subPageIndex(ltPage) == -1)
					
					goToNextPage(flipMode, instant);
				else
					
					goToDownPage(flipMode, instant);
				
				return;
					
			}
			else if (direction == -1)
			{
				if (pageIndex.subPageIndex(ftPage) == -1)

					goToPrevPage(flipMode, instant);
				else
					
					goToUpPage(flipMode, instant);
				
				return;
				
			}
			
			// Must run before currentPage changes, so the page being left is remembered.
			pageChangeListener.rememberPage(pageFlipper.getDisplayedChild(), currentPage);
			
			currentPage = ltPage;
			
			// Only the sign of direction is kept. It is 1 when an instant flip stays on the same
			// page.
			direction = ltPage < ftPage ? -1 : 1;
				
			final int viewChild = pageIndex.childIndex(ltPage);			
			
			for (int i=0; i < pageCount; i++)
			{
				if (i != pageFlipper.getDisplayedChild())
					Common.recycleAndClear(pageViews[i]);

				// flip mode 182 leaves the page views as they are
				if (flipMode != 182)
					resetPageViews(i);
			}
			
			if (pageIndex.subPageIndex(ltPage) != -1)	
			{				
				animatePageTransition(ltPage, viewChild, direction < 0 ? 1.0F : -1.0F);
			}
			else 
			{
				if (direction > 0)
				{	
					pageFlipper.setInAnimation(fadeOutAnimation);
				} 
				else 
				{	
					pageFlipper.setInAnimation(fadeInAnimation);
				}
			}
		
			pageIndex.subPageIndex(ltPage);
			
			new PageDecodeTask(this, (byte) 0).execute(viewChild, ltPage, 1, 0, 0, ltPage, direction);
			
			// The in-animation is chosen above, so it applies to this switch.
			pageFlipper.setDisplayedChild(viewChild);
    
			lastFlipTime = SystemClock.uptimeMillis();

			
 			Thread t = new Thread(new PageGotoRunnable(this, viewChild, ltPage, direction), "***goToPage");
 			
 			t.setPriority(Thread.MIN_PRIORITY);
 			t.start();
 			
 			
 			fitPageToScreen(ltPage);
 			
			applyImageMatrix(pageFlipper.getDisplayedChild());

			pageLabel.setText(buildLogTag(ltPage, pageCount2));
			
			// The unclamped page is passed on.
			notifyPageScroll(page, flipMode);

		}
	}
	
	/**
	 * Stores the size and speed of the last download for the current catalogue.
	 */
	static void storeDownloadStats(Player player, float sizeMb, float speedMbps)
	{
		// Values are keyed by catalogueId, for example "12.35 MB @ 3.10 Mbps". The decimal
		// separator follows the default locale.
		SharedPreferences preferences = player.getSharedPreferences("Download", 0);
		String key = Integer.toString(catalogueId);
		preferences.edit()
				.putString(key, String.format("%.2f", Float.valueOf(sizeMb)) + " MB @ "
						+ String.format("%.2f", Float.valueOf(speedMbps)) + " Mbps")
				.commit();
	}
	
	static void reportStatistics(Player player, int value)
	{
		player.galleryState.report(value);
	}
	
	/**
	 * Opens the full screen photo gallery of an item on the given edition.
	 */
	static void openPhotoGallery(Player player, int itemIndex, int editionNo)
	{
		player.prepareForOverlay();
		
		PhotoGalleryParceable parceable = new PhotoGalleryParceable();
		
		int intern = editionNo - 1;
		
		// The four arrays are index-aligned, one entry per photo.
		String[] imageUrls = new String[currentEdition.sections[intern].items[itemIndex].gallery.photos.length];
		String[] captions = new String[currentEdition.sections[intern].items[itemIndex].gallery.photos.length];
		String[] titles = new String[currentEdition.sections[intern].items[itemIndex].gallery.photos.length];
		int[] ids = new int[currentEdition.sections[intern].items[itemIndex].gallery.photos.length];
		
		int length = imageUrls.length;
		for (int i = 0; i < length; i++)
		{
			imageUrls[i] = currentEdition.sections[intern].items[itemIndex].gallery.photos[i].imageUrl;
			captions[i] = currentEdition.sections[intern].items[itemIndex].gallery.photos[i].caption;
			titles[i] = currentEdition.sections[intern].items[itemIndex].gallery.photos[i].title;
			ids[i] = currentEdition.sections[intern].items[itemIndex].gallery.photos[i].id;
		}
		
		parceable.setData(ids, imageUrls, captions, titles, player.pageCount2, currentEdition.sections[intern].items[itemIndex].id);
		
		int galleryId = currentEdition.sections[intern].items[itemIndex].id;
		player.galleryState.reportGallery(galleryId);
		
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
	private boolean playMp3(int trackId, int hotspot, String path, boolean start, boolean loop)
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
				hotspotStore.hotspots[playingHotspot].setPlaying(false);
			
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
				hotspotStore.hotspots[hotspot].setPlaying(true);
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
	
}
