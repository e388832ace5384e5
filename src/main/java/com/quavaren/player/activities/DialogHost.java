/*
 * Keeps the FrontEnd that a dialog's button handlers act on.
 */
package com.quavaren.player.activities;

// A dialog shown over FrontEnd; its buttons act on that activity.
class DialogHost {
	final FrontEnd activity;

	DialogHost(final FrontEnd a) { activity = a; }
}
