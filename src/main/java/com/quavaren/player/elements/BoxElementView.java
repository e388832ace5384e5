/*
 * A HotspotView that draws a translucent shape over the page: an oval for the ELLIPSE type,
 * otherwise a rectangle. The shape fills the view's current bounds.
 */
package com.quavaren.player.elements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A hotspot box at (x, y) with the size of bounds: marks its area over the page. index is its
 * place in the holder's array.
 */
public class BoxElementView extends HotspotView {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF area = new RectF();

	public BoxElementView(Context context, String source, int x, int y, int type, RectF bounds, int xOffset, int index,
			int pageIndex) {
		super(context, source, x, y, type, bounds, xOffset, pageIndex);
		// The paint's color is set once, so every draw uses the same fill.
		paint.setColor(0x3300A0FF);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The area is rebuilt from the current size on every draw, so the shape follows layout
		// changes such as zoom.
		area.set(0, 0, getWidth(), getHeight());
		if (type == ELLIPSE)
			canvas.drawOval(area, paint);
		else
			canvas.drawRect(area, paint);
	}
}
