package com.quavaren.player.elements;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

/**
 * A photo element: a slideshow of its pictures that advances every interval (0 for none) and,
 * when zoom is enabled, zooms the shown picture up to maxScale with two fingers.
 */
public class PhotoElement extends GalleryView implements AnnotationView {
	final Placement placement;
	int page;
	private final int interval;
	private final ScaleGestureDetector zoom;

	private final Runnable advance = new Runnable() {
		@Override
		public void run() {
			if (getCount() > 1)
				setSelection((getSelectedItemPosition() + 1) % getCount());
			postDelayed(this, interval);
		}
	};

	public PhotoElement(Context context, int left, int top, int width, int height, int pictureCount, final int maxScale,
			int interval, boolean zoomEnabled, int pageOffset, int elementIndex, int pageIndex) {
		super(context, pictureCount);
		placement = new Placement(left, top, width, height, pageOffset);
		this.interval = interval;
		this.page = pageIndex + 1;
		setTag(elementIndex);
		zoom = !zoomEnabled ? null : new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				View shown = getSelectedView();
				if (shown != null) {
					float scale = Math.max(1, Math.min(Math.max(1, maxScale), shown.getScaleX() * detector.getScaleFactor()));
					shown.setScaleX(scale);
					shown.setScaleY(scale);
				}
				return true;
			}
		});
	}

	@Override
	public void applyLayout(float scale, RelativeLayout.LayoutParams params, int sampleSize) {
		placement.apply(this, scale, params, sampleSize);
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setListener(final GestureListener3 listener) {
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onTap(PhotoElement.this, page);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (zoom != null) {
			zoom.onTouchEvent(event);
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
