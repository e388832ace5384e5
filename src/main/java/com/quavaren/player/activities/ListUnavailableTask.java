/*
 * Runnable that asks FrontEnd to show that no list is available, posted through its handler.
 */
package com.quavaren.player.activities;

// Posted when no list could be had at all.
final class ListUnavailableTask implements Runnable {
	final FrontEnd owner;

	ListUnavailableTask(final FrontEnd o) { owner = o; }

	@Override
	public final void run() { owner.showListUnavailable(); }
}
