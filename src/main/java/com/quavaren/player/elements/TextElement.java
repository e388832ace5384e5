/*
 * A transparent View that draws a translucent white fill while playing and a grey outline when
 * framed, and nothing else. Taps go through TextTapListener with the element's content and page.
 * setPlaying uses postInvalidate, so it may be called off the UI thread.
 */
package com.quavaren.player.elements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * An audio (text) button over the page: its content is the sound file, a tap asks to play it,
 * and it is highlighted while playing.
 */
public class TextElement extends View implements AnnotationView {
	private final Placement placement;
	private final boolean framed;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	GestureListener2 listener;
	String content;
	int page;
	private boolean playing;

	public TextElement(Context context, int left, int top, int width, int height, boolean framed, int pageOffset,
			int elementIndex, int id) {
		super(context);
		placement = new Placement(left, top, width, height, pageOffset);
		this.framed = framed;
		setTag(elementIndex);
		setId(id);
		setOnClickListener(new TextTapListener(this));
	}

	@Override
	public void applyLayout(float scale, RelativeLayout.LayoutParams params, int sampleSize) {
		placement.apply(this, scale, params, sampleSize);
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setListener(GestureListener2 listener) {
		this.listener = listener;
	}

	public void setPage(int page) {
		this.page = page;
	}

	/**
	 * Resets the element to not playing, which removes the fill on the next draw.
	 */
	public void initState() {
		setPlaying(false);
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (playing) {
			paint.setStyle(Paint.Style.FILL);
			// An alpha of 0x40 is about a quarter opaque, so the page shows through the highlight.
			paint.setColor(0x40FFFFFF);
			canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		}
		if (framed) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			paint.setColor(0xFF808080);
			// Inset by 1 so that the 2-pixel stroke, centred on the path, stays inside the view's
			// bounds.
			canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, paint);
		}
	}
}
