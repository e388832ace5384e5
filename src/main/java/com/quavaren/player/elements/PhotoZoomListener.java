/*
 * Multiplies the scale of the Gallery's selected view by each gesture step, kept within 1 to
 * maxScale.
 */
package com.quavaren.player.elements;

import android.view.ScaleGestureDetector;
import android.view.View;

// Two fingers zoom the picture shown, from 1 up to maxScale (PhotoElement).
final class PhotoZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	final PhotoElement owner;
	final int maxScale;

	PhotoZoomListener(final PhotoElement o, final int m) {
		owner = o;
		maxScale = m;
	}

	@Override
	public final boolean onScale(final ScaleGestureDetector detector) {
		View shown = owner.getSelectedView();
		if (shown != null) {
			// A maxScale below 1 counts as 1. For example, scale 1.8 × factor 1.5 = 2.7 is clamped
			// to a maxScale of 2.
			float scale = Math.max(1, Math.min(Math.max(1, maxScale), shown.getScaleX() * detector.getScaleFactor()));
			shown.setScaleX(scale);
			shown.setScaleY(scale);
		}
		return true;
	}
}
