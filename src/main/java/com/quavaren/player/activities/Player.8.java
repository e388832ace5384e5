package com.quavaren.player.activities;

import android.graphics.Matrix;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.quavaren.player.elements.AnimatedPage;
import com.quavaren.player.elements.AnimationElement;
import com.quavaren.player.elements.AnimationListener;
import com.quavaren.player.elements.GalleryElement;
import com.quavaren.player.elements.GalleryListener;
import com.quavaren.player.elements.GestureListener;
import com.quavaren.player.elements.GestureListener2;
import com.quavaren.player.elements.GestureListener3;
import com.quavaren.player.elements.InteractiveTouchListener;
import com.quavaren.player.elements.PhotoElement;
import com.quavaren.player.elements.PictureElement;
import com.quavaren.player.elements.SwipeElement;
import com.quavaren.player.elements.SwipeListener;
import com.quavaren.player.elements.TextElement;
import com.quavaren.player.model.Edition;
import com.quavaren.player.util.Common;
import com.quavaren.player.views.ViewAnimatorEx;

/**
 * Activity that shows edition pages in slot layouts inside a page flipper and mounts each page's
 * interactive elements on them. Most layout state is static, so the static helpers below can read
 * it without an instance.
 */
public class Player extends FragmentActivity implements View.OnTouchListener {
    private String bookTitle;
    private int currentThumb;
    /**
     * Once set, the static getters below return 0 instead of reading the animated holder.
     */
    static boolean destroyed;
    
    static ViewAnimatorEx pageFlipper;
    static Matrix screenMatrix;
    static int currentPage;
    static RelativeLayout[] pageLayouts;
    static int pageWidth;
    static int pageHeight;
    static float baseScale;
    static int[] pageOffsets;
    static int[] pageSteps;
    static RelativeLayout.LayoutParams pageLayoutParams;
    static int orientationIndex;
    public static Edition pageData; // all Edition elements in one place

    public PageListener pageListener;
    private int galleryIndex;
    private String galleryName;
    private String galleryPrefix;
    private static float minScaleY;

    int[] pageDownloadCounts;
    public boolean cancelled; // allows to cancel some operations immediately
    int[] pageHeights;
    int[] pageReadyFlags;
    int currentHeight;
    float screenHeight;
    float screenWidth;
    ImageView navImageA;
    Button actionButton;
    ImageView leftIcon;
    ImageView thumbnailButton;
    ImageView bottomIcon;
    HorizontalScrollView thumbnailScroll;
    RelativeLayout bottomBarLayout;

    AnimationHolder animationHolder; // animations holder
    OverlayStore loaderA; // swipe holder
    HotspotStore hotspotStore; // text elements holder
    ElementStore bookmarks; // gallery elements holder
    ElementHolder annotationHolder; // interactive elements are also collected here
 
    static InteractiveLayer bitmapCache; // animated elements holder
    LinkResolver downloadManager; // photo and picture elements holder

    GalleryListener galleryListener = new GalleryClickListener(this);
    
    AnimationListener animationListener = new AnimationClickListener(this);

    GestureListener2 pageGestureListener = new PageChangeListener(this);
    
    SwipeListener frameListener = new SwipeClickListener(this);
   
    GestureListener onSyncListener = new PictureClickListener(this);
   
    GestureListener3 gestureListener = new InteractiveClickListener(this);
    
    InteractiveTouchListener interactiveTouchListener = new InteractiveTouchHandler(this);

