package com.quavaren.player.elements;

import android.content.Context;
import android.view.View;

/**
 * A simple animation: plays its frames once when loaded (unless put in its initial state) and
 * again on every tap.
 */
public class AnimationElement extends FrameElement {
	private static final int FRAME_MS = 100;

	private AnimationListener listener;
	private boolean waiting;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (frame + 1 < frames.length) {
				showFrame(frame + 1);
				postDelayed(this, FRAME_MS);
			}
		}
	};

	public AnimationElement(Context context, int left, int top, int width, int height, int pageOffset, int elementIndex, int id) {
		super(context, left, top, width, height, pageOffset, elementIndex, id);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				play();
				if (listener != null)
					listener.onTap(AnimationElement.this, page);
			}
		});
	}

	public void setListener(AnimationListener listener) {
		this.listener = listener;
	}

	@Override
	public void initState() {
		removeCallbacks(tick);
		waiting = true;
		super.initState();
	}

	@Override
	void onLoaded() {
		super.onLoaded();
		if (!waiting)
			play();
	}

	private void play() {
		removeCallbacks(tick);
		showFrame(0);
		postDelayed(tick, FRAME_MS);
	}
}
