/*
 * Checks Player.destroyed first, so a post that outlives the activity does nothing.
 */
package com.quavaren.player.activities;

// Shows the top and bottom bars.
final class ShowBarsRunnable implements Runnable {
	private final Player player;

	ShowBarsRunnable(Player player) {
		this.player = player;
	}

	@Override
	public void run() {
		if (!Player.destroyed)
			player.toggleBars(true);
	}
}
