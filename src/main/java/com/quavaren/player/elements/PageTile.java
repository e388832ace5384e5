/*
 * A coloured View placed by Placement in page units with no page offset. It starts invisible and
 * is shown by attach. The side index is kept as the view tag.
 */
package com.quavaren.player.elements;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A solid tile in the background colour that covers the screen around the page; hidden until
 * attached.
 */
public class PageTile extends View {
	private final Placement placement;

	/** index: which side of the page the tile covers (0 left, 1 right, 2 top, 3 bottom). */
	public PageTile(Context context, int left, int top, int width, int height, int color, int index) {
		super(context);
		placement = new Placement(left, top, width, height, 0);
		setBackgroundColor(color);
		setTag(index);
		setVisibility(INVISIBLE);
	}

	public void apply(float scale, RelativeLayout.LayoutParams page, int sampleSize) {
		placement.apply(this, scale, page, sampleSize);
	}

	public void attach() {
		setVisibility(VISIBLE);
	}
}
