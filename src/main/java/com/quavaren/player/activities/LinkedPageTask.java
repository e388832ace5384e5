/*
 * Subclass that keeps its loads out of the slot's picture count, so PictureLoadCounter never waits
 * for them.
 */
package com.quavaren.player.activities;

// Loads the element a page link points to (from loadPageLinks), as InteractiveElementLoader does.
final class LinkedPageTask extends InteractiveElementLoader {

	LinkedPageTask(Player player) {
		super(player);
	}

	@Override
	boolean countsAsPicture() {
		return false;
	}
}
