/*
 * Posted task that registers the view for a context menu and opens it, and is skipped when the
 * player is destroyed or finishing.
 */
package com.quavaren.player.activities;

import android.view.View;

// Posted after openOptionsMenu on devices without a menu key: offers the same items as a context
// menu of the view (onCreateContextMenu unregisters the view again).
final class MenuOpenTask implements Runnable {
	private final Player player;
	private final View view;

	MenuOpenTask(Player player, View view) {
		this.player = player;
		this.view = view;
	}

	@Override
	public void run() {
		if (Player.destroyed || player.isFinishing())
			return;
		// Registration comes first, so that opening the menu calls the activity's context-menu
		// creation for this view.
		player.registerForContextMenu(view);
		player.openContextMenu(view);
	}
}
