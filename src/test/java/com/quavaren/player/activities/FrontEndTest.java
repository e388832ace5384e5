/*
 * Robolectric tests that drive FrontEnd against the publisher that Stand starts, and check the
 * list, its error dialogs, the Player intents, the results it acts on, downloads and automatic
 * updates. loaded starts FrontEnd and waits for a row count, open taps a row and returns the
 * Player intent, and result sends back a Player result with the edition id added. serve writes the
 * list that the publisher serves from a temporary folder. Stand.stop runs after every test, so
 * each test starts its own publisher.
 */
package com.quavaren.player.activities;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import com.quavaren.player.config.Settings;
import com.quavaren.player.download.DownloadUtils;
import info.slovenia.catalogues.R;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// The launcher's jobs against the publisher stand-in; Player's results arrive as Player sends them.
@RunWith(RobolectricTestRunner.class)
public class FrontEndTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void tearDown() {
		// Runs after failed tests too, so the next test starts with Stand stopped.
		Stand.stop();
	}

	/**
	 * Reads app strings so that the assertions follow the resources rather than fixed text.
	 */
	static String text(final int id) { return RuntimeEnvironment.getApplication().getString(id); }

	static ListView rows(final FrontEnd f) { return (ListView) f.findViewById(R.id.publications); }

	// FrontEnd started and its list of count rows shown
	static FrontEnd loaded(final int count) {
		final FrontEnd f = Robolectric.buildActivity(FrontEnd.class).setup().get();
		// Both conditions must hold at once: the expected row count, and loading back to false.
		Stand.waitFor("the list", () -> rows(f).getCount() == count && !f.loading);
		return f;
	}

	// the next activity FrontEnd starts
	static Intent started(final FrontEnd f, final String what) {
		// Peeking leaves the intent in the queue while waiting; getNextStartedActivity then
		// removes it, so each start is seen once.
		Stand.waitFor(what, () -> shadowOf(f).peekNextStartedActivity() != null);
		return shadowOf(f).getNextStartedActivity();
	}

	// taps a row as a user does; Player starts
	static Intent open(final FrontEnd f, final int row) {
		// The row index serves as both the position and the id.
		rows(f).performItemClick(null, row, row);
		return started(f, "Player");
	}

	static void result(final FrontEnd f, final Intent request, final int code, final Intent data) {
		// Adds id from the request's paramEditionId, or 0 if it is missing. putExtra changes data
		// itself and returns it.
		shadowOf(f).receiveResult(request, code, data.putExtra("id", request.getIntExtra("paramEditionId", 0)));
	}

	// the publisher serves this folder's list (null: none), and the sample's offline page
	private void serve(final String list) throws Exception {
		final Path root = folder.getRoot().toPath();
		// The folder is new for each test, so only the first call copies the offline page and
		// starts Stand; later calls only rewrite the list.
		if (!Files.isDirectory(root.resolve("offline"))) {
			Files.createDirectories(root.resolve("offline/1"));
			// Copies every file of the sample offline page into offline/1, matching the offline
			// attribute that publication() writes.
			for (final File f : new File("stubs/publisher/offline/1").listFiles()) Files.copy(f.toPath(), root.resolve("offline/1/" + f.getName()));
			Stand.start(folder.getRoot());
		}
		// Passing null deletes publications.xml, which throws if no list was written before.
		if (list != null) Files.write(root.resolve("publications.xml"), list.getBytes("UTF-8")); else Files.delete(root.resolve("publications.xml"));
	}

	private static String publication(final int id, final int version) {
		// For example, publication(3, 2) gives id 3, title P3 and version 2; every entry shares
		// editions/1.xml, is free and uses offline/1/index.html.
		return "<publication id=\"" + id + "\" title=\"P" + id + "\" xml=\"editions/1.xml\" version=\"" + version + "\" free=\"true\" offline=\"offline/1/index.html\"/>";
	}

	static AlertDialog dialog(final Runnable action) {
		// Resetting first means the wait sees only a dialog opened by the action, not one left
		// over from before.
		ShadowAlertDialog.reset();
		action.run();
		Stand.waitFor("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void assertDialog(final int title, final int message, final AlertDialog d) {
		assertEquals(text(title), shadowOf(d).getTitle());
		assertEquals(text(message), shadowOf(d).getMessage());
	}

	/**
	 * With Stand.start() and no folder, the list has two rows. Only the second gets the buy text
	 * in brackets, and the intro flipper is gone once the list is shown.
	 */
	@Test
	public void showsTheListItLoaded() throws Exception {
		Stand.start();
		final FrontEnd f = loaded(2);
		assertEquals("Spring catalogue", rows(f).getItemAtPosition(0));
		assertEquals("Summer catalogue (" + text(R.string.buy) + ")", rows(f).getItemAtPosition(1));
		assertEquals(View.GONE, f.findViewById(R.id.introFlip).getVisibility());
	}

	// Each list error has its dialog; Continue goes on with the last list loaded, or offers to close.
	@Test
	public void listErrors() throws Exception {
		// Loading the stub list first lets FrontEnd keep a copy before the list is broken.
		serve(new String(Files.readAllBytes(new File("stubs/publisher/publications.xml").toPath()), "UTF-8"));
		loaded(2);
		// Truncated XML makes the next FrontEnd open the package_error dialog.
		serve("<publications><publication");
		final FrontEnd[] f = new FrontEnd[1];
		// The one-element array lets the lambda hand out the activity it builds.
		AlertDialog d = dialog(() -> f[0] = Robolectric.buildActivity(FrontEnd.class).setup().get());
		assertDialog(R.string.error, R.string.package_error, d);
		// Continue: the copy of the last list
		d.getButton(BUTTON_POSITIVE).performClick();
		Stand.waitFor("the last list", () -> rows(f[0]).getCount() == 2);
		// The stored copy must exist in the files dir; deleting it leaves later errors with no
		// last list.
		assertTrue(new File(f[0].getFilesDir(), "publications.xml").delete());
		final View refresh = f[0].findViewById(R.id.refreshButton);
		// With no list on the server, refresh gives a warning rather than an error.
		serve(null);
		assertDialog(R.string.warning, R.string.no_package_present, dialog(refresh::performClick));
		// An empty list has an error dialog of its own.
		serve("<publications/>");
		assertDialog(R.string.error, R.string.package_empty, d = dialog(refresh::performClick));
		// no list left: retry or close
		d = dialog(d.getButton(BUTTON_POSITIVE)::performClick);
		assertDialog(R.string.error, R.string.no_package_present, d);
		d.getButton(BUTTON_NEGATIVE).performClick();
		Stand.waitFor("Close", f[0]::isFinishing);
	}

	/**
	 * Each result below is fed back with the first Player intent as its request.
	 */
	@Test
	public void opensPublicationsAndActsOnPlayersResults() throws Exception {
		Stand.start();
		final FrontEnd f = loaded(2);
		final Intent player = open(f, 0);
		// The first row's intent carries edition 1, its XML path, 4 pages, start page 1 and the
		// app version.
		assertEquals(1, player.getIntExtra("paramEditionId", 0));
		assertEquals("editions/1.xml", player.getStringExtra("paramEditionXML"));
		assertEquals(4, player.getIntExtra("paramAllPages", 0));
		assertEquals(1, player.getIntExtra("paramPageId", 0));
		assertEquals("1.0", player.getStringExtra("paramAppVersion"));
		// a link to another publication at a page, while the list reloads: it opens once loading ends
		f.findViewById(R.id.refreshButton).performClick();
		// Running one main-looper task gets the reload under way before the result arrives.
		shadowOf(Looper.getMainLooper()).runOneTask();
		// A result asking for publication 1 at page 3 starts nothing at once; the start comes when
		// loading ends.
		result(f, player, 1000003, new Intent().putExtra("open", 1).putExtra("page", 3));
		assertNull(shadowOf(f).getNextStartedActivity());
		assertEquals(3, started(f, "the linked publication").getIntExtra("paramPageId", 0));
		// the publication's exit event
		result(f, player, 1000099, new Intent().putExtra("event", 1).putExtra("actions", "gotopubl").putExtra("values", "1,2"));
		assertEquals(2, started(f, "the event's publication").getIntExtra("paramPageId", 0));
		// Player saved page 3: a row opens there, a link to page 1 opens page 1
		RuntimeEnvironment.getApplication().getSharedPreferences("LastPage", 0).edit().putInt("1", 3).commit();
		assertEquals(3, open(f, 0).getIntExtra("paramPageId", 0));
		result(f, player, 1000003, new Intent().putExtra("open", 1).putExtra("page", 1));
		assertEquals(1, started(f, "page 1").getIntExtra("paramPageId", 0));
		// This result code with no extras finishes FrontEnd.
		result(f, player, 1000004, new Intent());
		assertTrue(f.isFinishing());
	}

	@Test
	public void downloadsAllAndReopensThePublication() throws Exception {
		Stand.start();
		// The controller is kept so that the test can rotate the same activity.
		final ActivityController<FrontEnd> c = Robolectric.buildActivity(FrontEnd.class).setup();
		final FrontEnd f = c.get();
		Stand.waitFor("the list", () -> rows(f).getCount() == 2);
		// This result code makes FrontEnd show progressView and start downloading.
		result(f, open(f, 0), 1000002, new Intent());
		assertTrue(f.progressView.isShowing());
		// no speed before the first second
		assertEquals(text(R.string.download_message_start), shadowOf(f.progressView).getMessage());
		// a rotation leaves the download to the same FrontEnd
		RuntimeEnvironment.setQualifiers("+land");
		// configurationChange returns the same instance, so FrontEnd handles the rotation without
		// being recreated and keeps the download.
		assertSame(f, c.configurationChange().get());
		Stand.waitFor("the download", () -> !f.downloading);
		// The title counts the publications done out of the total, here 1 of 1.
		assertEquals(text(R.string.download_all_title) + " (1 " + text(R.string.of) + " 1)", shadowOf(f.progressView).getTitle());
		// The end message adds the size in MB with two decimals, using either decimal separator,
		// and a speed, for example "(12.34 MB @ 5.6 Mbps)".
		assertTrue(shadowOf(f.progressView).getMessage().toString().matches(text(R.string.download_message_end) + " \\(\\d+[.,]\\d\\d MB @ .* Mbps\\)"));
		// More than three files must have come down, including page2.html of publication 1.
		assertTrue(f.downloadedCount > 3);
		assertTrue(new File(DownloadUtils.publicationDir(1), "inf/page2.html").isFile());
		// Once the download has ended, the cancel button is hidden.
		assertEquals(View.INVISIBLE, f.progressView.getButton(BUTTON_NEGATIVE).getVisibility());
		assertTrue(started(f, "the publication again").getBooleanExtra("paramAutoOpened", false));
		// After five idle seconds on the main looper, the dialog has closed on its own.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFalse(f.progressView.isShowing());
	}

	@Test
	public void hiddenOrCancelledDownloadEndsInAToast() throws Exception {
		Stand.start();
		final FrontEnd f = loaded(2);
		result(f, open(f, 0), 1000002, new Intent());
		// The neutral button hides the dialog while the download goes on, and it ends with the
		// downloaded toast.
		f.progressView.getButton(BUTTON_NEUTRAL).performClick();
		Stand.waitFor("the download", () -> !f.downloading);
		assertEquals(text(R.string.downloaded), ShadowToast.getTextOfLatestToast());
		// The reopened publication's intent serves as the request for a second download, which the
		// negative button cancels.
		result(f, started(f, "the publication again"), 1000002, new Intent());
		f.progressView.getButton(BUTTON_NEGATIVE).performClick();
		Stand.waitFor("the download", () -> !f.downloading);
		assertEquals(text(R.string.download_canceled), ShadowToast.getTextOfLatestToast());
	}

	// Publications read before (stored version > 0; 0 = cache cleared) with a newer version are downloaded.
	@Test
	public void autoUpdatesPublicationsWithANewerVersion() throws Exception {
		// Publications 1 and 3 are at version 2 and were read at 1, publication 4 has a stored 0,
		// and publication 5 matches its stored 1.
		serve("<publications>" + publication(1, 2) + publication(3, 2) + publication(4, 2) + publication(5, 1) + "</publications>");
		RuntimeEnvironment.getApplication().getSharedPreferences("Versions", 0).edit().putInt("1", 1).putInt("3", 1).putInt("4", 0).putInt("5", 1).commit();
		final FrontEnd f = loaded(4);
		// updateIndex reaches 2 once both updates are done.
		Stand.waitFor("the updates", () -> f.updateIndex == 2 && !f.downloading);
		assertEquals(2, f.updateCount);
		// Only ids below 4, that is 1 and 3, get page2.html.
		for (final int id : new int[] { 1, 3, 4, 5 }) assertEquals(id < 4, new File(DownloadUtils.publicationDir(id), "inf/page2.html").isFile());
		// updated once: not again at the next start
		assertEquals(0, loaded(4).updateCount);
	}

	@Test
	public void refreshReloadsTheList() throws Exception {
		serve("<publications>" + publication(1, 1) + publication(3, 1) + "</publications>");
		final FrontEnd f = loaded(2);
		// 4 added at the top, with no free attribute; 1, read at version 1, has version 2
		RuntimeEnvironment.getApplication().getSharedPreferences("Versions", 0).edit().putInt("1", 1).commit();
		// The new list puts publication 4 first without a free attribute, and moves publication 1
		// to version 2, above its stored version 1.
		serve("<publications>" + publication(4, 1).replace(" free=\"true\"", "") + publication(1, 2) + publication(3, 1) + "</publications>");
		f.findViewById(R.id.refreshButton).performClick();
		// the rows show the new list while 1 is updated
		Stand.waitFor("the update", () -> f.updateCount == 1);
		// The first row is the newly added publication, with the buy text because it lacks free.
		assertEquals("P4 (" + text(R.string.buy) + ")", rows(f).getItemAtPosition(0));
	}

	@Test
	public void browserOpensTheBrowserUrl() throws Exception {
		Stand.start();
		final FrontEnd f = loaded(2);
		// The browser button starts Browser. Built with that intent, Browser's first content child
		// is a WebView whose last loaded URL is Settings.browserUrl.
		f.findViewById(R.id.browserButton).performClick();
		final Intent intent = started(f, "Browser");
		final Browser browser = Robolectric.buildActivity(Browser.class, intent).setup().get();
		final WebView web = (WebView) ((android.view.ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(Settings.browserUrl, shadowOf(web).getLastLoadedUrl());
	}
}
