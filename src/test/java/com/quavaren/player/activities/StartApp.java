package com.quavaren.player.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import info.slovenia.catalogues.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

// The README's start command: the publisher stand-in and the app under Robolectric, its host here.
// FrontEnd loads and shows the list; the row -Drow=N (1 by default) is opened in Player, or offered
// for sale when it is not free.
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Stand.start();
		try {
			System.out.println("publisher stand-in at " + Stand.server.getBaseUrl());
			final FrontEnd frontEnd = Robolectric.buildActivity(FrontEnd.class).setup().get();
			final ListView list = (ListView) frontEnd.findViewById(R.id.publications);
			Stand.waitFor("the publication list", () -> list.getCount() > 0);
			// Rows are printed 1-based to match the -Drow numbering.
			for (int i = 0; i < list.getCount(); i++) System.out.println("FrontEnd row " + (i + 1) + ": " + list.getItemAtPosition(i));
			// Converts the 1-based property to the list's 0-based position; a value beyond the
			// list fails on getView.
			final int row = Integer.getInteger("row", 1) - 1;
			// getView builds the row's view so the click reaches FrontEnd's item listener as a
			// real tap does.
			list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
			final Intent intent = shadowOf(frontEnd).getNextStartedActivity();
			// No started activity means FrontEnd showed a dialog in place of opening Player.
			if (intent == null) {
				// not free: FrontEnd offers to buy it
				final AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
				System.out.println("FrontEnd offers \"" + shadowOf(offer).getTitle() + "\": " + shadowOf(offer).getMessage());
				return;
			}
			final Player player = Stand.startPlayer(intent);
			final TextView label = (TextView) player.findViewById(R.id.textStatus);
			// Waits until the edition is loaded and the status label shows text, which is then
			// printed as the page.
			Stand.waitFor("the first page", () -> player.editionLoaded && label.getText().length() > 0);
			System.out.println("Player shows \"" + ((TextView) player.findViewById(R.id.textTitle)).getText() + "\", page " + label.getText());
		} finally {
			Stand.stop();
		}
	}
}
