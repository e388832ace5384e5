/*
 * A FrameLayout element with two layers: a content ImageView that shows frames, and an optional
 * overlay frame view. Its steps are registered one by one, and once the count is reached they play
 * from step 1, skipping steps that were left out. clearSteps resets the program, and the add…State
 * methods fill the parallel starts and ends lists. prepareStep must come before each
 * setStepAnimation, and every step needs either setStepAnimation or skipStep. Anything that
 * touches animators goes through onUi, because steps may be built on other threads.
 */
package com.quavaren.player.elements;

import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import java.util.ArrayList;
import java.util.List;

/**
 * An animated element over a page: a content view that plays frames and a frame (overlay) view,
 * moved by a program of animation steps numbered from 1.
 */
public class AnimatedPage extends FrameLayout implements AnnotationView {
	public int pageNumber; // 1-based page of the element
	public int state; // 0 not loaded, 1 loading, 2 ready
	public int downloadState; // 1 once its files are downloaded

	private final Placement placement;
	private final int elementIndex;
	final int frameCount;
	final int duration;
	private final String url;
	private final boolean masked;
	final ImageView content;
	private final ImageView frame;
	/**
	 * The starts and ends lists run in parallel: index 0 is the element's own position and index n
	 * belongs to step n.
	 */
	private final List<PagePosition> starts = new ArrayList<PagePosition>();
	private final List<PagePosition> ends = new ArrayList<PagePosition>();
	/**
	 * Steps are keyed by step number; a step removed by skipStep is absent, and playStep passes
	 * over it.
	 */
	private final SparseArray<AnimatorSet> steps = new SparseArray<AnimatorSet>();
	private final SparseArray<String> labels = new SparseArray<String>();
	private int stepCount;
	/**
	 * This counts the steps registered so far, whether set or skipped, and startWhenComplete
	 * compares it with stepCount.
	 */
	private int registered;
	/**
	 * This is the step number that the next setStepAnimation stores its set under.
	 */
	private int preparedStep;
	int currentStep;
	private boolean animated;
	boolean running;
	boolean paused;
	private AnimatorSet forward;
	private AnimatorSet backward;
	Bitmap[] frames;
	int frameStart;
	int frameIndex;
	int frameEnd;
	boolean frameLoop;
	boolean framesRunning;
	private boolean interactive;
	private InteractiveTouchListener touchListener;
	private String trigger;
	private String basePath = "";
	private int screenWidth;
	private int screenHeight;

	/**
	 * Every step's set gets this listener, in setStepAnimation.
	 */
	private final AnimatorListenerAdapter nextStep = new NextStepListener(this);

	final Runnable frameTick = new FrameTickRunnable(this);

	public AnimatedPage(Context context, int left, int top, int width, int height, float scale, int page, int pageOffset,
			int elementIndex, int frameCount, int duration, String url, boolean hasOverlay, boolean masked) {
		super(context);
		this.placement = new Placement(left, top, width, height, pageOffset);
		this.pageNumber = page;
		this.elementIndex = elementIndex;
		this.frameCount = frameCount;
		this.duration = duration;
		this.url = url;
		this.masked = masked;
		content = new ImageView(context);
		content.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		frame = new ImageView(context);
		frame.setScaleType(ImageView.ScaleType.FIT_XY);
		frame.setVisibility(hasOverlay ? VISIBLE : GONE);
		addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The layout size is rounded at the given scale; for example, a width of 200 at scale 1.5
		// gives 300.
		setLayoutParams(new RelativeLayout.LayoutParams(Math.round(width * scale), Math.round(height * scale)));
		// clearSteps seeds index 0 of starts and ends, so it has to run after placement is set.
		clearSteps();
	}

	@Override
	public void applyLayout(float scale, RelativeLayout.LayoutParams page, int sampleSize) {
		placement.apply(this, scale, page, sampleSize);
	}

	public void setScreenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	public void setInteractive(boolean interactive) {
		this.interactive = interactive;
	}

	public void setTouchListener(InteractiveTouchListener listener) {
		touchListener = listener;
	}

	/** A tap starts the steps of an element that has a trigger; the others start when set up. */
	public void setTrigger(String trigger) {
		this.trigger = trigger;
	}

	public void setBasePath(String basePath) {
		this.basePath = basePath == null ? "" : basePath;
	}

	public boolean isLoadable() {
		return url != null && url.length() > 0;
	}

	/** Where the frames come from: the url, resolved against the base path when relative. */
	public String getSource() {
		return url.contains(":") || url.startsWith("/") ? url : basePath + url;
	}

	/** Hands the decoded frames to the element (from any thread); it is then ready. */
	public void setFrames(final Bitmap[] decoded) {
		post(new SetFramesRunnable(this, decoded));
	}

