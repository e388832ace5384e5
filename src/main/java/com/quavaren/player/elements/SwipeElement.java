/*
 * A FrameElement driven by touch. A drag maps horizontal distance to frame steps, counted from the
 * frame shown at touch-down. A release that turned no frames is reported as a tap.
 */
package com.quavaren.player.elements;

import android.content.Context;
import android.view.MotionEvent;

/**
 * A swipe element: dragging across it turns its frames, one frame per 1/n of its width; a tap
 * is reported with the frame shown.
 */
public class SwipeElement extends FrameElement {
	private SwipeListener listener;
	private float downX;
	private int downFrame;
	private boolean dragged;

	public SwipeElement(Context context, int left, int top, int width, int height, int pageOffset, int elementIndex, int id) {
		super(context, left, top, width, height, pageOffset, elementIndex, id);
	}

	public void setListener(SwipeListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downFrame = frame;
				dragged = false;
				// Consuming DOWN is what makes the view receive the MOVE and UP events that
				// follow.
				return true;
			case MotionEvent.ACTION_MOVE:
				if (frames.length > 1 && getWidth() > 0) {
					// Dragging left moves forward: with 3 frames on a 300 px view, a drag of 150
					// px to the left gives 1.5, truncated to step 1.
					int step = (int) ((downX - event.getX()) * frames.length / getWidth());
					if (step != 0)
						dragged = true;
					// The double modulo wraps negative values: downFrame 0, step -1 and 3 frames
					// give frame 2.
					showFrame(((downFrame + step) % frames.length + frames.length) % frames.length);
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (!dragged && listener != null)
					listener.onTap(this, page, frame);
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}
}
