/*
 * Runnable that calls onListProcessed on FrontEnd's callbacks when its handler runs it.
 */
package com.quavaren.player.activities;

// ListLoader.proceed: posted after the list.
final class ListProcessedTask implements Runnable {
	final FrontEnd owner;

	ListProcessedTask(final FrontEnd o) { owner = o; }

	@Override
	public final void run() { owner.callbacks.onListProcessed(); }
}
