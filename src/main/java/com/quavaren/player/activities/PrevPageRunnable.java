package com.quavaren.player.activities;

// Thread "***goToPrevPage": the work after the flip to the previous page (PageAdvanceTask.afterFlip).
final class PrevPageRunnable implements Runnable {
	private final Player player;
	private final boolean reload;
	private final int slot;
	private final int page;

	PrevPageRunnable(Player player, boolean reload, int slot, int page) {
		this.player = player;
		this.reload = reload;
		this.slot = slot;
		this.page = page;
	}

	@Override
	public void run() {
		PageAdvanceTask.afterFlip(player, slot, page, player.requestedPage, false, reload);
	}
}
