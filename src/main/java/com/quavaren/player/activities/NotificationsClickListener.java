/*
 * Click handler that asks FrontEnd to switch notifications; MainPanel installs it on the
 * notifications button.
 */
package com.quavaren.player.activities;

import android.view.View;

// FrontEnd's notifications button.
final class NotificationsClickListener implements View.OnClickListener {
	final FrontEnd owner;

	NotificationsClickListener(final FrontEnd o) { owner = o; }

	@Override
	public final void onClick(final View v) { owner.toggleNotifications(); }
}
