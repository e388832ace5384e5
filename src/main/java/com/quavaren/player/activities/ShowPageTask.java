/*
 * Keeps only the element index; when run, it calls the static Player.releaseElement with that
 * index.
 */
package com.quavaren.player.activities;

// Posted by releaseElementById from another thread: releases the element on the UI thread.
final class ShowPageTask implements Runnable {
	private final int index;

	ShowPageTask(int index) {
		this.index = index;
	}

	@Override
	public void run() {
		Player.releaseElement(index);
	}
}
