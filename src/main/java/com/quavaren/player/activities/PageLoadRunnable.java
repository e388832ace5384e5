/*
 * Carries an element index, a view child and an order string to Player.attachElementView. The call
 * is skipped if the player was destroyed between posting and running.
 */
package com.quavaren.player.activities;

// Posted by requestImage from another thread: loads the element image on the UI thread.
final class PageLoadRunnable implements Runnable {
	private final int elementIndex;
	private final int viewChild;
	private final String order;

	PageLoadRunnable(int elementIndex, int viewChild, String order) {
		this.elementIndex = elementIndex;
		this.viewChild = viewChild;
		this.order = order;
	}

	@Override
	public void run() {
		if (!Player.destroyed)
			Player.attachElementView(elementIndex, viewChild, order);
	}
}
