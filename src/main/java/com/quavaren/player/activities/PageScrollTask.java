/*
 * On the UI thread, checks that the interactive layer still holds the element index before
 * scrolling it, since the element may be gone by the time the post runs.
 */
package com.quavaren.player.activities;

// Posted by applyPageScroll from another thread: scrolls an element on the UI thread.
final class PageScrollTask implements Runnable {
	private final int index;
	private final int offset;

	PageScrollTask(int index, int offset) {
		this.index = index;
		this.offset = offset;
	}

	@Override
	public void run() {
		if (Player.interactiveLayer.hasElement(index))
			Player.applyPageScroll(index, offset);
	}
}
