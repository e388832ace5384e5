package com.quavaren.player.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.quavaren.player.anim.ElementAnimation;
import com.quavaren.player.anim.ElementAnimator;
import com.quavaren.player.model.Book;
import com.quavaren.player.model.ElementStateSet;
import com.quavaren.player.model.PageTree;
import com.quavaren.player.model.ViewerState;
import com.quavaren.player.stats.StatsTracker;
import com.quavaren.player.util.Utils;
import com.quavaren.player.views.ViewAnimatorEx;
import com.quavaren.player.widgets.ElementListener;
import com.quavaren.player.widgets.GalleryView;
import info.slovenia.catalogues.R;
import java.util.Arrays;
import java.util.List;

public class Player extends FragmentActivity implements View.OnTouchListener
{
	public static Book book;
	public static boolean started;
	public static boolean paused;
	private static float initialScale;
	static ViewAnimatorEx pageAnimator;
	static RelativeLayout[] pageLayouts;
	static Matrix screenMatrix;
	static int[] pageOffsets;
	static int currentPage;
	static int viewMode;
	static float scaleFactor;
	static ElementLayer elementLayer;
	static RelativeLayout.LayoutParams elementLayoutParams;
	static int[] pageSteps;
	static int pageStepIndex;
	LinearLayout thumbnailStrip;
	HorizontalScrollView thumbnailScroller;
	ImageView[] pageImages;
	Matrix baseMatrix;
	Matrix fitMatrix;
	public boolean pageChanging;
	public boolean uiLocked;
	ViewerState viewerState;
	ImageView overlayImage;
	List pendingAnimatedIds;
	public PageHandler pageHandler;
	public PageStateListener pageStateListener;
	int touchMode;
	private float lastTouchX;
	VideoLayer videoLayer;
	TextBoxLayer textBoxLayer;
	int totalPages;
	int[] pageWidths;
	int[] pageHeights;
	int pendingNavigation;
	long pageChangeTime;
	boolean hideBottomBar;
	boolean hideTopBar;
	PageTree pageTree;
	ElementStates elementStates;
	ProgressBar loadingBar;
	private Animation slideInAnimation;
	private Animation popupShowAnimation;
	private Animation popupHideAnimation;
	private Interpolator barInterpolator;
	Interpolator slideInterpolator;
	StatsTracker statsTracker;
	float viewHeight;
	float viewWidth;
	float viewCenterX;
	float viewCenterY;
	int targetPage;
	int exitCode;
	private int linkedEditionId;
	private int linkedEditionPage;
	TextView pageLabel;
	private List hiddenElementIds;
	ImageView leftArrow;
	ImageView rightArrow;
	RelativeLayout topBar;
	RelativeLayout bottomBar;
	ProgressDialog progressDialog;
	ImageView sideHandle;
	final Runnable hideBarsRunnable = new HideBarsRunnable(this);
	ElementListener elementListener = new PlayerElementListener(this);

