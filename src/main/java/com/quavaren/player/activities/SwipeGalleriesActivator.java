/*
 * Fetches each swipe source of one page into the cache, in order. It stops at once if the activity
 * is destroyed or an abort is requested. Only a full pass marks the page activated and counts a
 * step for the slot.
 */
package com.quavaren.player.activities;

/**
 * Thread "***activateSwipeGalleries#page": activates the swipe galleries of a page on screen
 * (their sources in the cache), then counts the step for the slot.
 */
final class SwipeGalleriesActivator implements Runnable {
	private final Player player;
	private final int slot;
	private final int page;

	SwipeGalleriesActivator(Player player, int slot, int page) {
		this.player = player;
		this.slot = slot;
		this.page = page;
	}

	@Override
	public void run() {
		int index = page - 1;
		// With no edition, or a page number outside it, the thread ends having done and counted
		// nothing.
		if (Player.pageData == null || index < 0 || index >= Player.pageData.pages.length)
			return;
		if (Player.pageData.pages[index].swipes != null) {
			for (int i = 0; i < Player.pageData.pages[index].swipes.length; i++) {
				if (Player.destroyed || player.abortRequested)
					return;
				if (Player.pageData.pages[index].swipes[i] != null)
					AnimationLoader.fetch(player, Player.pageData.pages[index].swipes[i].source,
							Player.pageData.pages[index].swipes[i].id, "swipe");
			}
		}
		Player.pageData.pages[index].swipeGalleriesActivated = true;
		// The step counts only if the page is still in that slot. The increment runs under the
		// array's lock because this is a background thread.
		if (Player.isPageVisible(slot, page)) {
			synchronized (player.pageDownloadCounts) {
				player.pageDownloadCounts[slot]++;
			}
		}
	}
}
