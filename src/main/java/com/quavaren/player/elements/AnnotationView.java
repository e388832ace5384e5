package com.quavaren.player.elements;

import android.widget.RelativeLayout;

/**
 * An element view mounted on a page, laid out again at every zoom.
 */
public interface AnnotationView {

	/** Lays the view out at scale / sampleSize from the page origin held in page's margins. */
	void applyLayout(float scale, RelativeLayout.LayoutParams page, int sampleSize);
}
