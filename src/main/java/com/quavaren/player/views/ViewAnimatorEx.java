/*
 * A ViewFlipper with a release step. release stops the automatic flipping, drops the in and out
 * animations, and walks every child tree to hand its image views to Common.recycleAndClear.
 */
package com.quavaren.player.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewFlipper;
import com.quavaren.player.util.Common;

/**
 * The page flipper (R.id.flip); its children are the page slots.
 */
public class ViewAnimatorEx extends ViewFlipper {

	public ViewAnimatorEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Stops flipping and animations and frees the bitmaps of the slots, before the pages are
	 * cleaned on destroy.
	 */
	public void release() {
		stopFlipping();
		// Clearing both animations means later child switches run without the old animations.
		setInAnimation(null);
		setOutAnimation(null);
		for (int i = 0; i < getChildCount(); i++) {
			releaseTree(getChildAt(i));
		}
	}

	private static void releaseTree(View view) {
		// Any running animation on the view is cleared before its image is handed on.
		view.clearAnimation();
		// An ImageView ends the walk at that node, while any other ViewGroup is entered
		// recursively, so image views are reached at any depth.
		if (view instanceof ImageView) {
			Common.recycleAndClear((ImageView) view);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				releaseTree(group.getChildAt(i));
			}
		}
	}
}
