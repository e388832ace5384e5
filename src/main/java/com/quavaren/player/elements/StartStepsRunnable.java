/*
 * Calls AnimatedPage.startSteps when run, so the start can be posted or delayed.
 */
package com.quavaren.player.elements;

// Starts the element's steps from the first (AnimatedPage.startWhenComplete).
final class StartStepsRunnable implements Runnable {
	final AnimatedPage owner;

	StartStepsRunnable(final AnimatedPage o) { owner = o; }

	@Override
	public final void run() { owner.startSteps(); }
}
