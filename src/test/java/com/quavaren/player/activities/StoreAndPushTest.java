package com.quavaren.player.activities;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.quavaren.player.activities.FrontEndTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import com.quavaren.player.billing.BillingService;
import com.quavaren.player.billing.Purchase;
import com.quavaren.player.gcm.GcmClient;
import info.slovenia.catalogues.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

// Purchases through the billing stand-in and notifications through the push stand-in.
@RunWith(RobolectricTestRunner.class)
public class StoreAndPushTest {
	@After
	public void tearDown() {
		Stand.stop();
	}

	// Taps the paid publication and buys it; it stays unbought, and Player is not started.
	private static void buy(final FrontEnd f, final String logged) {
		// Row 1 is the paid publication; the helper returns the dialog that the tap shows.
		final AlertDialog offer = FrontEndTest.dialog(() -> FrontEndTest.rows(f).performItemClick(null, 1, 1));
		assertEquals(text(R.string.buy_message), shadowOf(offer).getMessage());
		// Cleared so the wait below matches only messages logged by this purchase.
		ShadowLog.clear();
		offer.getButton(BUTTON_POSITIVE).performClick();
		Stand.waitFor(logged, () -> ShadowLog.getLogsForTag("eDitionPlayer.Player").stream().anyMatch(l -> l.msg.contains(logged)));
		// A purchaseState of 0 is what the row keeps when the purchase does not go through.
		assertEquals(0, f.publicationList.publications[1].purchaseState);
		assertNull(shadowOf(f).getNextStartedActivity());
	}

	@Test
	public void anUnpaidPurchaseOrOneThatFailsTheAuthenticityCheckBuysNothing() throws Exception {
		Stand.start();
		final FrontEnd f = FrontEndTest.loaded(2);
		buy(f, "Error purchasing: ");
		// The next purchase returns this prepared purchase, which then fails the authenticity
		// check.
		BillingService.answerNextPurchase(new Purchase("edition.2", "token", "order"));
		buy(f, "Authenticity verification failed.");
		// The row still carries the buy label after both attempts.
		assertEquals("Summer catalogue (" + text(R.string.buy) + ")", FrontEndTest.rows(f).getItemAtPosition(1));
	}

	private static void toggle(final FrontEnd f, final Runnable control, final int status, final int toast) {
		// Reset so the latest toast and the count refer only to this control.
		ShadowToast.reset();
		control.run();
		Stand.waitFor("the push service", () -> ShadowToast.shownToastCount() > 0);
		assertEquals(text(toast), ShadowToast.getTextOfLatestToast());
		assertEquals(status, f.notificationStatus);
	}

	@Test
	public void notificationsRegisterAndUnregister() throws Exception {
		Stand.start();
		final FrontEnd f = FrontEndTest.loaded(2);
		final Button button = (Button) f.findViewById(R.id.notificationsButton);
		// Enabling sets status 1 and the button then offers to disable.
		toggle(f, button::performClick, 1, R.string.notifications_enabled);
		assertEquals(text(R.string.notifications_disable), button.getText());
		final Intent player = FrontEndTest.open(f, 0);
		// FrontEnd passes the current status to Player in the intent.
		assertEquals(1, player.getIntExtra("paramNotifications", 0));
		// Player's menu item
		toggle(f, () -> FrontEndTest.result(f, player, 1000005, new Intent()), 2, R.string.notifications_disabled);
		assertEquals(text(R.string.notifications_enable), button.getText());
		// a failed register changes nothing
		GcmClient.failNext();
		button.performClick();
		Stand.waitFor("the push service", () -> ShadowLog.getLogsForTag("eDitionPlayer.Player").stream().anyMatch(l -> l.msg.equals("GCM register failed.")));
		assertEquals(2, f.notificationStatus);
		assertEquals(text(R.string.notifications_enable), button.getText());
	}
}
