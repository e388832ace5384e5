/*
 * A click listener that restarts the owner's frames from the start, then passes the owner and its
 * page to the owner's listener, if one is set.
 */
package com.quavaren.player.elements;

import android.view.View;

// A tap plays the animation again and tells its listener (AnimationElement).
final class AnimationTapListener implements View.OnClickListener {
	final AnimationElement owner;

	AnimationTapListener(final AnimationElement o) { owner = o; }

	@Override
	public final void onClick(final View view) {
		owner.play();
		if (owner.listener != null)
			owner.listener.onTap(owner, owner.page);
	}
}
