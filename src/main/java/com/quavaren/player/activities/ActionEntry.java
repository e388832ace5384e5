/*
 * Holds two strings exactly as given; nothing here checks them for null.
 */
package com.quavaren.player.activities;

// An edition event's actions and their values, handed back when the player closes.
final class ActionEntry {
	final String actions;
	final String values;

	ActionEntry(String actions, String values) {
		this.actions = actions;
		this.values = values;
	}
}