	public ImageView getContentView() {
		return content;
	}

	public ImageView getFrameView() {
		return frame;
	}

	public int getState() {
		return state;
	}

	public boolean isReady() {
		return state == 2;
	}

	/** The element shows frames, no text: 0. */
	public int getFontSize() {
		return 0;
	}

	public boolean needsReload() {
		return state == 0 && isLoadable();
	}

	public void setLoading(boolean loading) {
		// When loading ends, the state depends on whether frames arrived: 2 if they did, 0 if they
		// did not.
		state = loading ? 1 : frames != null ? 2 : 0;
	}

	public int getElementIndex() {
		return elementIndex;
	}

	public boolean hasPage(int page) {
		return pageNumber == page;
	}

	/** Elements of one page hide together while the page is zoomed. */
	public int getGroup() {
		return pageNumber;
	}

	public int getOffsetX() {
		return placement.left;
	}

	public int getOffsetY() {
		return placement.top;
	}

	/** The step the element has reached, the argument its show animation resumes from. */
	public int getCurrentStep() {
		return currentStep;
	}

	/** A masked element cannot follow a zoom and is hidden meanwhile. */
	public boolean isCovered() {
		return masked;
	}

	public boolean isOnScreen() {
		if (getVisibility() != VISIBLE || getParent() == null)
			return false;
		// With no screen size set, the element counts as on screen whenever it is attached and
		// visible.
		if (screenWidth == 0 || screenHeight == 0)
			return true;
		float x = getX();
		float y = getY();
		// The element must overlap the screen on both axes. For example, at x = -50 with width 40,
		// the right edge is at -10, so the element is off screen.
		return x < screenWidth && x + getWidth() > 0 && y < screenHeight && y + getHeight() > 0;
	}

