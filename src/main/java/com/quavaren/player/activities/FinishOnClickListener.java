/*
 * Dialog button listener that finishes the activity held by its DialogHost, whichever button is
 * pressed.
 */
package com.quavaren.player.activities;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener {
	final DialogHost owner;

	FinishOnClickListener(final DialogHost o) { owner = o; }

	@Override
	public final void onClick(final DialogInterface dialog, final int which) { owner.activity.finish(); }
}
