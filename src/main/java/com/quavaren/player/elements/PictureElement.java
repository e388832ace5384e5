/*
 * A PhotoElement whose setListener overload takes a GestureListener and reports taps through
 * PictureTapListener. Layout, slideshow and zoom come unchanged from PhotoElement.
 */
package com.quavaren.player.elements;

import android.content.Context;

/**
 * A picture element: shown like a photo, but a tap asks for the picture in full screen.
 */
public class PictureElement extends PhotoElement {

	public PictureElement(Context context, int left, int top, int width, int height, int pictureCount, int maxScale,
			int interval, boolean zoomEnabled, int pageOffset, int elementIndex, int pageIndex) {
		super(context, left, top, width, height, pictureCount, maxScale, interval, zoomEnabled, pageOffset, elementIndex, pageIndex);
	}

	/**
	 * This overloads PhotoElement.setListener rather than overriding it. Both set the same item
	 * click listener, so whichever is called last wins.
	 */
	public void setListener(final GestureListener listener) {
		setOnItemClickListener(new PictureTapListener(this, listener));
	}
}
