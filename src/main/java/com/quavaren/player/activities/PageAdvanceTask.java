/*
 * Work done after a page flip. run calls the static afterFlip, passing the player's requested page
 * as the page left. afterFlip waits out the slide, resets the slot's counts and file cache, then
 * posts PageShownRunnable to carry on on the UI thread. loadNeighbours is the step that fills the
 * other slots with decode tasks.
 */
package com.quavaren.player.activities;

/**
 * Threads "***goToNextPage" and "***goToPrevPage": the work after the flip to the next or previous
 * page (afterFlip). The other goTo* threads (PageGotoRunnable, DownPageRunnable) share it.
 */
final class PageAdvanceTask implements Runnable {
	// the page slides in within this time
	static final long FLIP_MS = 500L;
	private final Player player;
	private final boolean reload;
	private final int slot;
	private final int page;

	PageAdvanceTask(Player player, boolean reload, int slot, int page) {
		this.player = player;
		this.reload = reload;
		this.slot = slot;
		this.page = page;
	}

	@Override
	public void run() {
		// Passes decode as false, and the page requested before this flip as the page left.
		afterFlip(player, slot, page, player.requestedPage, false, reload);
	}

	/**
	 * Runs on the flip's thread once page shows in slot (from the page left): lets the flip end,
	 * restarts the slot's load count and reports the page shown, then on the UI thread decodes the
	 * page when decode is set (up/down flips start no decode themselves), mounts its elements,
	 * loads the neighbour pages into their slots, starts link loading and the fail-safe that ends
	 * the loading state. Stops when another flip has started meanwhile.
	 */
	static void afterFlip(final Player player, final int slot, final int page, int from, final boolean decode,
			final boolean reload) {
		// The sleep lets the slide finish before any work; the check after it drops the run if the
		// player was destroyed or the user flipped away meanwhile.
		Player.sleepUnlessDestroyed(FLIP_MS);
		if (Player.destroyed || player.hasLeftPage(page))
			return;
		synchronized (player.pageDownloadCounts) {
			// The slot's download count restarts at 0 for the new page, under the array's lock.
			player.pageDownloadCounts[slot] = 0;
		}
		Player.reportPageShown(player, page);
		// Link readiness is found here on the flip thread and passed along, so the UI thread does
		// not have to compute it.
		final boolean linksReady = Player.areLinksReady(player, page);
		// the direction of the move decides which neighbour's files are cached
		player.requestedPage = from;
		Player.updateFileCache(player, page);
		// requestedPage holds the page left only for the cache update, then goes back to the page
		// shown.
		player.requestedPage = page;
		Player.delayHandler.post(new PageShownRunnable(player, slot, page, decode, reload, linksReady));
	}

	// Decodes the previous and next pages (and, with sub pages, those of the spread) into their slots.
	static void loadNeighbours(Player player, int slot) {
		// forceRedraw switches to the spread assignment of slots.
		SlotAssignment[] assignments = player.forceRedraw ? Player.assignSpreadSlots(player, slot)
				: Player.assignSlots(player, slot);
		for (SlotAssignment next : assignments) {
			// A slot is decoded only when it is a different slot, holds a real page above 0, has a
			// view, and shows another page or no image yet; a slot already showing page 5 with its
			// image, for assignment page 5, is skipped.
			if (next != null && next.slot != slot && next.page > 0 && player.pageViews[next.slot] != null
					&& (Player.getPageViewId(player, next.slot) != next.page || !Player.hasPageImage(player, next.slot)))
				new PageDecodeTask(player).execute(next.slot, next.page, 0, 0, 0, next.page, 0);
		}
	}
}
