/*
 * Holds an element's rectangle in page units and turns it into RelativeLayout parameters for a
 * given zoom. Each element view in this package owns one and calls apply from its layout methods.
 */
package com.quavaren.player.elements;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * Where an element sits on its page, in page units, and how it is laid out at a zoom.
 */
final class Placement {
	final int left;
	final int top;
	final int width;
	final int height;
	final int pageOffset; // x of the element's page inside the spread

	Placement(int left, int top, int width, int height, int pageOffset) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
		this.pageOffset = pageOffset;
	}

	/**
	 * Lays the view out at scale / sampleSize; the margins of page hold the page origin on
	 * screen. Returns the new parameters.
	 */
	RelativeLayout.LayoutParams apply(View view, float scale, RelativeLayout.LayoutParams page, int sampleSize) {
		// Effective factor: scale 2 with sampleSize 4 gives 0.5. A sampleSize of 0 or below counts
		// as 1.
		float f = scale / Math.max(1, sampleSize);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Math.round(width * f), Math.round(height * f));
		// At factor 0.5, a left of 100, a pageOffset of 400 and a page margin of 20 give a left
		// margin of 20 + 250 = 270.
		params.leftMargin = page.leftMargin + Math.round((left + pageOffset) * f);
		params.topMargin = page.topMargin + Math.round(top * f);
		view.setLayoutParams(params);
		return params;
	}
}
