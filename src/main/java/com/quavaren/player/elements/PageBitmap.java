/*
 * A View that draws a bitmap stretched over its whole laid-out size, placed by Placement with no
 * page offset. setActive turns drawing off without removing the view.
 */
package com.quavaren.player.elements;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A temporary picture drawn over a page at its page rectangle while active.
 */
public class PageBitmap extends View {
	private final Placement placement;
	private final Bitmap bitmap;
	private final Rect area = new Rect();
	private boolean active = true;

	public PageBitmap(Context context, Bitmap bitmap, int left, int top, int width, int height) {
		super(context);
		this.bitmap = bitmap;
		placement = new Placement(left, top, width, height, 0);
	}

	public void applyScale(float scale, RelativeLayout.LayoutParams page) {
		// sampleSize is fixed at 1, so the picture's size depends on scale alone.
		placement.apply(this, scale, page, 1);
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A recycled bitmap is skipped, not drawn.
		if (active && bitmap != null && !bitmap.isRecycled()) {
			area.set(0, 0, getWidth(), getHeight());
			// A null source rectangle draws the whole bitmap, scaled into area.
			canvas.drawBitmap(bitmap, null, area, null);
		}
	}
}
