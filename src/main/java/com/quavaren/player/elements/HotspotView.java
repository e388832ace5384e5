/*
 * A hidden ImageView placed on its page through Placement; setActive shows or hides it.
 * containsPoint hit-tests a point in parent coordinates against the laid-out rectangle, or against
 * the inscribed ellipse for type ELLIPSE. The constructor decodes the source image when the path
 * names an existing file.
 */
package com.quavaren.player.elements;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import info.slovenia.catalogues.R;
import java.io.File;

/**
 * A hotspot view over a page (page units): a rectangle, or an ellipse for type ELLIPSE. It
 * shows its source image when that is a local file; hidden until activated.
 */
public abstract class HotspotView extends ImageView {
	public static final int ELLIPSE = 3;

	private final Placement placement;
	final int type;
	private final int pageIndex;

	HotspotView(Context context, String source, int x, int y, int type, RectF bounds, int xOffset, int pageIndex) {
		super(context);
		// Only the size of bounds is used, rounded; the position comes from x, y and xOffset.
		placement = new Placement(x, y, Math.round(bounds.width()), Math.round(bounds.height()), xOffset);
		this.type = type;
		this.pageIndex = pageIndex;
		setScaleType(ScaleType.FIT_XY);
		setVisibility(INVISIBLE);
		if (source != null && new File(source).isFile())
			setImageBitmap(BitmapFactory.decodeFile(source));
	}

	public void apply(float scale, RelativeLayout.LayoutParams page, int sampleSize) {
		placement.apply(this, scale, page, sampleSize);
	}

	public void setActive(boolean active) {
		setVisibility(active ? VISIBLE : INVISIBLE);
	}

	public int getPageIndex() {
		return pageIndex;
	}

	/** The element's index on its page, read back as the R.id.element_index tag. */
	public void setIndex(int index) {
		setTag(R.id.element_index, index);
	}

	/** Whether the point (in the parent layout) falls inside the hotspot. */
	public boolean containsPoint(float px, float py) {
		float w = getWidth();
		float h = getHeight();
		float lx = px - getLeft();
		float ly = py - getTop();
		// The right and bottom edges count as outside, so a view of zero size contains no point.
		if (lx < 0 || ly < 0 || lx >= w || ly >= h)
			return false;
		if (type != ELLIPSE)
			return true;
		// The point is normalised to the ellipse's unit circle: in a 100×50 view, the point (90,
		// 25) gives dx 0.8 and dy 0, so it is inside.
		float dx = (lx - w / 2) / (w / 2);
		float dy = (ly - h / 2) / (h / 2);
		return dx * dx + dy * dy <= 1;
	}
}
