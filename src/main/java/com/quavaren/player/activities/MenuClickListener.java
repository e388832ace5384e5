/*
 * Click handler that passes the clicked view on to Player.showOptionsMenu.
 */
package com.quavaren.player.activities;

import android.view.View;

// The menu button: opens the player's options menu.
final class MenuClickListener implements View.OnClickListener {
	final Player owner;

	MenuClickListener(final Player o) { owner = o; }

	@Override
	public final void onClick(final View view) { owner.showOptionsMenu(view); }
}
