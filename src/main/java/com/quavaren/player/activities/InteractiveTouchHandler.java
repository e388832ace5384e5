/*
 * Touch listener that first offers a tap on an animated element to the element's own handling. If
 * that does not take it, the tap goes to the page touch logic of the page currently shown in the
 * flipper.
 */
package com.quavaren.player.activities;

import android.view.View;

import com.quavaren.player.elements.InteractiveTouchListener;

// A tap on an interactive animated element: the element's own action first, otherwise the tap
// goes to the page under it (hotspots, elements, edge taps, bars) as a tap on the page image.
final class InteractiveTouchHandler implements InteractiveTouchListener {
	final Player owner;

	InteractiveTouchHandler(final Player o) { owner = o; }

	@Override
	public final boolean onElementTouch(final View element, final float x, final float y) {
		if (Player.callViewTapped(owner, element))
			return true;
		// The flipper's displayed child selects the slot whose page view receives the tap.
		int slot = Player.pageFlipper.getDisplayedChild();
		return Player.callPageTouch(owner, owner.pageViews[slot], x, y, slot);
	}
}
