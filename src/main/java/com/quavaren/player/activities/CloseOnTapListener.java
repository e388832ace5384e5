/*
 * Any click on the view finishes the PicFull activity.
 */
package com.quavaren.player.activities;

import android.view.View;

// A tap on the picture closes it (PicFull).
final class CloseOnTapListener implements View.OnClickListener {
	final PicFull owner;

	CloseOnTapListener(final PicFull o) { owner = o; }

	@Override
	public final void onClick(final View view) { owner.finish(); }
}
