/*
 * Both callbacks ignore the slot and pass the owner and the page on, so a page is reported the
 * same way whichever slot holds it.
 */
package com.quavaren.player.activities;

// Player's default page-state listener (Player.pageStateListener): reports a page as hidden when
// it is left and as shown again when the player resumes on it.
final class PlayerPageStateListener implements PageStateListener {
	final Player owner;

	PlayerPageStateListener(final Player o) { owner = o; }

	@Override
	public final void onPageLeft(final int slot, final int page) { Player.reportPageHidden(owner, page); }

	@Override
	public final void restorePage(final int slot, final int page) { Player.reportPageShown(owner, page); }
}
