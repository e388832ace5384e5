/*
 * Worker that waits for an animated element to start and then stop. It then builds a new step
 * list, made of a transition step plus copies of the loop step and the steps after it, and hands
 * that list to Player.runAnimationSequence. The element is read from Player.interactiveLayer by
 * index and compared by identity on every poll, so a remounted element ends the thread.
 */
package com.quavaren.player.activities;

import com.quavaren.player.content.PageLoader;
import com.quavaren.player.elements.AnimatedPage;
import java.util.ArrayList;
import java.util.List;

/**
 * Thread "***createLoopAnim#" (runAnimationSequence): once the element's steps have played, plays
 * them again from the loop step (escape): a step back from where the last step (zero) ended to
 * where the loop step starts, the loop step and the steps after it (rest). Setting up that program
 * starts another of these threads, so the loop goes on while the element stays on its page.
 */
final class LoopAnimationRunnable implements Runnable {
	/**
	 * The interval between checks of the element's running state.
	 */
	private static final long POLL_MS = 100L;
	private final PageLoader escape;
	private final PageLoader zero;
	private final int elementIndex;
	private final int page;
	private final List<PageLoader> rest;

	LoopAnimationRunnable(PageLoader escape, PageLoader zero, int elementIndex, int loopStep, int page,
			List<PageLoader> rest) {
		this.escape = escape;
		this.zero = zero;
		this.elementIndex = elementIndex;
		this.page = page;
		this.rest = rest;
	}

	@Override
	public void run() {
		if (!Player.interactiveLayer.hasElement(elementIndex))
			return;
		AnimatedPage element = Player.interactiveLayer.elements[elementIndex];
		// the program plays once, then the loop takes over
		if (!waitFor(element, true) || !waitFor(element, false))
			return;
		List<PageLoader> loop = new ArrayList<PageLoader>();
		loop.add(stepBack());
		loop.add(escape.copy());
		for (PageLoader step : rest)
			loop.add(step.copy());
		// Every step is given the new program's length, for example 4 for the step back, the loop
		// step and two following steps.
		for (PageLoader step : loop)
			step.stepCount = loop.size();
		Player.runAnimationSequence(loop, page, null);
	}

	// Waits until the element runs (or stops); false once it left its page or the player stopped.
	private boolean waitFor(AnimatedPage element, boolean running) {
		// Each pass sleeps POLL_MS and repeats the exit checks, so a destroyed player, stopped
		// animations or a replaced element end the wait.
		while (element.isRunning() != running) {
			if (Player.destroyed || Player.animationsStopped || !Player.interactiveLayer.hasElement(elementIndex)
					|| Player.interactiveLayer.elements[elementIndex] != element)
				return false;
			Player.sleepUnlessStopped(POLL_MS);
		}
		return true;
	}

	// From the end of the last step to the start of the loop step ; unset values stay put.
	private PageLoader stepBack() {
		// The step back starts as a copy of the last step with its label, trigger, flags, frame
		// count and delay cleared, and its start set to the last step's end.
		PageLoader back = zero.copy();
		back.label = null;
		back.trigger = null;
		back.skipped = false;
		back.reloadsPage = false;
		back.frameCount = 0;
		back.startDelay = 0;
		back.startX = zero.endX;
		back.startY = zero.endY;
		back.startAlpha = zero.endAlpha;
		back.startScale = zero.endScale;
		back.startRotation = zero.endRotation;
		back.startOffsetX = zero.endOffsetX;
		back.startOffsetY = zero.endOffsetY;
		// Each end is the loop step's start unless that start is Integer.MAX_VALUE, the unset
		// marker, in which case the value stays where the last step ended; escape.startX MAX_VALUE
		// with zero.endX 120 gives endX 120.
		back.endX = target(escape.startX, zero.endX);
		back.endY = target(escape.startY, zero.endY);
		back.endAlpha = target(escape.startAlpha, zero.endAlpha);
		back.endScale = target(escape.startScale, zero.endScale);
		back.endRotation = target(escape.startRotation, zero.endRotation);
		// The offsets take the loop step's start directly, with no unset check.
		back.endOffsetX = escape.startOffsetX;
		back.endOffsetY = escape.startOffsetY;
		return back;
	}

	private static int target(int loopStart, int current) {
		return loopStart == Integer.MAX_VALUE ? current : loopStart;
	}
}
