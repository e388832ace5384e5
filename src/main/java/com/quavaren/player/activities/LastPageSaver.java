/*
 * Writes the current page under the catalogue id as key. commit blocks until the value is written,
 * so this runs on its own thread.
 */
package com.quavaren.player.activities;

// Thread "###saveLastPageVisited" (finish): stores the page shown last, per edition, in "LastPage".
final class LastPageSaver implements Runnable {
	private final Player player;

	LastPageSaver(Player player) {
		this.player = player;
	}

	@Override
	public void run() {
		player.getSharedPreferences("LastPage", Player.MODE_PRIVATE).edit()
				.putInt(Integer.toString(Player.catalogueId), Player.currentPage).commit();
	}
}
