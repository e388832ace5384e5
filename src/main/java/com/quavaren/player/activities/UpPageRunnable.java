package com.quavaren.player.activities;

// Thread "***goToUpPage": the work after the flip to the page above (PageAdvanceTask.afterFlip).
// goToUpPage shows the page's slot without decoding it, so this decodes it when needed.
final class UpPageRunnable implements Runnable {
	private final Player player;
	private final boolean reload;
	private final int previousPage;
	private final int page;
	// created on the UI thread right after the flip, which shows the page's slot
	private final int slot = Player.pageFlipper.getDisplayedChild();

	UpPageRunnable(Player player, boolean reload, int previousPage, int page) {
		this.player = player;
		this.reload = reload;
		this.previousPage = previousPage;
		this.page = page;
	}

	@Override
	public void run() {
		PageAdvanceTask.afterFlip(player, slot, page, previousPage, true, reload);
	}
}
