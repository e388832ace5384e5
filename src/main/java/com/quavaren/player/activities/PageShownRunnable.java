/*
 * Stops if the player is destroyed or the page was left. It then removes the cover, decodes the
 * page when needed, mounts elements, rebuilds the tiles and loads neighbours and links, in that
 * order, before posting the page update.
 */
package com.quavaren.player.activities;

// The UI-thread part of the work after a flip: decodes, mounts and loads around the page shown in slot (PageAdvanceTask.afterFlip).
final class PageShownRunnable implements Runnable {
	final Player player;
	final int slot;
	final int page;
	final boolean decode;
	final boolean reload;
	final boolean linksReady;

	PageShownRunnable(final Player o, final int s, final int p, final boolean d, final boolean r, final boolean l) {
		player = o;
		slot = s;
		page = p;
		decode = d;
		reload = r;
		linksReady = l;
	}

	@Override
	public final void run() {
		if (Player.destroyed || player.hasLeftPage(page))
			return;
		Player.removeCoverView(player);
		// Decodes when a reload is forced, when the slot is tagged with another page (for example
		// page 4 while page 5 is shown), or when the slot has no image.
		if (decode && (reload || Player.getPageViewId(player, slot) != page || !Player.hasPageImage(player, slot)))
			new PageDecodeTask(player).execute(slot, page, 1, 0, 0, page, 0);
		Player.mountElements(player, slot, page);
		player.mountInteractiveElements(slot, page);
		// The slot's old tiles are removed before buildPageTiles adds the new page's tiles.
		Player.removePageTiles(player, slot);
		player.buildPageTiles(slot);
		PageAdvanceTask.loadNeighbours(player, slot);
		// Links are loaded here only when the caller has not already made them ready.
		if (!linksReady)
			Player.loadPageLinks(player, page);
		Player.requestActivationLinks(player, slot, page);
		Player.startFailSafeThread(player);
		Player.postPageUpdate(player, page);
	}
}
