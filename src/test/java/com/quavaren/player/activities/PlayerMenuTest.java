/*
 * Drives Player's options menu and its offline download under Robolectric, against the stub
 * publisher that Stand starts before each test and stops after it. Every opening goes through
 * open(), which waits until the edition is loaded, the menu button is enabled and the displayed
 * slot holds its image, so a menu click never reaches a half-loaded Player. menuItemsAct walks the
 * menu items and the activity results they end with. downloadsForOfflineReading cancels, fails and
 * completes a download, then reads the edition with the server down. click() and runUntil() pump
 * the main looper, so dialogs and progress have run before assertions read them.
 */
package com.quavaren.player.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import com.quavaren.player.stubs.PublisherServer;
import info.slovenia.catalogues.R;
import java.io.File;
import java.net.URL;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayerMenuTest {
	/**
	 * The Robolectric application, used for string resources, shared preferences and the
	 * connectivity service that one test switches off.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		// Runs after every test, passing or failing, so each Stand.start() is matched by a stop,
		// including a server that was replaced through Stand.server during the test.
		Stand.stop();
	}

	private static Player open(final Intent intent) {
		final Player player = Stand.startPlayer(intent);
		// A menu click made before this point could reach a Player whose edition or first page is
		// still loading.
		Stand.waitFor("page 1", () -> player.editionLoaded && player.playerMenuButton.isEnabled()
				&& player.pageViews[Player.pageFlipper.getDisplayedChild()].getDrawable() != null);
		return player;
	}

	private static void click(final AlertDialog dialog, final int button) {
		dialog.getButton(button).performClick();
		// Drains the main looper so that what the click posts, such as closing the dialog or
		// starting a download, has run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Runs the main looper's tasks one by one (idle() would not end while a download's progress
	// thread posts without pause under Robolectric's clock).
	private static void runUntil(final BooleanSupplier condition) {
		// The condition is checked before each task, so a condition that already holds runs
		// nothing.
		while (!condition.getAsBoolean())
			shadowOf(Looper.getMainLooper()).runOneTask();
	}

	@Test
	public void menuItemsAct() throws Exception {
		Stand.start();
		// The same intent serves every opening in this test, so each one reads edition 1, whose
		// cache folder and result id are checked below.
		final Intent intent = Stand.playerIntent(0);
		Player player = open(intent);
		// the menu key opens the options menu; "Show toolbar" is offered while the bars are hidden
		player.toggleBars(false);
		player.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// Down and up are both sent, as a real key press delivers them, before the shadow reports
		// the options menu.
		player.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		final Menu menu = shadowOf(player).getOptionsMenu();
		assertEquals(5, menu.size());
		assertTrue(menu.findItem(100000001).isVisible() && menu.findItem(100000004).isVisible());
		shadowOf(player).clickMenuItem(100000001);
		assertTrue(player.isBarsVisible());
		// About: version, then device info and cache size, then the about page
		shadowOf(player).clickMenuItem(100000003);
		assertTrue(ShadowToast.showedToast("Player version " + intent.getStringExtra("paramAppVersion")));
		// showedToast searches every toast shown, but getTextOfLatestToast sees only the last, so
		// the heap toast must be the final one of this click.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Heap: ") && ShadowToast.getTextOfLatestToast().endsWith(" MB"));
		// getNextStartedActivity takes the intent off the queue, so later checks see only
		// activities started after it.
		final Intent about = shadowOf(player).getNextStartedActivity();
		assertEquals(Browser.class.getName(), about.getComponent().getClassName());
		assertEquals("file:///android_asset/specific_about.html", about.getStringExtra("URL"));
		assertEquals("1", about.getStringExtra("local"));
		// notifications on/off ends the reading with result 1000005
		shadowOf(player).clickMenuItem(1000000008);
		assertEquals(1000005, shadowOf(player).getResultCode());
		// clear cache, once confirmed, deletes the edition's files and ends with result 1000001
		player = open(intent);
		final File cache = new File(Environment.getExternalStorageDirectory(), "com.quavaren.player.exploresloveniacatalogues/1");
		// The folder must exist before the clear, so that its deletion below is observable.
		assertTrue(cache.isDirectory());
		shadowOf(player).clickMenuItem(100000002);
		// Nothing is deleted until the confirmation's positive button is clicked.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(player.isFinishing());
		assertEquals(1000001, shadowOf(player).getResultCode());
		assertEquals(1, shadowOf(player).getResultIntent().getIntExtra("id", 0));
		assertFalse(cache.exists());
		// with no connection the edition is then not available
		final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is kept so that it can be put back after the offline check, because
		// the later openings need it.
		final NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// The returned Player is not kept: with the cache gone and no connection it cannot load,
		// and only its dialog is checked.
		Stand.startPlayer(intent);
		Stand.waitFor("the offline dialog", () -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(app.getString(R.string.unavailable_offline), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		shadowOf(connectivity).setActiveNetworkInfo(network);
		// download, when FrontEnd opened the edition by itself, ends with result 1000002
		player = open(new Intent(intent).putExtra("paramAutoOpened", true));
		shadowOf(player).clickMenuItem(100000004);
		assertEquals(1000002, shadowOf(player).getResultCode());
	}

	@Test
	public void downloadsForOfflineReading() throws Exception {
		Stand.start();
		final Intent intent = Stand.playerIntent(0);
		// the first opening offers the download; a download cancelled stores nothing
		final Player player = open(intent);
		final AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.download_offer_msg), shadowOf(offer).getMessage());
		// Holding the queue's monitor keeps the download thread waiting after its first file, so
		// the cancel lands while the download is under way.
		synchronized (player.downloadQueue) {
			// the download thread waits here after its first file
			offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// runUntil is used rather than idle(), because the progress thread keeps posting and
			// idle() would not return.
			runUntil(() -> player.downloading);
			player.progressDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			runUntil(() -> player.downloadCancelled);
		}
		// The wait runs after the monitor has been released, so the download thread can notice the
		// cancel and stop.
		Stand.waitFor("the cancel", () -> !player.downloading && !player.downloadRunning);
		assertEquals(app.getString(R.string.download_canceled), ShadowToast.getTextOfLatestToast());
		final SharedPreferences downloaded = app.getSharedPreferences("Downloaded", 0);
		// Edition 1 stores its downloaded version under the key "1", and a cancelled download
		// stores no such key.
		assertFalse(downloaded.contains("1"));
		// with no connection it ends with files failed and stores nothing
		final int port = new URL(Stand.server.getBaseUrl()).getPort();
		Stand.server.stop();
		shadowOf(player).clickMenuItem(100000004);
		// The neutral button hides the progress dialog, and the download continues in the
		// background.
		click(player.progressDialog, AlertDialog.BUTTON_NEUTRAL);
		Stand.waitFor("the download", () -> !player.downloadRunning);
		assertEquals(app.getString(R.string.download_message_partially_end), ShadowToast.getTextOfLatestToast());
		// After a partial end the download button stays enabled, so a retry is possible.
		assertTrue(player.downloadButton.isEnabled() && !downloaded.contains("1"));
		Stand.server = PublisherServer.start(new File("stubs/publisher"), port);
		// from the menu again, hidden: it goes on and stores the version and its size and speed
		shadowOf(player).clickMenuItem(100000004);
		click(player.progressDialog, AlertDialog.BUTTON_NEUTRAL);
		// Once hidden, the progress dialog stays hidden while the download runs.
		assertFalse(player.progressDialog.isShowing());
		Stand.waitFor("the download", () -> !player.downloadRunning);
		assertEquals(app.getString(R.string.downloaded), ShadowToast.getTextOfLatestToast());
		assertEquals(intent.getIntExtra("paramVersionId", 0), downloaded.getInt("1", 0));
		// The size and speed each have two decimals, for example "12.34 MB @ 5.67 Mbps".
		assertTrue(app.getSharedPreferences("Download", 0).getString("1", "").matches("\\d+\\.\\d\\d MB @ \\d+\\.\\d\\d Mbps"));
		// it opens, its last page too, with the server stopped
		player.finish();
		// With the server stopped, the pages can come only from what the download stored.
		Stand.server.stop();
		final Player offline = open(intent);
		// Page 4 is the last page, so reaching it shows that every page was stored.
		offline.goToPage(4, false, ToolbarButtonListener.FLIP_MODE);
		Stand.waitFor("page 4", () -> Player.currentPage == 4 && offline.pageViews[Player.pageFlipper.getDisplayedChild()].getDrawable() != null);
	}
}
