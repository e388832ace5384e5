/*
 * Tap handler that finds the tapped view among the hotspot store's text elements and passes its
 * id, index, text and repeat flag to Player.playMp3.
 */
package com.quavaren.player.activities;

import android.view.View;

import com.quavaren.player.elements.GestureListener2;
import com.quavaren.player.elements.TextElement;

// A tapped audio (text) element plays its sound file, or stops it when it is the one playing.
class PageChangeListener implements GestureListener2 {
	final Player owner;

	PageChangeListener(final Player o) { owner = o; }

	@Override
	public final void onTap(final View text, final int page, final String content) {
		TextElement[] elements = owner.hotspotStore.elements;
		// A view that is not in the store, or an empty store, does nothing.
		for (int hotspot = 0; elements != null && hotspot < elements.length; hotspot++) {
			if (elements[hotspot] == text) {
				// The page counts from 1, so page 4 reads pageData.pages[3]; the view's tag
				// indexes that page's audio list.
				boolean loop = Player.pageData.pages[page - 1].audios[(Integer) text.getTag()].repeat;
				owner.playMp3(text.getId(), hotspot, content, true, loop);
				return;
			}
		}
	}
}
