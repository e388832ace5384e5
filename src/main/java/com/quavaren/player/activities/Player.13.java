package com.quavaren.player.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.quavaren.player.data.DownloadQueue;
import com.quavaren.player.data.PageIndex;
import com.quavaren.player.download.StatisticsReporter;
import com.quavaren.player.elements.AnimatedPage;
import com.quavaren.player.elements.ElementListener;
import com.quavaren.player.elements.GestureListener;
import com.quavaren.player.elements.PhotoElement;
import com.quavaren.player.util.Common;
import com.quavaren.player.views.ViewAnimatorEx;
import info.slovenia.catalogues.R;
import java.util.List;

public class Player extends FragmentActivity implements View.OnTouchListener
{	
	// minimum move distance for a fling
	private static float maxScaleY;
	// maximum distance between the two taps of a double tap
	private static float maxScaleX;
	// maximum move distance for a tap
	private static float minScaleY;
	// minimum speed for a fling
	private static float baseSize;
	DownloadQueue bookReaderData;
	static EditionLoader bitmapCache;
	long lastUpdateTime;
	public static boolean allowDownload = false;
	static int currentPage = 0;	
	int downloadMode;
	public GestureCallback pageChangeListener;
	static ViewAnimatorEx pageFlipper;
	private String userToken;
	static int catalogueId;
	PageIndex pageIndex;
	int cacheVersion;		
	static int orientationIndex;
	private boolean isDirty = false;
	static RelativeLayout[] pageLayouts;	
	float centerY;
	static Matrix screenMatrix;
	static float baseScale2;
	float screenWidth;
	boolean hideBottomBar;
	// the width/height of each page
	int[] pageWidths;
	int[] pageHeights;
	static int[] pageOffsets;	
	Matrix baseMatrix;
	GestureListener onSyncListener = new PictureClickListener(this);	
	ElementListener elementListener = new PlayerElementListener(this);
	int currentHeight;
	// the bitmap configuration used
	Bitmap.Config bitmapConfig;
	private float touchStartX;
	private float touchStartY;
	private Rect screenRect = new Rect();
	private int visiblePageEnd1;	
	private PointF pointA = new PointF();	
	private PointF midPoint = new PointF();
	// pointC = last up, pointD = last drag
	private PointF pointC = new PointF();
	private PointF touchedPoint = new PointF();	
	private PointF pointD = new PointF();
	float displayDensity;
	float centerX;
	boolean fullscreen;
	private boolean isHighRes;
	private long loadStartTime;	
	ProgressDialog progressDialog;	
	private long loadEndTime;	
	private float pinchStartX;
	private float pinchStartY;
	private float gestureStartX;
	private float dragStart;
	private float pinchScale;
	private float maxZoomScale;
	private float maxZoomLevel;
	private double pinchDistance;
	private double lastTapDistance;
	private Interpolator decelerateInterpolator;
	private boolean isSinglePage;
	private StringBuilder logBuilder;
	private Animation.AnimationListener slideListener = new SlideAnimationListener(this);
	RelativeLayout[] leftPageContainers;
	Matrix fitMatrix;
	private long lastTapTime;
	public boolean cancelled;
	RelativeLayout[] pageContainers;
	StatisticsReporter galleryState;
	List<Integer> hiddenViewIds;
	HorizontalScrollView thumbnailScrollView;
	ImageView downloadButton;
	ImageView previousButton;
	ImageView nextButton;
	ImageView thumbnailsButton;
	ImageView closeButton;
	RelativeLayout topBar;
	RelativeLayout bottomBar;
	// touch mode: 0 idle, 1 single-touch drag, 2 pinch, 3 touch outside the page
	private int visiblePageStart;
	// tap state: 0 none, 1 after a first tap, 2 double tap
	private int visiblePageEnd;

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
			for (int i = pageLayouts[current].getChildCount() - 1; i >= 0; i--)
			{
				if (pageLayouts[current].getChildAt(i) instanceof PhotoElement)
				{
					((PhotoElement) pageLayouts[current].getChildAt(i)).recycle();
				}
				else
					if (pageLayouts[current].getChildAt(i) instanceof AnimatedPage)
				{
					pageLayouts[current].getChildAt(i).clearAnimation();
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
				// cacheVersion records which action ended the activity: 1000005 here, 1000002 for
				// a download request while isDirty is set.
				cacheVersion = 1000005;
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
				if (isDirty)
				{
					cacheVersion = 1000002;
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
				String domainVersion = "Player version " + userToken;
				Toast messageHandler = Toast.makeText(this, domainVersion, Toast.LENGTH_LONG);
				messageHandler.setGravity(Gravity.TOP | Gravity.END, 0, 0);
				messageHandler.show();
				// Bytes are divided by 1048576 to give MB, so 5242880 shows as "5.00 MB".
				String text = String.format("%.2f", Common.directorySize(Environment.getExternalStorageDirectory() + "/com.quavaren.player.exploresloveniacatalogues/" + catalogueId) / 1048576f) + " MB";
				// The download status is appended only when it is not empty.
				text += (!getDownloadStatus().equals("") ? "\n\n" + getDownloadStatus() : "");
				messageHandler = Toast.makeText(this, logBuilder.toString() + "\n" + text, Toast.LENGTH_LONG);
				messageHandler.setGravity(Gravity.BOTTOM | Gravity.START, 0, 0);
				messageHandler.show();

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
		if (!fullscreen)
		{
			// The show-bars item exists only outside fullscreen and is visible only while the bars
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
			pageChangeListener.restorePage(pageFlipper.getDisplayedChild(), currentPage);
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
		lastUpdateTime = SystemClock.uptimeMillis();
		// This is cleared on every event and set when a tap, double tap or menu consumed the
		// gesture, which skips the fling step.
		isHighRes = false;

		// Masking removes the pointer index so second-finger down and up events match.
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
			// single touch down
			case MotionEvent.ACTION_DOWN:
			{
				switch (downloadMode)
				{
					// In mode 2 a new touch drops the thumbnail and cancels pending work before
					// the gesture starts.
					case 2:
						recycleThumbnail();
						cancelPendingTasks();						
					break;
				}
				// single-touch panning
				fitMatrix.set(screenMatrix);
				pointA.set(event.getX(), event.getY());
				lastTapTime = SystemClock.uptimeMillis();
				ImageView imageView = (ImageView) view;
				screenRect = getDisplayedRect(imageView);

				visiblePageStart = 3;
				if (hitTest(imageView, pointA.x, pointA.y))
				{
					visiblePageStart = 1;
					if (visiblePageEnd == 1 && SystemClock.uptimeMillis() - lastTapTime > ViewConfiguration.getTapTimeout())
					{
						visiblePageEnd = 0;
					}
				}
				// check if it is in the top or bottom area
				touchStartX = 0;
				touchStartY = 0;
				touchedPoint.set(event.getX(), event.getY());
				// A touch in the top or bottom strip, each half a top bar high, shows hidden bars.
				// Mode 0 then makes the rest of the gesture do nothing.
				if ((pointA.y < topBar.getHeight() / 2.f || (displayDensity - pointA.y < topBar.getHeight() / 2.f)) && (!fullscreen || !hideBottomBar))
				{
					if (!isBarsVisible())
					{
						toggleBars(true);
						visiblePageStart = 0;
					}
				}
				break;
			}


			// single-touch dragging and double-touch zooming
			case MotionEvent.ACTION_MOVE:
			{
				if ((visiblePageStart == 1) && (!isSinglePage))
				{
					// Each move rebuilds from the matrix saved at touch down and applies the total
					// offset from pointA, so offsets do not accumulate.
					screenMatrix.set(fitMatrix);
					pointD.set(event.getX(), event.getY());
					pinchStartX = pointD.x - pointA.x;
					pinchStartY = pointD.y - pointA.y;
					gestureStartX = Math.abs(pointD.x - touchedPoint.x);
					dragStart = Math.abs(pointD.y - touchedPoint.y);
					// Movements of 0.6 px or less since the last move are ignored.
					if (gestureStartX > .6f || dragStart > .6f)
					{
						// Exact equality with baseScale2 is the test for not being zoomed.
						if (baseScale2 == Common.getMatrixValue(screenMatrix, Matrix.MSCALE_X))
						{
							// On the first or last page the drag is halved, so there is visible
							// resistance.
							if ((currentPage == 1 && pinchStartX > 0) || (isLastPage() && pinchStartX < 0))
							{
								pinchStartX /= 2.f;
							}
							screenMatrix.postTranslate(pinchStartX, 0);
						}
						else
						// swiping around a zoomed page
						{
							view.setAnimation(null);
							screenMatrix.postTranslate(pinchStartX, event.getY() - pointA.y);
						}
						// These add up the absolute path length since touch down, which the
						// long-press check limits to 50 px.
						touchStartX += Math.abs(pinchStartX);
						touchStartY += Math.abs(pinchStartY);
						drawPageLayers();
						((ImageView) view).setImageMatrix(screenMatrix);
					}
					touchedPoint.set(pointD);
				}
				else
					// double-touch
					if (visiblePageStart == 2)
					{
						pinchDistance = pointerDistance(event);
						// Very close fingers are ignored to keep the ratio stable. The scale is
						// current spread over starting spread, so 300/150 zooms 2× around the
						// midpoint, always applied to the matrix saved at pointer down.
						if (pinchDistance > 10)
						{
							screenMatrix.set(fitMatrix);
							pinchScale = (float) (pinchDistance / lastTapDistance);
							midpoint(midPoint, event);
							screenMatrix.postScale(pinchScale, pinchScale, midPoint.x, midPoint.y);
							drawPageLayers();
							((ImageView) view).setImageMatrix(screenMatrix);
							// collect the elements to hide while zooming
							if (hiddenViewIds.size() <= 0 && !bitmapCache.isBusy())
							{
								int visibleTiles = 0;
								for (int i = 0; i < bitmapCache.elements.length; i++)
								{
									if (bitmapCache.elements[i].isOnScreen())
									{
										visibleTiles++;
										if (bitmapCache.elements[i].isCovered())
										{
											hiddenViewIds.add(bitmapCache.elements[i].getId());
										}
									}
								}
								if (visibleTiles != hiddenViewIds.size())
								{
									for (int i = 0; i < bitmapCache.elements.length; i++)
									{
										if (bitmapCache.elements[i].isOnScreen() && hiddenViewIds.indexOf(bitmapCache.elements[i].getId()) == -1)
										{
											for (int j = 0; j < hiddenViewIds.size(); j++)
											{
												int hiddenImageElementIndex = bitmapCache.indexOfId(hiddenViewIds.get(j));
												if (bitmapCache.elements[i].getGroup() == bitmapCache.elements[hiddenImageElementIndex].getGroup())
												{
													hiddenViewIds.add(bitmapCache.elements[i].getId());
													break;
												}
											}
										}
									}
								}
							}

							// hide the collected elements
							if (!bitmapCache.isBusy())
							{
								for (int i = 0; i < hiddenViewIds.size(); i++)
								{
									int hiddenIndex = bitmapCache.indexOfId(hiddenViewIds.get(i));
									if (hiddenIndex != -1)
									{
										if (bitmapCache.elements[hiddenIndex] != null && bitmapCache.elements[hiddenIndex].isOnScreen() == true)
										{
											bitmapCache.elements[hiddenIndex].hideImage();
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
				loadEndTime = SystemClock.uptimeMillis();
				float deltaX;
				float deltaY;
				if ((visiblePageStart == 1) || (visiblePageStart == 3))
				{
					screenMatrix.set(fitMatrix);
					deltaX = pointA.x - event.getX();
					deltaY = pointA.y - event.getY();
					touchStartX += Math.abs(deltaX);
					touchStartY += Math.abs(deltaY);
					if (!isSinglePage && visiblePageStart == 1)
					{
						if ((Math.abs(deltaX) > minScaleY || Math.abs(deltaY) > minScaleY))
						{
							if (baseScale2 == Common.getMatrixValue(screenMatrix, Matrix.MSCALE_X))
							{
								screenMatrix.postTranslate(0, 0);
							}
							else
							{
								screenMatrix.postTranslate(event.getX() - pointA.x, event.getY() - pointA.y);
								switch (downloadMode)
								{
									case 2:
										onZoomChanged(currentPage, pageFlipper.getDisplayedChild(), Common.getMatrixValue(screenMatrix, Matrix.MSCALE_X));
										break;										
								}
							}
						}

					}
					// A tap is released within the tap timeout plus 100 ms and moves no more than
					// minScaleY on either axis.
					if ((loadEndTime - lastTapTime) < ViewConfiguration.getTapTimeout() + 100 && Math.abs(deltaX) <= minScaleY && Math.abs(deltaY) <= minScaleY)
					{
						switch (visiblePageEnd)
						{
							case 1:
							{
								// double tap
								float tapDeltaX = pointC.x - event.getX();
								float tapDeltaY = pointC.y - event.getY();
								// The second tap counts as a double tap only within the double-tap
								// timeout of the first tap's release and within maxScaleX of where
								// the last touch was released.
								if ((loadEndTime - loadStartTime) < ViewConfiguration.getDoubleTapTimeout() && Math.abs(tapDeltaX) <= maxScaleX && Math.abs(tapDeltaY) <= maxScaleX)
								{
									visiblePageEnd = 2;
									float x = pointA.x;
									float y = pointA.y;
									if (hitTest((ImageView) view, x, y))
									{
										// Below 1.5× fit scale, a double tap zooms in around the
										// tap point, otherwise it returns to fit. The factor is 2
										// × baseScale2 when baseScale2 is over 2 (3 gives 6), else
										// 2 / baseScale2 (0.5 gives 4).
										if (Common.getMatrixValue(screenMatrix, Matrix.MSCALE_X) / baseScale2 < 1.5f)
										{
											screenMatrix.set(baseMatrix);
											float scale;
											if (baseScale2 > 2.f)
											{
												scale = 2.f * baseScale2;
											}
											else
											{
												scale = 2.f / baseScale2;
											}
											screenMatrix.postScale(scale, scale, x, y);
										}
										else
										{
											screenMatrix.reset();
											screenMatrix.postScale(baseScale2, baseScale2);
											// This centres the drawable on centerX/centerY: centre
											// minus half the intrinsic size times the scale.
											screenMatrix.postTranslate(centerX - (((ImageView) view).getDrawable().getIntrinsicWidth() / 2.0f) * baseScale2, centerY - (((ImageView) view).getDrawable().getIntrinsicHeight() / 2.0f) * baseScale2);
										}
										switch (downloadMode)
										{
											case 2:
												onZoomChanged(currentPage, pageFlipper.getDisplayedChild(), Common.getMatrixValue(screenMatrix, Matrix.MSCALE_X));
												break;					
										}
										drawPageLayers();
									}
									else
									{
										if (!fullscreen || !hideBottomBar)
										{
											toggleBars(!isBarsVisible());
										}
									}
									isHighRes = true;
									visiblePageEnd = 0;
									visiblePageStart = 0;
									break;
								}
								// The first tap is remembered. If onPageTouch consumes it, the tap
								// state clears so the next tap cannot become a double tap.
								loadStartTime = loadEndTime;
								visiblePageEnd = 1;
								if (onPageTouch(view, pointA.x, pointA.y, pageFlipper.getDisplayedChild()))
								{
									isHighRes = true;
									loadStartTime = 0;
									visiblePageEnd = 0;
									visiblePageStart = 0;
								}
								break;
							}
							case 0:
								loadStartTime = loadEndTime;
								visiblePageEnd = 1;
								if (onPageTouch(view, pointA.x, pointA.y, pageFlipper.getDisplayedChild()))
								{
									isHighRes = true;
									loadStartTime = 0;
									visiblePageEnd = 0;
									visiblePageStart = 0;
								}
								break;
							default:
								visiblePageEnd = 0;
								break;
						}
					}
					else
					{
						// A long press must stay within minScaleY of its start, travel under 50 px
						// in total, and last longer than the long-press timeout.
						if (((visiblePageEnd == 0 || visiblePageEnd == 1) && Math.abs(deltaX) <= minScaleY && Math.abs(deltaY) <= minScaleY && touchStartX < 50 && touchStartY < 50 && (loadEndTime - lastTapTime) > ViewConfiguration.getLongPressTimeout()))
						{
							float x = pointA.x;
							float y = pointA.y;
							if (showOptionsMenu(view))
							{
								isHighRes = true;
							}
						}
						visiblePageEnd = 0;
					}
					if (isSinglePage)
					{
						break;
					}
					// fling
					if (!isHighRes)
					{
						// lastTapTime is the down time and loadEndTime the up time, so the divisor
						// is negative and abs() fixes the sign. The factor 1000 turns pixels per
						// millisecond into pixels per second: 300 px in 150 ms gives 2000.
						float speedX = 1000
								* Math.abs((float) deltaX / (lastTapTime - loadEndTime));
						float speedY = 1000
								* Math.abs((float) deltaY / (lastTapTime - loadEndTime));
						pointD.set(event.getX(), event.getY());
						// The absolute angle runs from 0 to 180 degrees. 45 to 135 counts as
						// vertical (1), and anything else as horizontal (2). For example, dx −100
						// and dy 10 is about 174 degrees, which is horizontal.
						int gestureAngle = (int) Math.abs(Math.atan2(
								pointA.y - pointD.y, pointA.x - pointD.x) * 180 / Math.PI);
						visiblePageEnd1 = (gestureAngle >= 45 && gestureAngle <= 135) ? 1
								: 2;
						// A fling needs both distance above maxScaleY and speed above baseSize.
						// Anything less springs the page back to rest, but only at fit scale.
						if (!(Math.abs(deltaX) > maxScaleY || Math.abs(deltaY) > maxScaleY)
								|| (!(speedX > baseSize || speedY > baseSize)))
						{
							if (baseScale2 == Common.getMatrixValue(screenMatrix,
									Matrix.MSCALE_X))
							{
								pinchStartX = event.getX() - pointA.x;
								if (pinchStartX != 0)
								{
									if ((currentPage == 1 && pinchStartX > 0)
											|| (isLastPage() && pinchStartX < 0))
									{
										pinchStartX = pinchStartX / 2.f;
									}
									// The matrix was already reset to fitMatrix at release, so the
									// page is drawn at rest and the animation starts from the
									// dragged offset back to 0.
									TranslateAnimation slideAnimation = new TranslateAnimation(
											pinchStartX, 0, 0, 0);
									slideAnimation
											.setInterpolator(new AnticipateOvershootInterpolator(
													.9f));
									slideAnimation.setDuration(500);
									slideAnimation.setAnimationListener(slideListener);
									pageFlipper.getCurrentView().setAnimation(slideAnimation);
								}
							}

						}
						else
						{
							// fling page if zoomed out
							if (baseScale2 == Common.getMatrixValue(screenMatrix,
									Matrix.MSCALE_X))
							{
								boolean success = false;
								if (visiblePageEnd1 == 2)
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
									visiblePageStart = 0;
									break;
								}
							}
							else
							// swiping around a zoomed page
							{
								if (visiblePageEnd1 == 2)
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
												visiblePageStart = 0;
												break;
											}
										}
										Rect screenRect1 = getDisplayedRect((ImageView) view);
										screenMatrix.postTranslate(screenWidth
												- screenRect1.right, 0);
										TranslateAnimation translate = new TranslateAnimation(
												screenRect1.left, 0, 0, 0);
										translate.setInterpolator(decelerateInterpolator);
										translate.setDuration(500);
										view.setAnimation(translate);
										int currentPageIndex = pageFlipper
												.getDisplayedChild();
										// The overlay layouts get the same animation so they stay
										// aligned with the image.
										pageLayouts[currentPageIndex].setAnimation(translate);
										leftPageContainers[currentPageIndex]
												.setAnimation(translate);
										pageContainers[currentPageIndex].setAnimation(translate);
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
											visiblePageStart = 0;
											break;
										}
										Rect screenRect1 = getDisplayedRect((ImageView) view);
										screenMatrix.postTranslate(-screenRect1.left, 0);
										TranslateAnimation translate = new TranslateAnimation(
												screenRect1.left, 0, 0, 0);
										translate.setInterpolator(decelerateInterpolator);
										translate.setDuration(500);
										view.setAnimation(translate);
										int currentPageIndex = pageFlipper
												.getDisplayedChild();
										pageLayouts[currentPageIndex].setAnimation(translate);
										leftPageContainers[currentPageIndex]
												.setAnimation(translate);
										pageContainers[currentPageIndex].setAnimation(translate);
									}
								}
							}
						}
					}
				}
				else if (visiblePageStart == 2)
				{
					// pinch released: report the zoom and keep the scale within its limits
					float scale = Common.getMatrixValue(screenMatrix, Matrix.MSCALE_X);
					Rect displayedRect = getDisplayedRect((ImageView) view);
					// This maps the pinch midpoint to unscaled page coordinates. For example, left
					// −200, midpoint 300 and scale 2 give 250.
					float focusX = (-displayedRect.left + midPoint.x) / scale;
					float focusY = (-displayedRect.top + midPoint.y) / scale;
					galleryState.reportZoom(currentPage, (int) focusX, (int) focusY, scale / baseScale2);
					// Below fit scale the matrix snaps back to baseMatrix, and the animation grows
					// from the released ratio to 1.
					if (scale < baseScale2)
					{
						screenMatrix.set(baseMatrix);
						float fromScale = scale / Common.getMatrixValue(screenMatrix, Matrix.MSCALE_X);
						ScaleAnimation zoomAnimation = new ScaleAnimation(fromScale, 1.0f, fromScale, 1.0f, midPoint.x, midPoint.y);
						zoomAnimation.setDuration(300);
						zoomAnimation.setInterpolator(decelerateInterpolator);
						view.setAnimation(zoomAnimation);
						int currentPageIndex = pageFlipper.getDisplayedChild();
						pageLayouts[currentPageIndex].setAnimation(zoomAnimation);
						leftPageContainers[currentPageIndex].setAnimation(zoomAnimation);
						pageContainers[currentPageIndex].setAnimation(zoomAnimation);
					}
					else if (scale > maxZoomLevel)
					{
						// Above maxZoomLevel the page is rebuilt at maxZoomScale around the
						// midpoint, then shifted using the point's offset recomputed at
						// maxZoomLevel.
						screenMatrix.set(baseMatrix);
						screenMatrix.postScale(maxZoomScale, maxZoomScale, midPoint.x, midPoint.y);
						Rect limitRect = getDisplayedRect((ImageView) view);
						float offsetX = (midPoint.x - limitRect.left) / scale * maxZoomLevel;
						float offsetY = (midPoint.y - limitRect.top) / scale * maxZoomLevel;
						float translateX = midPoint.x - Common.getMatrixValue(screenMatrix, Matrix.MTRANS_X) - offsetX;
						float translateY = midPoint.y - Common.getMatrixValue(screenMatrix, Matrix.MTRANS_Y) - offsetY;
						screenMatrix.postTranslate(translateX, translateY);
						float fromScale = maxZoomScale / Common.getMatrixValue(screenMatrix, Matrix.MSCALE_X);
						ScaleAnimation zoomAnimation = new ScaleAnimation(fromScale, 1.0f, fromScale, 1.0f, midPoint.x, midPoint.y);
						zoomAnimation.setDuration(600);
						zoomAnimation.setInterpolator(decelerateInterpolator);
						view.setAnimation(zoomAnimation);
						int currentPageIndex = pageFlipper.getDisplayedChild();
						pageLayouts[currentPageIndex].setAnimation(zoomAnimation);
						leftPageContainers[currentPageIndex].setAnimation(zoomAnimation);
						pageContainers[currentPageIndex].setAnimation(zoomAnimation);
					}
					switch (downloadMode)
					{
						case 1:
							break;
						case 2:
							onZoomChanged(currentPage, pageFlipper.getDisplayedChild(), Common.getMatrixValue(screenMatrix, Matrix.MSCALE_X));
							break;
						default:
						{
							int displayedChild = pageFlipper.getDisplayedChild();
							float fitScale = baseScale2;
							float zoomScale = Common.getMatrixValue(screenMatrix, Matrix.MSCALE_X);
							if (zoomScale != 0 && zoomScale > fitScale)
							{
								// currentPage is 1-based, while pageOffsets, pageWidths and
								// pageHeights are indexed from 0.
								int index = currentPage - 1;
								if (pageOffsets[index] > 1)
								{
									int level;
									// pageOffsets values of 2 or less map to level 1. Larger
									// values map to offset minus 2, so offset 5 gives level 3.
									// Offsets of 1 or less never reach here.
									if (pageOffsets[index] == 2)
									{
										level = 1;
									}
									else
									{
										level = pageOffsets[index] - 2;
									}
									int pixels = pageHeights[index] * pageWidths[index];
									// load the sharper image only while its bitmap stays below 6 MB
									if (6291457 > pageOffsets[index] * pixels / level * getBytesPerPixel(bitmapConfig))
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
					onZoomFinished();
				}
				// Every release returns to idle.
				visiblePageStart = 0;
				((ImageView) view).setImageMatrix(screenMatrix);
				drawPageLayers();
				// touch release
				pointC.set(event.getX(), event.getY());
				break;
			}

			case MotionEvent.ACTION_POINTER_DOWN:
			{
				if (visiblePageStart == 1)
				{
					lastTapDistance = pointerDistance(event);
					// A pinch starts only from a single-touch drag and with fingers more than 10
					// px apart. The current matrix is saved as the base the pinch scales from.
					if (lastTapDistance > 10f)
					{
						fitMatrix.set(screenMatrix);
						midpoint(midPoint, event);
						visiblePageStart = 2;
						switch (downloadMode)
						{
							case 2:
								recycleThumbnail();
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
