/*
 * When run, it hands the flipper's displayed slot and Player.currentPage to the page state
 * listener; it does nothing once the activity is destroyed.
 */
package com.quavaren.player.activities;

// Posted restore: the page history restores the state of the page on display.
final class RestoreRunnable implements Runnable {
	private final Player player;

	RestoreRunnable(Player player) {
		this.player = player;
	}

	@Override
	public void run() {
		// nothing is shown while the orientation is unknown
		if (Player.orientationIndex != -1 && !Player.destroyed)
			player.pageStateListener.restorePage(Player.pageFlipper.getDisplayedChild(), Player.currentPage);
	}
}
