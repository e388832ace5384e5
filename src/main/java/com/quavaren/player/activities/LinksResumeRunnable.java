/*
 * Posted task that unpauses each element id in the owner's links. It does nothing if the player
 * was destroyed or another page is shown by the time it runs.
 */
package com.quavaren.player.activities;

// Resumes the elements the page's links point to while page is still shown (ActivateLinksRunnable).
final class LinksResumeRunnable implements Runnable {
	final ActivateLinksRunnable owner;
	final int page;

	LinksResumeRunnable(final ActivateLinksRunnable o, final int p) {
		owner = o;
		page = p;
	}

	@Override
	public final void run() {
		if (Player.destroyed || page != Player.currentPage)
			return;
		// Entries that are not Integer are skipped.
		for (Object id : owner.links) {
			if (id instanceof Integer)
				Player.setElementPaused((Integer) id, false);
		}
	}
}
