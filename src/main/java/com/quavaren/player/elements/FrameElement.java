/*
 * A base ImageView element. startLoading decodes frames on a worker thread, FramesLoadedRunnable
 * brings them back, and onLoaded shows the current frame. Subclasses move through the frames with
 * showFrame. Placement handles the layout at each zoom.
 */
package com.quavaren.player.elements;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * An element that shows frames decoded from its content: a directory of images (sorted by name)
 * or one image file.
 */
abstract class FrameElement extends ImageView implements AnnotationView {
	final Placement placement;
	int page;
	/**
	 * Frames start as an empty array, so showFrame before loading shows nothing and does not fail.
	 */
	Bitmap[] frames = new Bitmap[0];
	int frame;
	private String content;

	FrameElement(Context context, int left, int top, int width, int height, int pageOffset, int elementIndex, int id) {
		super(context);
		placement = new Placement(left, top, width, height, pageOffset);
		setScaleType(ScaleType.FIT_XY);
		// The element index is stored as the view's tag.
		setTag(elementIndex);
		setId(id);
	}

	@Override
	public void applyLayout(float scale, RelativeLayout.LayoutParams params, int sampleSize) {
		placement.apply(this, scale, params, sampleSize);
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setPage(int page) {
		this.page = page;
	}

	/** Back to the first frame, waiting for a tap. */
	public void initState() {
		showFrame(0);
	}

	/** Decodes the frames off the UI thread, then shows them; call again once the content is downloaded. */
	public void startLoading() {
		// The content must be set before this call, because its current value is handed to the
		// worker.
		new Thread(new FrameDecodeRunnable(this, content), "***loadElementFrames").start();
	}

	/** Called on the UI thread once the frames are in. */
	void onLoaded() {
		// The current frame is clamped to the decoded range; for example, frame 7 with 5 frames
		// shows 4, and with no frames the element shows nothing.
		showFrame(Math.min(frame, Math.max(0, frames.length - 1)));
	}

	final void showFrame(int index) {
		frame = index;
		// An index beyond the frames clears the image but is still stored as the current frame.
		setImageBitmap(index < frames.length ? frames[index] : null);
	}
}
