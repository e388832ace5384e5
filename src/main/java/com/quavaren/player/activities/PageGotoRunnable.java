/*
 * Runs PageAdvanceTask.afterFlip for a goToPage flip with both flags false.
 */
package com.quavaren.player.activities;

// Thread "***goToPage": the work after goToPage's flip (PageAdvanceTask.afterFlip); goToPage
// decodes the page itself, whatever the direction.
final class PageGotoRunnable implements Runnable {
	private final Player player;
	private final int slot;
	private final int page;

	PageGotoRunnable(Player player, int slot, int page, int direction) {
		this.player = player;
		this.slot = slot;
		this.page = page;
	}

	@Override
	public void run() {
		// requestedPage is read when the thread runs, not when the runnable is built.
		PageAdvanceTask.afterFlip(player, slot, page, player.requestedPage, false, false);
	}
}
