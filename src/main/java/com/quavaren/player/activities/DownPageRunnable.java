/*
 * Passes the flip's reload flag and pages, plus the slot read at construction, to
 * PageAdvanceTask.afterFlip, with true as its fifth argument.
 */
package com.quavaren.player.activities;

// Threads "***goToDownPage" and "***goToUpPage": the work after the flip to the page below or
// above (PageAdvanceTask.afterFlip). Those flips show the page's slot without decoding it, so this
// decodes it when needed.
final class DownPageRunnable implements Runnable {
	private final Player player;
	private final boolean reload;
	private final int previousPage;
	private final int page;
	// created on the UI thread right after the flip, which shows the page's slot
	private final int slot = Player.pageFlipper.getDisplayedChild();

	DownPageRunnable(Player player, boolean reload, int previousPage, int page) {
		this.player = player;
		this.reload = reload;
		this.previousPage = previousPage;
		this.page = page;
	}

	@Override
	public void run() {
		// The slot was read on the UI thread when this object was built. Reading it here on the
		// worker thread could see a later flip's child instead.
		PageAdvanceTask.afterFlip(player, slot, page, previousPage, true, reload);
	}
}
