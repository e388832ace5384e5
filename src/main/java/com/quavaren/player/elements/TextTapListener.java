/*
 * Forwards clicks to GestureListener2 with the element's page and content, both read at tap time.
 * Without a listener, a tap does nothing.
 */
package com.quavaren.player.elements;

import android.view.View;

// A tap on the audio button asks the listener to play its sound file (TextElement).
final class TextTapListener implements View.OnClickListener {
	final TextElement owner;

	TextTapListener(final TextElement o) { owner = o; }

	@Override
	public final void onClick(final View view) {
		if (owner.listener != null)
			owner.listener.onTap(owner, owner.page, owner.content);
	}
}