	public void hideImage() {
		setVisibility(INVISIBLE);
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public boolean isPopupVisible() {
		return getVisibility() == VISIBLE;
	}

	/** Shows or hides the element, playing its forward or backward animation when it has one. */
	public void setPopupVisible(boolean visible) {
		setVisibility(visible ? VISIBLE : INVISIBLE);
		AnimatorSet set = visible ? forward : backward;
		if (set != null)
			set.start();
	}

	/** Scrolls the content horizontally inside the element. */
	public void scrollTo(int offset) {
		scrollTo(offset, 0);
	}

	public void playFrames(int count) {
		playFrameRange(0, count, 0);
	}

	/** Plays count frames from index; a non-zero option repeats the range until stopped. */
	public void playFrameRange(int index, int count, int option) {
		// Removing any queued tick first keeps two tick chains from running over one range.
		removeCallbacks(frameTick);
		frameStart = index;
		frameIndex = index;
		// frameEnd is index + count; for example, index 2 with count 3 gives 5.
		frameEnd = index + count;
		frameLoop = option != 0;
		framesRunning = true;
		post(frameTick);
	}

	public void clearSteps() {
		// stop runs before the steps are cleared, so the set currently playing can still be found
		// and cancelled.
		stop();
		starts.clear();
		ends.clear();
		starts.add(new PagePosition(placement.left, placement.top, 100, 100, 0, 0, 0, 0, 0));
		ends.add(new PagePosition(placement.left, placement.top, 100, 100, 0, 0, 0, 0, 0));
		steps.clear();
		labels.clear();
		stepCount = 0;
		registered = 0;
		currentStep = 0;
		animated = false;
		forward = null;
		backward = null;
	}

	public void addStartState(int x, int y, float alpha, float scale, float rotation, int panX, int panY, boolean motion,
			int motionX, int motionY) {
		starts.add(position(x, y, alpha, scale, rotation, panX, panY, motion, motionX, motionY));
	}

	public void addEndState(int x, int y, float alpha, float scale, float rotation, int panX, int panY, boolean motion,
			int motionX, int motionY) {
		ends.add(position(x, y, alpha, scale, rotation, panX, panY, motion, motionX, motionY));
	}

	private static PagePosition position(int x, int y, float alpha, float scale, float rotation, int panX, int panY,
			boolean motion, int motionX, int motionY) {
		// Alpha, scale and rotation are rounded to whole numbers. Motion offsets are 0 unless
		// motion is set. PagePosition takes the motion offsets before the pan values.
		return new PagePosition(x, y, Math.round(alpha), Math.round(scale), Math.round(rotation), motion ? motionX : 0,
				motion ? motionY : 0, panX, panY);
	}

	/** Index 0 is the element's own position; step n is at index n. */
	public PagePosition getStartPosition(int step) {
		// ArrayList.get throws for a step that has no position added yet.
		return starts.get(step);
	}

	public PagePosition getEndPosition(int step) {
		return ends.get(step);
	}

	public void prepareStep(int step, String label) {
		preparedStep = step;
		labels.put(step, label);
	}

	public void markAnimated() {
		animated = true;
	}

	public void setStepAnimation(AnimatorSet set, int count) {
		set.addListener(nextStep);
		// The set is stored under the number from the last prepareStep, not under count, which is
		// the total number of steps.
		steps.put(preparedStep, set);
		stepCount = count;
		registered++;
		startWhenComplete();
	}

	public void skipStep(int step) {
		steps.remove(step);
		registered++;
		startWhenComplete();
	}

	private void startWhenComplete() {
		// For example, with stepCount 3, two set steps and one skipped step make registered 3.
		// markAnimated only sets its flag, so it has to be called before the last registration for
		// the steps to start on their own.
		if (trigger == null && animated && stepCount > 0 && registered >= stepCount)
			onUi(new StartStepsRunnable(this));
	}

	/** Animators run on the UI thread only; the steps are built on others too. */
	private void onUi(Runnable action) {
		if (Looper.myLooper() == Looper.getMainLooper())
			action.run();
		else
			post(action);
	}

	/** Puts the element in the state of its first step; end and delay belong to the step itself. */
	public void setInitialState(int startX, int endX, int startY, int endY, float startScale, float startAlpha,
			float startRotation, int motionX, int motionY, long startDelay, float scale) {
		// Translation is measured from the element's placement at the current scale; for example,
		// startX 120 with left 100 at scale 2 gives 40.
		setTranslationX((startX - placement.left) * scale);
		setTranslationY((startY - placement.top) * scale);
		// Scale and alpha arrive as percentages, so 100 becomes 1.0.
		setScaleX(startScale / 100);
		setScaleY(startScale / 100);
		if (startAlpha != Integer.MAX_VALUE)
			setAlpha(startAlpha / 100);
		setRotation(startRotation);
		// The pivot changes only when a motion offset is given; otherwise the view keeps its
		// current pivot.
		if (motionX != 0 || motionY != 0) {
			setPivotX(motionX * scale);
			setPivotY(motionY * scale);
		}
	}

	public void setForwardAnimation(AnimatorSet set) {
		forward = set;
	}

	public void setBackwardAnimation(AnimatorSet set) {
		backward = set;
	}

	/** The first step labelled "loop", or -1. */
	public int getLoopStart() {
		// A SparseArray's keys come back in ascending order, so the lowest-numbered labelled step
		// wins.
		for (int i = 0; i < labels.size(); i++) {
			if ("loop".equalsIgnoreCase(labels.valueAt(i)))
				return labels.keyAt(i);
		}
		return -1;
	}

	/**
	 * 0-based index of the step the loop restarts from, or Integer.MAX_VALUE; the loop starts at
	 * its labelled step whatever number of frames (frameCount) the element plays.
	 */
	public int findLoopStep(int frameCount) {
		int start = getLoopStart();
		// For example, a loop label on step 3 of 5 gives 2. A label on step 0 or past stepCount
		// gives Integer.MAX_VALUE.
		return start < 1 || start > stepCount ? Integer.MAX_VALUE : start - 1;
	}

	void startSteps() {
		running = true;
		playStep(1);
	}

	void playStep(int step) {
		// Skipped steps are passed over; for example, with step 2 removed, playStep(2) plays step
		// 3.
		while (step <= stepCount && steps.get(step) == null)
			step++;
		// Running past the last step marks the program as finished.
		if (step > stepCount) {
			running = false;
			return;
		}
		currentStep = step;
		steps.get(step).start();
	}

	public boolean isRunning() {
		return running || framesRunning;
	}

	public void stop() {
		running = false;
		framesRunning = false;
		removeCallbacks(frameTick);
		AnimatorSet current = steps.get(currentStep);
		if (current != null)
			onUi(new CancelStepRunnable(current));
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
		// Only a step that is running is paused or resumed.
		final AnimatorSet current = running ? steps.get(currentStep) : null;
		if (current != null)
			onUi(new PauseStepRunnable(current, paused));
		// Resuming posts frameTick again so that frame playback continues.
		if (!paused && framesRunning)
			post(frameTick);
	}

	/** Stops the element and frees its frames; it must be loaded again. */
	public void release() {
		stop();
		content.setImageDrawable(null);
		Frames.recycle(frames);
		frames = null;
		// State 0 makes needsReload true again while the element is still loadable.
		state = 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!interactive)
			return false;
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// A tap restarts a triggered program only once the previous run has finished.
			if (trigger != null && !running)
				startSteps();
			if (touchListener != null)
				touchListener.onElementTouch(this, getX() + event.getX(), getY() + event.getY());
		}
		// Returning true for ACTION_DOWN is what makes the later ACTION_UP arrive.
		return true;
	}
}
