/*
 * Merges linkResolver's links and activations into one list with no nulls or duplicates, keeping
 * only downloaded elements. It hands that list to player.activateLinks only if the list is not
 * empty, the player is alive, and the resolver still belongs to the same page.
 */
package com.quavaren.player.activities;

import java.util.ArrayList;
import java.util.List;

/**
 * Thread "***getLinksForActivation": gathers the link targets of the page (links and activation
 * links of linkResolver) that are downloaded, and has them activated.
 */
final class ActivationLinksLoader implements Runnable {
	private final Player player;
	private final int slot;
	private final int page;

	ActivationLinksLoader(Player player, int slot, int page) {
		this.player = player;
		this.slot = slot;
		this.page = page;
	}

	@Override
	public void run() {
		LinkResolver resolver = player.linkResolver;
		List<Integer> targets = new ArrayList<Integer>();
		collect(resolver.links, targets);
		collect(resolver.activations, targets);
		if (!targets.isEmpty() && !Player.destroyed && !player.hasLeftPage(page) && resolver.matchesPage(page))
			player.activateLinks(slot, targets);
	}

	private static void collect(List<Integer> ids, List<Integer> targets) {
		if (ids == null)
			return;
		// Iterates over a copy rather than the resolver's own list. Order is first seen: links
		// [3,5] and activations [5,7], all downloaded, give [3,5,7].
		for (Integer id : new ArrayList<Integer>(ids)) {
			if (id != null && Player.isElementDownloaded(id) && !targets.contains(id))
				targets.add(id);
		}
	}
}
