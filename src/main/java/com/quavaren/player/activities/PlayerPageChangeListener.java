/*
 * Keeps the owning Player in owner, as a PageEventListener with no members of its own.
 */
package com.quavaren.player.activities;

// Player's default page-event listener (Player.pageListener); the slot has no methods.
final class PlayerPageChangeListener implements PageEventListener {
	final Player owner;

	PlayerPageChangeListener(final Player o) { owner = o; }
}
