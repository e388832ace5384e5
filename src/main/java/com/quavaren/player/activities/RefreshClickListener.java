/*
 * Ignores taps while owner.downloading is set; otherwise it posts a RefreshRunnable to the owner's
 * handler, so the reload runs later on that handler's thread.
 */
package com.quavaren.player.activities;

import android.view.View;

// The Refresh button: reloads the list unless a download runs.
final class RefreshClickListener implements View.OnClickListener {
	final FrontEnd owner;

	RefreshClickListener(final FrontEnd o) { owner = o; }

	@Override
	public final void onClick(final View v) { if (!owner.downloading) owner.handler.post(new RefreshRunnable(owner)); }
}
