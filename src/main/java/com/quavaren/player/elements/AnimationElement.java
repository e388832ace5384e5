/*
 * Extends FrameElement with timed playback. The tick runnable advances one frame every FRAME_MS
 * until the last, and each tap restarts playback from frame 0. initState sets waiting, which stops
 * onLoaded from playing automatically.
 */
package com.quavaren.player.elements;

import android.content.Context;

/**
 * A simple animation: plays its frames once when loaded (unless put in its initial state) and
 * again on every tap.
 */
public class AnimationElement extends FrameElement {
	static final int FRAME_MS = 100;

	AnimationListener listener;
	private boolean waiting;

	private final Runnable tick = new AnimationTickRunnable(this);

	public AnimationElement(Context context, int left, int top, int width, int height, int pageOffset, int elementIndex, int id) {
		super(context, left, top, width, height, pageOffset, elementIndex, id);
		setOnClickListener(new AnimationTapListener(this));
	}

	public void setListener(AnimationListener listener) {
		this.listener = listener;
	}

	@Override
	public void initState() {
		removeCallbacks(tick);
		// Nothing shown here clears waiting again, so once initState has run, frames play only on
		// a tap.
		waiting = true;
		super.initState();
	}

	@Override
	void onLoaded() {
		super.onLoaded();
		if (!waiting)
			play();
	}

	void play() {
		removeCallbacks(tick);
		showFrame(0);
		// The first frame shows at once and each later frame 100 ms apart; five frames reach the
		// last one after 400 ms.
		postDelayed(tick, FRAME_MS);
	}
}
