/*
 * Writes both values in one commit, under the key "last" and under the catalogue id as a string,
 * for example "42"; commit writes synchronously.
 */
package com.quavaren.player.activities;

// Thread "***saveRecent" (onCreate): stores the edition opened last and, per edition, when it was opened, in "Recent".
final class RecentSaver implements Runnable {
	private final Player player;

	RecentSaver(Player player) {
		this.player = player;
	}

	@Override
	public void run() {
		player.getSharedPreferences("Recent", Player.MODE_PRIVATE).edit().putInt("last", Player.catalogueId)
				.putLong(Integer.toString(Player.catalogueId), System.currentTimeMillis()).commit();
	}
}
