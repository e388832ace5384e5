/*
 * An immutable value holding slot, page and state as given; the Player argument is not stored.
 */
package com.quavaren.player.activities;

// A page to load into a flipper slot, with the page's load state.
final class SlotAssignment {
	final int slot;
	final int page;
	final int state;

	SlotAssignment(final Player player, int slot, int page, int state) {
		this.slot = slot;
		this.page = page;
		this.state = state;
	}
}
