/*
 * A GalleryView placed by Placement that runs its own slideshow while attached to a window and can
 * zoom with a ScaleGestureDetector. The advance runnable is posted on attach and removed on
 * detach, so a detached element never keeps advancing. Touches go to the zoom detector first, and
 * multi-touch events are kept from the Gallery, so two fingers zoom instead of flinging the strip.
 */
package com.quavaren.player.elements;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.RelativeLayout;

/**
 * A photo element: a slideshow of its pictures that advances every interval (0 for none) and,
 * when zoom is enabled, zooms the shown picture up to maxScale with two fingers.
 */
public class PhotoElement extends GalleryView implements AnnotationView {
	final Placement placement;
	int page;
	final int interval;
	private final ScaleGestureDetector zoom;

	private final Runnable advance = new SlideshowAdvanceRunnable(this);

	public PhotoElement(Context context, int left, int top, int width, int height, int pictureCount, final int maxScale,
			int interval, boolean zoomEnabled, int pageOffset, int elementIndex, int pageIndex) {
		super(context, pictureCount);
		placement = new Placement(left, top, width, height, pageOffset);
		this.interval = interval;
		// page is 1-based: a pageIndex of 0 gives page 1.
		this.page = pageIndex + 1;
		setTag(elementIndex);
		// With zoom off, the detector stays null and onTouchEvent passes every event to the
		// Gallery.
		zoom = !zoomEnabled ? null : new ScaleGestureDetector(context, new PhotoZoomListener(this, maxScale));
	}

	@Override
	public void applyLayout(float scale, RelativeLayout.LayoutParams params, int sampleSize) {
		placement.apply(this, scale, params, sampleSize);
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setListener(final GestureListener3 listener) {
		setOnItemClickListener(new PhotoTapListener(this, listener));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (zoom != null) {
			zoom.onTouchEvent(event);
			// Returning true keeps a pinch from also scrolling the strip.
			if (zoom.isInProgress() || event.getPointerCount() > 1)
				return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (interval > 0)
			postDelayed(advance, interval);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(advance);
		super.onDetachedFromWindow();
	}
}
