/*
 * Receives GCM registration results for FrontEnd, records the new notification status, tells the
 * user with a short toast and logs failures. Only status 103 on register and 203 on unregister
 * count as success; they store status 1 or 2, and any other code leaves the status as it was. The
 * notifications panel is refreshed in every case.
 */
package com.quavaren.player.activities;

import android.util.Log;
import android.widget.Toast;

import com.quavaren.player.gcm.GcmCallback;

import info.slovenia.catalogues.R;

final class GcmRegistrationListener implements GcmCallback {
	final FrontEnd owner;

	GcmRegistrationListener(final FrontEnd o) { owner = o; }

	@Override
	public final void onUnregistered(final int unregistrationStatus) {
		if (unregistrationStatus == 203) {
			Log.i("eDitionPlayer.Player", "GCM unregistered.");
			owner.setNotificationStatus(2);
			Toast.makeText(owner, owner.localizedString(R.string.notifications_disabled), Toast.LENGTH_SHORT).show();
		} else {
			Log.w("eDitionPlayer.Player", "GCM unregister failed.");
		}
		
		owner.mainPanel.refreshNotifications();
	}
	
	@Override
	public final void onRegistered(final int registrationStatus) {
		if (registrationStatus == 103) {
			Log.i("eDitionPlayer.Player", "GCM registered.");
			owner.setNotificationStatus(1);
			Toast.makeText(owner, owner.localizedString(R.string.notifications_enabled), Toast.LENGTH_SHORT).show();
		} else {
			Log.w("eDitionPlayer.Player", "GCM register failed.");
		}
		
		owner.mainPanel.refreshNotifications();
	}
}