    final void mountInteractiveElements(int slotIndex, int pageNum) {// mounts interactive elements on page
        if (!cancelled && !isFinishing()) {
            Log.d("eDitionPlayer.Player", "mountInteractiveElements.start (" + slotIndex + ") page: " + pageNum);
            final int startPage = pageNum - 1;
            // The spread covers pages startPage..endPage-1, as 0-based indices. The first page and
            // the last spread show one page only. Otherwise the spread covers pageSteps pages. For
            // example, pageNum 4 with two pages per step mounts indices 3 and 4.
            final int endPage = (pageNum == 1 || isLastSpread(pageNum)) ? (pageNum) : (pageNum - 1 + pageSteps[orientationIndex]);
            int numAnimatedPages = 0;
            int numPicturesOnNavBar = 0;
            int numPictures = 0;
            int numSimpleAnimations = 0;
            int numSwipeFrames = 0;
            int numTextElements = 0;
            int numGalleryElements = 0;
            // The first pass only counts elements of each type over the spread so that each holder
            // array gets its exact size. Images are split: getPictureCount() of them become
            // PictureElements and the rest become PhotoElements.
            for (int i = startPage; i < endPage; i++) {
                if (pageData.pages[i].animatedElements != null && pageData.pages[i].animatedElements.length > 0)
                    numAnimatedPages += pageData.pages[i].animatedElements.length;
                if (pageData.pages[i].animations != null && pageData.pages[i].animations.length > 0)
                    numSimpleAnimations += pageData.pages[i].animations.length;
                if (pageData.pages[i].swipes != null && pageData.pages[i].swipes.length > 0) {
                    numSwipeFrames += pageData.pages[i].swipes.length;
                }
                if (pageData.pages[i].texts != null && pageData.pages[i].texts.length > 0) {
                    numTextElements += pageData.pages[i].texts.length;
                }
                if (pageData.pages[i].images != null && pageData.pages[i].images.length > 0) {
                	int pictures = pageData.pages[i].getPictureCount();
                	numPictures += pictures;
                	numPicturesOnNavBar += pageData.pages[i].images.length - pictures;
                }
                if (pageData.pages[i].galleries != null && pageData.pages[i].galleries.length > 0) {
                    numGalleryElements += pageData.pages[i].galleries.length;
                }
                
            }
            // With nothing interactive on the whole spread, the download count still advances by
            // pageSteps * 4 so that the slot's total comes out the same.
            if ((numAnimatedPages + numPicturesOnNavBar + numSimpleAnimations + numSwipeFrames + numTextElements + numPictures + numGalleryElements) != 0) {
                if (!cancelled) {
                    // A holder array is replaced only when its count is non-zero. A type absent
                    // from this spread keeps whatever array it already had.
                    if (numAnimatedPages > 0) {
                        bitmapCache.elements = new AnimatedPage[numAnimatedPages];
                    }
                    if (numPicturesOnNavBar > 0) {
                        this.downloadManager.photoElements = new PhotoElement[numPicturesOnNavBar];
                    }
                    if (numSimpleAnimations > 0) {
                        this.animationHolder.elements = new AnimationElement[numSimpleAnimations];
                    }
                    if (numSwipeFrames > 0) {
                        this.loaderA.elements = new SwipeElement[numSwipeFrames];
                    }
                    if (numTextElements > 0) {
                        this.hotspotStore.elements = new TextElement[numTextElements];
                    }
                    if (numPictures > 0) {
                        this.downloadManager.pictureElements = new PictureElement[numPictures];
                    }
                    if (numGalleryElements > 0)
                        this.bookmarks.elements = new GalleryElement[numGalleryElements];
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
                        if (!bitmapCache.matchesPage(Player.currentPage) 
                        		|| !this.downloadManager.matchesPage(Player.currentPage)
                                || !this.animationHolder.matchesPage(Player.currentPage) 
                                || !this.loaderA.matchesPage(Player.currentPage)
                                || !(currentPage == 1 ? true :
                                (this.hotspotStore.page == Player.currentPage - Player.currentPage % pageSteps[orientationIndex]))
                                || !(Player.currentPage == 1 ? true :
                                this.bookmarks.page == Player.currentPage - Player.currentPage % pageSteps[orientationIndex])) {
                            return;
                        }
                        // The current horizontal zoom of the screen matrix combined with the base
                        // scale. Every element is laid out with this same factor.
                        final float scaleFactor = Common.getMatrixValue(screenMatrix, Matrix.MSCALE_X) * baseScale;
                        // Cleared before mounting begins; the loaders started below read and set
                        // this flag for the slot.
                        pageReadyFlags[slotIndex] = 0; // reset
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
                            if (pageData.pages[pn].hasInteractiveElements()) {
                                for (int elementPtr = 0; elementPtr < pageData.pages[pn].elementOrder.length; elementPtr++) {
                                    if (cancelled || isFinishing())
                                    	return;
                                    // elementOrder fixes the z-order in which views are added.
                                    // Each entry gives a type and an index into that type's array
                                    // on the page. Types 1 and 6 both index images.
                                    int elementIndex = pageData.pages[pn].elementOrder[elementPtr].index;
                                    switch (pageData.pages[pn].elementOrder[elementPtr].type) {
                                        case 1: {// photo elements
                                            if (pageData.pages[pn].images[elementIndex] == null)
                                                break;
                                            // A null entry breaks out before its slot counter
                                            // moves on. Unused slots at the end of the holder
                                            // array then stay null.
                                            int left = pageData.pages[pn].images[elementIndex].left;
                                            int top = pageData.pages[pn].images[elementIndex].top;
                                            int elementHeight = pageData.pages[pn].images[elementIndex].height;
                                            int elementWidth = pageData.pages[pn].images[elementIndex].width;
                                            int numImages = pageData.pages[pn].images[elementIndex].slideshow.pictures.length;
                                            // In milliseconds, truncated: an interval of 2.5 gives
                                            // 2500. Any interval under 0.001 gives 0, which counts
                                            // as no slideshow.
                                            int secondsToShow = (int) (pageData.pages[pn].images[elementIndex].slideshow.interval * 1000.0F);
                                            int maxScale = pageData.pages[pn].images[elementIndex].slideshow.maxScale;
                                            boolean zoomEnabled = pageData.pages[pn].images[elementIndex].slideshow.zoomEnabled;
                                            this.downloadManager.photoElements[photoSlot] = new PhotoElement(this, left, top, elementWidth, elementHeight,
                                                    numImages, maxScale, secondsToShow, zoomEnabled, pageOffset, elementIndex, pn);
                                            this.annotationHolder.elements.add(this.downloadManager.photoElements[photoSlot]);
                                            this.downloadManager.photoElements[photoSlot].setTag(elementIndex);
                                            this.downloadManager.photoElements[photoSlot].setPage(pn + 1);
                                            this.downloadManager.photoElements[photoSlot].setId(pageData.pages[pn].images[elementIndex].id);
                                            // A touch listener is attached only when the photo can
                                            // zoom, advances on a timer or is marked clickable.
                                            // Otherwise it gets no gesture handling.
                                            if (zoomEnabled || secondsToShow != 0 || pageData.pages[pn].images[elementIndex].slideshow.clickable)
                                            	this.downloadManager.photoElements[photoSlot].setListener(gestureListener);
                                            // A View can have only one parent, and addView throws
                                            // if it already has one. A view reused from an earlier
                                            // mount is therefore detached first. The same step
                                            // precedes every addView below.
                                            if (this.downloadManager.photoElements[photoSlot].getParent() != null) {
                                                ((RelativeLayout) this.downloadManager.photoElements[photoSlot].getParent()).removeView(downloadManager.photoElements[photoSlot]);  
                                            }
                                            if (!cancelled && !isFinishing())
                                            	Player.pageLayouts[slotIndex].addView(downloadManager.photoElements[photoSlot]);
                                            photoSlot++;
                                            break;
                                        }
                                        case 2: {// animated elements
                                            if (pageData.pages[pn].animatedElements[elementIndex] == null)
                                                break;
                                            int left = pageData.pages[pn].animatedElements[elementIndex].left;
                                            int top = pageData.pages[pn].animatedElements[elementIndex].top;
                                            int frameWidth = pageData.pages[pn].animatedElements[elementIndex].width;
                                            int frameHeight = pageData.pages[pn].animatedElements[elementIndex].height;
                                            int numFrames = pageData.pages[pn].animatedElements[elementIndex].frameCount;
                                            int duration = pageData.pages[pn].animatedElements[elementIndex].duration;
                                            String url = pageData.pages[pn].animatedElements[elementIndex].url;
                                            // An overlay exists when either the overlay type or
                                            // the overlay source is non-empty. It is masked when
                                            // the type contains "mask".
                                            boolean hasOverlay = !pageData.pages[pn].animatedElements[elementIndex].overlayType.equals("") ||
                                            		!pageData.pages[pn].animatedElements[elementIndex].overlaySource.equals("");
                                            boolean masked = pageData.pages[pn].animatedElements[elementIndex].overlayType.contains("mask");
                                            bitmapCache.elements[animatedSlot] = new AnimatedPage(
                                            		this, left, top, frameWidth, frameHeight, scaleFactor, pn + 1, pageOffset,
                                            		elementIndex, numFrames, duration, url, hasOverlay, masked);
                                            bitmapCache.elements[animatedSlot].setScreenSize((int) screenWidth, (int) screenHeight);
                                            bitmapCache.elementIds.add(pageData.pages[pn].animatedElements[elementIndex].id);
                                            if (bitmapCache.elements[animatedSlot] != null) {
                                                bitmapCache.elements[animatedSlot].setTag(elementIndex);
                                                bitmapCache.elements[animatedSlot].setId(pageData.pages[pn].animatedElements[elementIndex].id);
                                                if (bitmapCache.elements[animatedSlot].getParent() != null) {
                                                    ((RelativeLayout) bitmapCache.elements[animatedSlot].getParent()).removeView(bitmapCache.elements[animatedSlot]);  
                                                }
                                                if (!cancelled) {
                                                    boolean surfaceOnHold = pageData.pages[pn].animatedElements[elementIndex].onHold;
                                                	Player.pageLayouts[slotIndex].addView(bitmapCache.elements[animatedSlot]);
                                                    pageData.pages[pn].animatedElements[elementIndex].surfaceAdded = true;
                                                }
                                                bitmapCache.elements[animatedSlot].applyLayout(scaleFactor, pageLayoutParams, Player.pageOffsets[pn]);
                                                // Touch is enabled only when the element is neither
                                                // on hold nor carrying an overlay type.
                                                bitmapCache.elements[animatedSlot].setInteractive(!(pageData.pages[pn].animatedElements[elementIndex].onHold || !pageData.pages[pn].animatedElements[elementIndex].overlayType.equals("")));
                                                bitmapCache.elements[animatedSlot].setTouchListener(this.interactiveTouchListener);
                                                if (bitmapCache.elements[animatedSlot].isLoadable()) {
                                                    final int oid = pageData.pages[pn].animatedElements[elementIndex].id;
                                                    // A preloaded element whose id is neither ready nor
                                                    // downloaded is laid out at once if not on hold. If
                                                    // on hold, it goes to the async loader with mode 0.
                                                    // Every other loadable element goes to the loader
                                                    // with mode 1 when not on hold and mode 0 when on
                                                    // hold.
                                                    if (pageData.pages[pn].animatedElements[elementIndex].preload
                                                            && !isPageReady(oid)
                                                            && !isPageDownloaded(oid)) {
                                                        if (!pageData.pages[pn].animatedElements[elementIndex].onHold) {
                                                            layoutSlot(slotIndex, pn, animatedSlot, pageData.pages[pn].animatedElements[elementIndex].id);
                                                        } else {
                                                            InteractiveElementLoader loader = new InteractiveElementLoader(this);
                                                            loader.execute(new Integer[]{slotIndex, pn, animatedSlot, 0, 0});
                                                        }
                                                    } else {
                                                        InteractiveElementLoader loader = new InteractiveElementLoader(this);
                                                        loader.execute(new Integer[]{slotIndex, pn, animatedSlot, !pageData.pages[pn].animatedElements[elementIndex].onHold ? 1 : 0, 0});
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
                                            if (pageData.pages[pn].animations[elementIndex] == null)
                                                break;
                                            int left = pageData.pages[pn].animations[elementIndex].left;
                                            int top = pageData.pages[pn].animations[elementIndex].top;
                                            int height = pageData.pages[pn].animations[elementIndex].height;
                                            int width = pageData.pages[pn].animations[elementIndex].width;
                                            this.animationHolder.elements[animationSlot] = new AnimationElement(this, left, top, width, height, pageOffset, elementIndex, pageData.pages[pn].animations[elementIndex].id);
                                            this.annotationHolder.elements.add(this.animationHolder.elements[animationSlot]);
                                            this.animationHolder.elements[animationSlot].applyLayout(Common.getMatrixValue(screenMatrix, Matrix.MSCALE_X) * baseScale, pageLayoutParams, Player.pageOffsets[pn]);
                                            this.animationHolder.elements[animationSlot].setContent(pageData.pages[pn].animations[elementIndex].content);
                                            this.animationHolder.elements[animationSlot].setListener(animationListener);
                                            this.animationHolder.elements[animationSlot].setTag(elementIndex);
                                            this.animationHolder.elements[animationSlot].setId(pageData.pages[pn].animations[elementIndex].id);
                                            this.animationHolder.elements[animationSlot].setPage(pn + 1);
                                            if (this.animationHolder.elements[animationSlot].getParent() != null) {
                                                ((RelativeLayout) this.animationHolder.elements[animationSlot].getParent()).removeView(animationHolder.elements[animationSlot]);
                                            }
                                            // An inactive animation is put in its initial state
                                            // before it is added. When a source exists, loading is
                                            // shown and an async loader fills slot animationSlot.
                                            if (!pageData.pages[pn].animations[elementIndex].active)
                                                 animationHolder.elements[animationSlot].initState();
                                            if (pageData.pages[pn].animations[elementIndex].source != null) {
                                                this.animationHolder.elements[animationSlot].startLoading();
                                            	AnimationLoader animationLoader = new AnimationLoader(this);
                                                animationLoader.execute(new Integer[]{slotIndex, pn, animationSlot});
                                            }
                                            if (!cancelled && !isFinishing())
                                            	Player.pageLayouts[slotIndex].addView(this.animationHolder.elements[animationSlot]);
                                            animationSlot++;
                                            break;
                                        }
                                        case 4: {// swipe elements
                                            if (pageData.pages[pn].swipes[elementIndex] == null)
                                                break;
                                            int left = pageData.pages[pn].swipes[elementIndex].left;
                                            int top = pageData.pages[pn].swipes[elementIndex].top;
                                            int height = pageData.pages[pn].swipes[elementIndex].height;
                                            int width = pageData.pages[pn].swipes[elementIndex].width;
                                            this.loaderA.elements[swipeSlot] = new SwipeElement(this, left, top, width, height, pageOffset, elementIndex, pageData.pages[pn].swipes[elementIndex].id);
                                            this.annotationHolder.elements.add(this.loaderA.elements[swipeSlot]);
                                            this.loaderA.elements[swipeSlot].applyLayout(Common.getMatrixValue(screenMatrix, Matrix.MSCALE_X) * baseScale, pageLayoutParams, Player.pageOffsets[pn]);
                                            this.loaderA.elements[swipeSlot].setContent(pageData.pages[pn].swipes[elementIndex].content);
                                            this.loaderA.elements[swipeSlot].setListener(frameListener);
                                            this.loaderA.elements[swipeSlot].setTag(elementIndex);
                                            this.loaderA.elements[swipeSlot].setId(pageData.pages[pn].swipes[elementIndex].id);
                                            this.loaderA.elements[swipeSlot].setPage(pn + 1);
                                            if (this.loaderA.elements[swipeSlot].getParent() != null) {
                                                ((RelativeLayout) this.loaderA.elements[swipeSlot].getParent()).removeView(loaderA.elements[swipeSlot]);
                                            }
                                            if (!cancelled && !isFinishing()) {
                                            	Player.pageLayouts[slotIndex].addView(loaderA.elements[swipeSlot]);
                                                // initState runs only after the swipe view has been
                                                // added. The loader always starts: mode 0 when the
                                                // swipe has a source and mode 1 when it has none.
                                                loaderA.elements[swipeSlot].initState();
                                            }
                                            if (pageData.pages[pn].swipes[elementIndex].source != null) {
                                                loaderA.elements[swipeSlot].startLoading();
                                            	SwipeLoader swipeLoader = new SwipeLoader(this);
                                                swipeLoader.execute(new Integer[]{slotIndex, pn, swipeSlot, 0});

                                            } else {
                                                loaderA.elements[swipeSlot].startLoading();
                                            	SwipeLoader swipeLoader = new SwipeLoader(this);
                                                swipeLoader.execute(new Integer[]{slotIndex, pn, swipeSlot, 1});
                                            }
                                            swipeSlot++;
                                            break;
                                        }
                                        case 5: {// text elements
                                            if (pageData.pages[pn].texts[elementIndex] == null)
                                                break;
                                            int left = pageData.pages[pn].texts[elementIndex].left;
                                            int top = pageData.pages[pn].texts[elementIndex].top;
                                            int height = pageData.pages[pn].texts[elementIndex].height;
                                            int width = pageData.pages[pn].texts[elementIndex].width;
                                            this.hotspotStore.elements[textSlot] = new TextElement(this, left, top, width, height,
                                                    pageData.pages[pn].texts[elementIndex].framed, pageOffset, elementIndex, pageData.pages[pn].texts[elementIndex].id);
                                            hotspotStore.elementIds.add(pageData.pages[pn].texts[elementIndex].id);
                                            this.annotationHolder.elements.add(hotspotStore.elements[textSlot]);
                                            this.hotspotStore.elements[textSlot].applyLayout(Common.getMatrixValue(screenMatrix, Matrix.MSCALE_X) * baseScale, pageLayoutParams, Player.pageOffsets[pn]);
                                            this.hotspotStore.elements[textSlot].setContent(pageData.pages[pn].texts[elementIndex].content);
                                            this.hotspotStore.elements[textSlot].setListener(pageGestureListener);
                                            this.hotspotStore.elements[textSlot].setTag(elementIndex);
                                            this.hotspotStore.elements[textSlot].setId(pageData.pages[pn].texts[elementIndex].id);
                                            this.hotspotStore.elements[textSlot].setPage(pn + 1);
                                            if (this.hotspotStore.elements[textSlot].getParent() != null) {
                                                ((RelativeLayout) this.hotspotStore.elements[textSlot].getParent()).removeView(hotspotStore.elements[textSlot]);
                                            }
                                            if (!cancelled && !isFinishing()) {
                                            	Player.pageLayouts[slotIndex].addView(this.hotspotStore.elements[textSlot]);
                                                if (!pageData.pages[pn].texts[elementIndex].active) {
                                                    this.hotspotStore.elements[textSlot].initState();
                                                }
                                                // Autoplay audio starts only for a text element that
                                                // was really added to the page. The element's
                                                // looping setting is passed on.
                                                if (pageData.pages[pn].texts[elementIndex].autoPlay) {
                                                    this.playMp3(pageData.pages[pn].texts[elementIndex].id, textSlot,
                                                            pageData.pages[pn].texts[elementIndex].content, true,
                                                            pageData.pages[pn].texts[elementIndex].looping);
                                                }
                                            }
                                            textSlot++;
                                            break;
                                        }
                                        case 6: {// picture elements
                                            if (pageData.pages[pn].images[elementIndex] == null)
                                                break;
                                            int left = pageData.pages[pn].images[elementIndex].left;
                                            int top = pageData.pages[pn].images[elementIndex].top;
                                            int elementHeight = pageData.pages[pn].images[elementIndex].height;
                                            int elementWidth = pageData.pages[pn].images[elementIndex].width;
                                            int numImages = pageData.pages[pn].images[elementIndex].slideshow.pictures.length;
                                            int secondsToShow = (int) (pageData.pages[pn].images[elementIndex].slideshow.interval * 1000.0F);
                                            int maxScale = pageData.pages[pn].images[elementIndex].slideshow.maxScale;
                                            boolean zoomEnabled = pageData.pages[pn].images[elementIndex].slideshow.zoomEnabled;
                                            this.downloadManager.pictureElements[pictureSlot] = new PictureElement(this, left, top, elementWidth, elementHeight,
                                                    numImages, maxScale, secondsToShow, zoomEnabled, pageOffset, elementIndex, pn);
                                            this.annotationHolder.elements.add(this.downloadManager.pictureElements[pictureSlot]);
                                            this.downloadManager.pictureElements[pictureSlot].setTag(elementIndex);
                                            this.downloadManager.pictureElements[pictureSlot].setPage(pn + 1);
                                            this.downloadManager.pictureElements[pictureSlot].setId(pageData.pages[pn].images[elementIndex].id);
                                            if (this.downloadManager.pictureElements[pictureSlot].getParent() != null) {
                                                ((RelativeLayout) this.downloadManager.pictureElements[pictureSlot].getParent()).removeView(downloadManager.pictureElements[pictureSlot]);
                                            }
                                            // Unlike photos, a picture gets a gesture listener
                                            // only when zoom is enabled.
                                            if (zoomEnabled)
                                            	this.downloadManager.pictureElements[pictureSlot].setListener(onSyncListener);
                                            if (!cancelled && !isFinishing()) {
                                            	Player.pageLayouts[slotIndex].addView(downloadManager.pictureElements[pictureSlot]);
                                            }
                                            pictureSlot++;
                                            break;
                                        }
                                        case 7: {// gallery elements
                                            if (pageData.pages[pn].galleries[elementIndex] == null)
                                                break;
                                            int left = pageData.pages[pn].galleries[elementIndex].left;
                                            int top = pageData.pages[pn].galleries[elementIndex].top;
                                            int width = pageData.pages[pn].galleries[elementIndex].width;
                                            int height = pageData.pages[pn].galleries[elementIndex].height;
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
                                            this.bookmarks.elements[gallerySlot] = new GalleryElement(this, left, top,
                                                    width, height, pn + 1, pageOffset, elementIndex,
                                                    pageData.pages[pn].galleries[elementIndex].title, pageData.pages[pn].galleries[elementIndex].fullscreen, this.galleryIndex, heightRatio);
                                            this.annotationHolder.elements.add(this.bookmarks.elements[gallerySlot]);
                                            // Index 0 of the matrix values is MSCALE_X, so this is
                                            // the same factor as scaleFactor. The scale is applied
                                            // before the layout that uses it.
                                            this.bookmarks.elements[gallerySlot].applyScale(Common.getMatrixValue(screenMatrix, 0) * baseScale, Player.pageOffsets[pn]);
                                            this.bookmarks.elements[gallerySlot].applyLayout(Common.getMatrixValue(screenMatrix, 0) * baseScale, pageLayoutParams, Player.pageOffsets[pn]);
                                            this.bookmarks.elements[gallerySlot].setTag(elementIndex);
                                            this.bookmarks.elements[gallerySlot].setId(pageData.pages[pn].galleries[elementIndex].id);
                                            this.bookmarks.elements[gallerySlot].setPage(pn + 1);
                                            if (this.bookmarks.elements[gallerySlot].getParent() != null) {
                                                ((RelativeLayout) this.bookmarks.elements[gallerySlot].getParent()).removeView(bookmarks.elements[gallerySlot]);
                                            }
                                            if (!cancelled && !isFinishing()) {
                                            	Player.pageLayouts[slotIndex].addView(bookmarks.elements[gallerySlot]);
                                            }
                                            this.bookmarks.elements[gallerySlot].setItems(pageData.pages[pn].galleries[elementIndex].items);
                                            this.bookmarks.elements[gallerySlot].setGalleryNames(galleryName, galleryPrefix);
                                            bookmarks.elementIds.add(pageData.pages[pn].galleries[elementIndex].id);
                                            this.bookmarks.elements[gallerySlot].setListener(galleryListener);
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
                                            final PhotoGalleriesActivator activator = new PhotoGalleriesActivator(this, slotIndex, pn + 1);
                                            final Thread t = new Thread(activator, "***activatePhotoGalleries");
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
                                        final int pageIndex = pn;
                                        if (!pageData.pages[pageIndex].isSwipeGalleriesActivated()) {
                                            final SwipeGalleriesActivator swipeActivator = new SwipeGalleriesActivator(this, slotIndex, pn + 1);
                                            String threadNumber = "***activateSwipeGalleries#" + (pn + 1);
                                            final Thread swipeThread = new Thread(swipeActivator, threadNumber);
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
                                    final PictureLoadCounter pictureLabelActivator = new PictureLoadCounter(this, pictureCounter, slotIndex);
                                    final String name = "***picturesLoadCounter#" + pageNum;
                                    final Thread t = new Thread(pictureLabelActivator, name);
                                    t.setPriority(Thread.MIN_PRIORITY);
                                    t.start();
                                } else {
                                    this.pageDownloadCounts[slotIndex]++;
                                }
                                continue;
                            }
                            // no interactive elements on this page: advance the counters for the whole spread
                            this.pageDownloadCounts[slotIndex] += Player.pageSteps[Player.orientationIndex] * 4;
                        }// main elements loop ends here
                        // Runs only after all pages of the spread were mounted without
                        // cancellation.
                        setPanelVisibility(slotIndex, 1, true);
                        Log.d("eDitionPlayer.Player", "mountInteractiveElements.end (" + slotIndex + ") page: " + pageNum);
                    }// cancelled check
                }//cancelled check
            } else {
                this.pageDownloadCounts[slotIndex] += Player.pageSteps[Player.orientationIndex] * 4;
            }
        }
    }

    /**
     * pageIndex is a slot in the animated holder array, not a page number. Returns 0 after
     * destroy.
     */
    public static int getPageState2(final int pageIndex) {
        return !destroyed ? Player.bitmapCache.elements[pageIndex].getPageState() : 0;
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
     * or on page 1, np must equal currentPage. Otherwise np must lie in [currentPage, currentPage
     * + pageSteps), so currentPage 4 with two pages per step accepts 4 and 5.
     */
    static boolean isPageVisible(int newsc, int np) {// check if page visible
        if ((pageSteps[orientationIndex] == 1) || (np == 1)) {
            return (newsc == pageFlipper.getDisplayedChild() && (currentPage == np));
        } else {
            return (newsc == pageFlipper.getDisplayedChild() && (np >= currentPage && np < (currentPage + pageSteps[orientationIndex])));
        }
    }
    
    /**
     * index is a slot in the animated holder array. Returns 0 after destroy.
     */
    public static int getFontSize(final int index) {
        return !destroyed ? Player.bitmapCache.elements[index].getFontSize() : 0;
    }
    
    /**
     * Gives slot, title and page separated by spaces: slot 2 and page 7 give "2 " + bookTitle + "
     * 7".
     */
    final String buildLogTag(int slot, int pageNumber) {
        return new StringBuilder(String.valueOf(slot)).append(" ").append(this.bookTitle).append(" ").append(pageNumber).toString();
    }

}