	/** Slides the top and bottom bars in or out; when hiding, the side handle slides in. */
	private void showBars(boolean show)
	{
		// Nothing happens while uiLocked is set.
		if (!uiLocked)
		{
			if (show)
			{
				if (!areBarsVisible())
				{
					Animation topAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);
					topAnimation.setInterpolator(barInterpolator);
					topAnimation.setDuration(300L);
					Animation bottomAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
					bottomAnimation.setDuration(300L);
					bottomAnimation.setInterpolator(barInterpolator);
					if (!hideTopBar)
					{
						topBar.startAnimation(topAnimation);
						topBar.setVisibility(View.VISIBLE);
					}
					// The bottom bar is only shown for more than one page, and is hidden under the
					// same condition.
					if (!hideBottomBar && totalPages > 1)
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
				if (areBarsVisible())
				{
					Animation topAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_top);
					topAnimation.setInterpolator(barInterpolator);
					topAnimation.setDuration(300L);
					Animation bottomAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
					bottomAnimation.setInterpolator(barInterpolator);
					bottomAnimation.setDuration(300L);
					if (!hideTopBar)
					{
						topBar.startAnimation(topAnimation);
						topBar.setVisibility(View.GONE);
					}
					if (!hideBottomBar && totalPages > 1)
					{
						bottomBar.startAnimation(bottomAnimation);
						bottomBar.setVisibility(View.GONE);
					}
					// Open thumbnails are closed together with the bars.
					if (thumbnailScroller.getVisibility() == View.VISIBLE)
					{
						showThumbnails(false);
					}
				}
				// The side handle slides in on every hide request, even when the bars were already
				// hidden.
				if (sideHandle != null)
				{
					Animation handleAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
					handleAnimation.setInterpolator(slideInterpolator);
					handleAnimation.setDuration(300L);
					sideHandle.startAnimation(handleAnimation);
					sideHandle.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	static boolean hasSizeChanged(int w0, int w1, int h0, int h1)
	{
		// Returns false while any dimension is 0, and ignores 1 px differences: 1080 to 1081 is no
		// change, while 1080 to 1078 is. Arguments come as both widths, then both heights.
		return w0 != 0 && h0 != 0 && w1 != 0 && h1 != 0 && (Math.abs(w0 - w1) > 1 || Math.abs(h0 - h1) > 1);
	}

	/** Runs the action of an interactive element; returns whether it was handled. */
	private boolean handleAction(int elementId, int actionType, String param)
	{
		// -1 means no element, so nothing is tracked.
		if (elementId != -1)
		{
			statsTracker.trackElement(elementId);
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
						int page = clampPage(currentPage + pageSteps[pageStepIndex]);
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
						int page = clampPage(currentPage - pageSteps[pageStepIndex]);
						if (page != currentPage)
						{
							goToPage(page, false, 182);
						}
						break;
					}
					case 5:
						if (!pageTree.isMainPage(currentPage))
						{
							int mainPage = pageTree.getMainPage(currentPage);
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
				startActivity(Intent.createChooser(intent, getStringResource(R.string.send_mail_chooser_title)));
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
					int slot = pageAnimator.getDisplayedChild();
					int childCount = pageLayouts[slot].getChildCount();
					// Only the children of the currently displayed slot are searched.
					for (int i = 0; i < childCount; i++)
					{
						if (pageLayouts[slot].getChildAt(i).getId() == galleryId
								&& pageLayouts[slot].getChildAt(i) instanceof GalleryView)
						{
							((GalleryView) pageLayouts[slot].getChildAt(i)).setSelection(imageIndex);
							trackGallerySlide(((GalleryView) pageLayouts[slot].getChildAt(i)).getId(), imageIndex + 1);
							updateElementStates(galleryId, Arrays.asList(new Integer[]{Integer.valueOf(elementId)}));
							return true;
						}
						if (pageLayouts[slot].getChildAt(i) instanceof GalleryView)
						{
							galleryCount++;
							lastGallery = i;
						}
					}
					// a single gallery on the page takes the action even when the id does not match
					if (galleryCount == 1)
					{
						((GalleryView) pageLayouts[slot].getChildAt(lastGallery)).setSelection(imageIndex);
						// Unlike a matched id, this fallback records no element state.
						trackGallerySlide(((GalleryView) pageLayouts[slot].getChildAt(lastGallery)).getId(), imageIndex + 1);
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
					if (!elementLayer.isEmpty())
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
							animationArg = Utils.parseInt(parts[1], 0);
						}
						else
						{
							animationArg = 0;
						}
						int index = elementLayer.indexOf(targetId);
						if (index != -1 && elementLayer.elements[index] != null)
						{
							int pageIndex = elementLayer.elements[index].getPage() - 1;
							if (elementLayer.elements[index].needsReload())
							{
								elementLayer.elements[index].setLoading(true);
								new ElementLoadTask(this)
										.execute(new Integer[]{Integer.valueOf(pageAnimator.getDisplayedChild()),
										Integer.valueOf(pageIndex), Integer.valueOf(index), Integer.valueOf(1),
										Integer.valueOf(0)});
							}
							// hide the other auto-hiding elements of the page
							int length = book.pages[pageIndex].elements.length;
							for (int i = 0; i < length; i++)
							{
								if (i != index && book.pages[pageIndex].elements[i].autoHide && elementLayer.elements[i].isPopupVisible())
								{
									int otherId = book.pages[pageIndex].elements[i].id;
									// The exclusion set is looked up by the acting element's id,
									// not by the target id. Other elements listed in that set stay
									// visible.
									int stateIndex = elementStates.pageIds.indexOf(elementId);
									// Each element is hidden once: ids already in hiddenElementIds
									// are skipped.
									if ((stateIndex != -1 ? !((ElementStateSet) elementStates.states.get(stateIndex)).containsElement(otherId) : true)
											&& hiddenElementIds.indexOf(Integer.valueOf(book.pages[pageIndex].elements[i].id)) == -1)
									{
										hiddenElementIds.add(Integer.valueOf(book.pages[pageIndex].elements[i].id));
										if (book.pages[pageIndex].elements[i].hideAnimation.equals(""))
										{
											elementLayer.elements[i].startAnimation(popupHideAnimation);
											elementLayer.elements[i].setPopupVisible(false);
										}
										else
										{
											ElementAnimator.animate(book.pages[pageIndex].elements[i].id, 0, "hide", elementLayer.elements[i].slot,
													getSlotLayoutIndex(elementLayer.elements[i].slot), false, true);
											pendingAnimatedIds.add(Integer.valueOf(book.pages[pageIndex].elements[i].id));
										}
									}
								}
							}
							// The layer position and the position in the book page's element list
							// are separate indices, and the show animation is read by the latter.
							int contentIndex = elementLayer.elements[index].getElementIndex();
							if (book.pages[pageIndex].elements[contentIndex].showAnimation.equals(""))
							{
								// Without a show animation, open popups are closed before this one
								// is laid out at the current zoom: the matrix x scale times
								// scaleFactor, shifted by the page offset.
								closePopups();
								elementLayer.elements[index].updateLayout(Utils.getMatrixValue(screenMatrix, 0) * scaleFactor, elementLayoutParams, pageOffsets[pageIndex]);
								elementLayer.elements[index].setPopupVisible(true);
								elementLayer.elements[index].startAnimation(popupShowAnimation);
							}
							else if (!isElementReady(targetId))
							{
								// An element that is not ready yet is fetched off the UI thread
								// while the loading bar shows. The runnable receives the same
								// animation name and argument.
								loadingBar.setVisibility(View.VISIBLE);
								Thread thread = new Thread(new ElementDownloadRunnable(this, targetId, animationArg, animationName, index));
								thread.setPriority(5);
								thread.start();
							}
							else
							{
								ElementAnimator.animate(targetId, animationArg, animationName, elementLayer.elements[index].slot,
										getSlotLayoutIndex(elementLayer.elements[index].slot), false, true);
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
					if (!elementLayer.isEmpty())
					{
						int targetId = Integer.parseInt(param.split(",")[0]);
						int index = elementLayer.indexOf(targetId);
						if (index != -1 && elementLayer.elements[index] != null)
						{
							int pageIndex = elementLayer.elements[index].getPage() - 1;
							loadingBar.setVisibility(View.VISIBLE);
							new ElementLoadTask(this)
									.execute(new Integer[]{Integer.valueOf(pageAnimator.getDisplayedChild()), Integer.valueOf(pageIndex),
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
					int textBoxId = Utils.parseInt(parts[0], -1);
					int index = textBoxLayer.ids.indexOf(textBoxId);
					if (index != -1)
					{
						// The parameter is "id,verb". Show and hide set the visibility, incfont
						// and decfont change the font size, and other verbs are ignored. Handled
						// is reported even for unknown ids.
						if (!parts[1].equals("show") && !parts[1].equals("hide"))
						{
							if (parts[1].equals("incfont"))
							{
								textBoxLayer.textBoxes[index].increaseFont();
							}
							else if (parts[1].equals("decfont"))
							{
								textBoxLayer.textBoxes[index].decreaseFont();
							}
						}
						else
						{
							textBoxLayer.textBoxes[index].setTextVisible(parts[1].equals("show"));
						}
					}
					return true;
				}
				break;
			case 10:
				if (param != null)
				{
					String[] parts = param.split(",");
					int editionId = Utils.parseInt(parts[0], -1);
					if (editionId != -1)
					{
						linkedEditionId = editionId;
						// The parameter is "editionId[,page]", and the page defaults to 1. An
						// invalid edition id does not finish the activity but still reports
						// handled.
						linkedEditionPage = parts.length > 1 ? Utils.parseInt(parts[1], 1) : 1;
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

	private boolean goToPrevPage(int source, boolean reload)
	{
		pendingNavigation = -1;
		boolean moved;
		// Pages are 1-based, so page 1 has no previous page and returns false.
		if (currentPage > 1)
		{
			// without a previous page, a sub page goes back to its main page
			if (findPreviousPage() == -1 && !pageTree.isMainPage(currentPage))
			{
				goToPage(pageTree.getMainPage(currentPage), reload, source);
				moved = true;
			}
			else
			{
				// State is saved and the leave callback fires while currentPage still names the
				// page being left.
				savePageState(currentPage, pageAnimator.getDisplayedChild());
				pageStateListener.onPageLeft(pageAnimator.getDisplayedChild(), currentPage);
				loadingBar.setVisibility(View.VISIBLE);
				int page = findPreviousPage();
				currentPage = page;
				pageChanging = true;
				targetPage = page;
				pageAnimator.setInAnimation(slideInAnimation);
				// Starts the slide from where the current image sits, as a fraction of the view
				// width. An image shifted 0.4 of the width to the right slides on to 1.0 in (1 -
				// 0.4) * 500 = 300 ms.
				float offset = (getImageRect(pageImages[pageAnimator.getDisplayedChild()]).left - getContentLeft()) / viewWidth;
				Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, offset, Animation.RELATIVE_TO_PARENT, 1.0F,
						Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
				// The offset is capped at 1 only for the duration, so an offset above 1 gives 0
				// ms. A negative offset gives more than 500 ms: -0.2 gives 600 ms.
				animation.setDuration((int) ((1.0F - (offset > 1.0F ? 1.0F : offset)) * 500.0F));
				animation.setInterpolator(slideInterpolator);
				pageAnimator.setOutAnimation(animation);
				pageAnimator.setInAnimation(slideInAnimation);
				int slot = pageTree.getSlot(page);
				Utils.recycleImage(pageImages[getSiblingSlot(slot)]);
				// The page is loaded only when its slot has no image yet or a reload is requested.
				if (pageImages[slot].getDrawable() == null || reload)
				{
					new PageLoadTask(this)
							.execute(new Integer[]{Integer.valueOf(slot), Integer.valueOf(page), Integer.valueOf(1),
							Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(page), Integer.valueOf(-1)});
				}
				// The animations are set before the child switch, so the switch plays them.
				pageAnimator.setDisplayedChild(slot);
				pageChangeTime = SystemClock.uptimeMillis();
				Thread thread = new Thread(new PrevPageRunnable(this, reload, slot, page), "***goToPrevPage");
				thread.setPriority(5);
				thread.start();
				onPageSelected(page);
				onSlotDisplayed(pageAnimator.getDisplayedChild());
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
		int index = elementLayer.indexOf(elementId);
		// Unknown ids give status 0.
		return index != -1 ? elementLayer.elements[index].getStatus() : 0;
	}

	/** Adds the element view to the page layout of the slot, on top or at its own position. */
	private static void attachElement(int index, int slot, String order)
	{
		if (elementLayer.hasElement(index))
		{
			if (order.equals("top"))
			{
				// An already attached "top" element is only raised, since adding a view that
				// already has a parent is not allowed.
				if (elementLayer.elements[index].getParent() != null)
				{
					elementLayer.elements[index].bringToFront();
				}
				else
				{
					pageLayouts[slot].addView(elementLayer.elements[index]);
				}
			}
			else if (elementLayer.elements[index].getParent() == null && index < elementLayer.elements.length)
			{
				// Inserts at the element's own index when the layout has a child at that position,
				// else appends. With 3 children, index 2 goes to position 2 and index 5 goes to
				// the end.
				if (pageLayouts[slot].getChildCount() - 1 < index)
				{
					pageLayouts[slot].addView(elementLayer.elements[index]);
				}
				else
				{
					pageLayouts[slot].addView(elementLayer.elements[index], index);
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
		if (!hideBottomBar)
		{
			bottomBar.setEnabled(enabled);
			// Children are set one by one, as disabling a layout does not disable its children.
			// Bars configured as hidden are left untouched.
			for (int i = 0; i < bottomBar.getChildCount(); i++)
			{
				bottomBar.getChildAt(i).setEnabled(enabled);
			}
		}
		if (!hideTopBar)
		{
			topBar.setEnabled(enabled);
			for (int i = 0; i < topBar.getChildCount(); i++)
			{
				topBar.getChildAt(i).setEnabled(enabled);
			}
		}
	}

	final boolean goToUpPage(int source, boolean reload)
	{
		boolean moved = true;
		pendingNavigation = -1;
		if (findUpPage() != -1)
		{
			savePageState(Player.currentPage, pageAnimator.getDisplayedChild());
			pageStateListener.onPageLeft(pageAnimator.getDisplayedChild(), Player.currentPage);
			loadingBar.setVisibility(View.VISIBLE);
			// The page being left is captured before currentPage changes and handed to the
			// runnable.
			int previousPage = Player.currentPage;
			int page = pageTree.getUpPage(Player.currentPage);
			Player.currentPage = page;
			pageChanging = true;
			targetPage = page;
			// The direction is 1.0 here and -1.0 for the down page.
			animateVerticalFlip(page, pageAnimator.getDisplayedChild(), 1.0F);
			int slot = pageTree.getSlot(page);
			pageAnimator.setDisplayedChild(slot);
			pageChangeTime = SystemClock.uptimeMillis();
			Thread thread = new Thread(new UpPageRunnable(this, reload, previousPage, page), "***goToUpPage");
			thread.setPriority(5);
			thread.start();
			onPageSelected(page);
			onSlotDisplayed(pageAnimator.getDisplayedChild());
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
		if (Utils.parseInt(action, -1) != -1)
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
		statsTracker.trackPage(page, source);
	}

	/** Scales the page image of the slot to fit the view and centers it. */
	static void fitPageToView(Player player, int page, int slot)
	{
		player.resetZoom();
		// Fits the whole page using the smaller of the two ratios; the page is 1-based. A
		// 1000x1500 page in a 1080x1920 view gets scale 1.08, giving 1080x1620, and is shifted by
		// (0, 150) to centre it.
		float scale = Math.min(player.viewWidth / player.pageWidths[page - 1], player.viewHeight / player.pageHeights[page - 1]);
		player.fitMatrix.reset();
		player.fitMatrix.postScale(scale, scale);
		player.fitMatrix.postTranslate(player.viewCenterX - player.pageWidths[page - 1] / 2.0F * scale,
				player.viewCenterY - scale * (player.pageHeights[page - 1] / 2.0F));
		player.pageImages[slot].setImageMatrix(player.fitMatrix);
	}

	private void showThumbnails(boolean show)
	{
		if (show)
		{
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
			animation.setDuration(300L);
			animation.setInterpolator(barInterpolator);
			// Thumbnails are shown together with the bars and scrolled to the current page.
			showBars(true);
			thumbnailScroller.startAnimation(animation);
			thumbnailScroller.setVisibility(View.VISIBLE);
			scrollThumbnailsTo(currentPage);
		}
		else
		{
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
			animation.setInterpolator(barInterpolator);
			animation.setDuration(300L);
			thumbnailScroller.startAnimation(animation);
			thumbnailScroller.setVisibility(View.GONE);
		}
	}

	public static boolean isElementReady(int elementId)
	{
		int index = elementLayer.indexOf(elementId);
		// Returns false for an unknown id and for a null element view.
		return index != -1 && elementLayer.elements[index] != null && elementLayer.elements[index].isReady();
	}

	private boolean goToDownPage(int source, boolean reload)
	{
		boolean moved = true;
		pendingNavigation = -1;
		if (findDownPage() != -1)
		{
			savePageState(Player.currentPage, pageAnimator.getDisplayedChild());
			pageStateListener.onPageLeft(pageAnimator.getDisplayedChild(), Player.currentPage);
			loadingBar.setVisibility(View.VISIBLE);
			int previousPage = Player.currentPage;
			int page = pageTree.getDownPage(Player.currentPage);
			Player.currentPage = page;
			pageChanging = true;
			targetPage = page;
			animateVerticalFlip(page, pageAnimator.getDisplayedChild(), -1.0F);
			int slot = pageTree.getSlot(page);
			pageAnimator.setDisplayedChild(slot);
			pageChangeTime = SystemClock.uptimeMillis();
			Thread thread = new Thread(new DownPageRunnable(this, reload, previousPage, page), "***goToDownPage");
			thread.setPriority(5);
			thread.start();
			onPageSelected(page);
			onSlotDisplayed(pageAnimator.getDisplayedChild());
			pageLabel.setText(formatPageLabel(page, totalPages));
			trackPageView(page, source);
		}
		else
		{
			moved = false;
		}
		return moved;
	}

	public static int getViewMode()
	{
		return viewMode;
	}

	public static int getElementIndex(int elementId)
	{
		return elementLayer.indexOf(elementId);
	}

	final void trackGallerySlide(int galleryId, int imageNumber)
	{
		statsTracker.trackSlide(galleryId, imageNumber);
	}
}
