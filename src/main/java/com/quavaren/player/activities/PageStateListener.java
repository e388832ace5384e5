/*
 * Both methods receive the flipper slot together with the page number.
 */
package com.quavaren.player.activities;

// Page history: told about the page being left and asked to restore the page shown.
public interface PageStateListener {
	void onPageLeft(int slot, int page);

	void restorePage(int slot, int page);
}
