/*
 * Binds FrontEnd's list view and notifications button. The constructor wires the adapter and the
 * click listeners, refresh rebuilds the rows from owner.publicationList, and refreshNotifications
 * picks the button label from owner.notificationStatus.
 */
package com.quavaren.player.activities;

import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import info.slovenia.catalogues.R;

// FrontEnd's list of publications and its notifications button.
final class MainPanel {
	final FrontEnd owner;
	private final ArrayAdapter<String> rows;
	private final Button notificationsButton;

	MainPanel(final FrontEnd o, final ListView list, final Button notifications) {
		owner = o;
		rows = new ArrayAdapter<>(o, android.R.layout.simple_list_item_1);
		list.setAdapter(rows);
		list.setOnItemClickListener(new PublicationClickListener(o));
		notificationsButton = notifications;
		notifications.setOnClickListener(new NotificationsClickListener(o));
	}

	// Redraws the rows from the publication list; publications still to buy are marked.
	void refresh() {
		// The rows are cleared first so that repeated refreshes do not duplicate them; their order
		// follows the publication list.
		rows.clear();
		for (final PublicationList.Publication p : owner.publicationList.publications) {
			rows.add(p.isOpenable() ? p.title : p.title + " (" + owner.localizedString(R.string.buy) + ")");
		}
	}

	void refreshNotifications() {
		// Status 1 shows the disable label; any other value shows the enable label.
		notificationsButton.setText(owner.notificationStatus == 1 ? R.string.notifications_disable : R.string.notifications_enable);
	}
}
