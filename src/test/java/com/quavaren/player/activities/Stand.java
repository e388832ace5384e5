package com.quavaren.player.activities;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import com.quavaren.player.config.Settings;
import com.quavaren.player.download.StatsConstants;
import com.quavaren.player.stubs.PublisherServer;
import com.quavaren.player.util.Common;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

// Test support: the publisher stand-in on this machine, the app pointed at it, and waiting.
final class Stand {
	/**
	 * Set by start; tests read its base URL and received statistics through it.
	 */
	static PublisherServer server;
	// the first exception that ended any thread of the app: a crash on a device
	static volatile Throwable crash;
	/**
	 * Every Player opened through startPlayer, so stop can destroy those still alive.
	 */
	private static final List<ActivityController<Player>> players = new ArrayList<>();

	static void start() throws Exception {
		start(new File("stubs/publisher"));
	}

	/**
	 * Clearing crash first keeps a crash from an earlier test from failing this one.
	 */
	static void start(final File folder) throws Exception {
		crash = null;
		// each test starts on a device with no cache left by an earlier one
		Common.deleteRecursively(new File(Environment.getExternalStorageDirectory(), "com.quavaren.player.exploresloveniacatalogues"));
		// Only the first exception is kept; later ones are dropped.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> { if (crash == null) crash = e; });
		server = PublisherServer.start(folder, 0);
		// All four URLs must point at this server, or the app would contact the publisher and
		// statistics addresses set elsewhere.
		Settings.publisherUrl = server.getBaseUrl();
		Settings.packageUrl = server.getBaseUrl() + "publications.xml";
		Settings.browserUrl = server.getBaseUrl();
		StatsConstants.statsUrl = server.getStatsUrl();
	}

	static void stop() {
		// Players still open end as on a device, so their threads stop before the next test
		for (final ActivityController<Player> controller : players) {
			// Players already destroyed are skipped; the others go through pause, stop and destroy
			// in the device's order.
			if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
		}
		players.clear();
		// and the tasks they queued have run
		final CountDownLatch tasks = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one at a time in order, so this countdown fires only after
		// every task queued before it; a 10-second timeout is not reported.
		AsyncTask.SERIAL_EXECUTOR.execute(tasks::countDown);
		try {
			tasks.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			return;
		}
		// and their threads end, as they do before a user opens the next one
		for (final Thread thread : Thread.getAllStackTraces().keySet()) {
			// Threads whose names start with "***" or "###" are the app's; each is given up to 5 s
			// to end.
			if (thread.getName().startsWith("***") || thread.getName().startsWith("###")) {
				try {
					thread.join(5000);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
		if (server != null) server.stop();
		// Thrown only after cleanup, so the failure is reported without leaving threads or the
		// server running.
		if (crash != null) throw new AssertionError("a thread crashed", crash);
	}

	// Runs the main looper until the condition holds; background threads run meanwhile.
	static void waitFor(final String what, final BooleanSupplier condition) {
		// Gives up after 20 s, counted from the first pass.
		final long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Runs everything posted to the main looper so far.
			shadowOf(Looper.getMainLooper()).idle();
			// A crash is checked before the condition, so a thread failure is reported as such and
			// not as a timeout.
			if (crash != null) throw new AssertionError("crashed while waiting for " + what, crash);
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt returns as if the condition held.
				return;
			}
		}
	}

	// Starts FrontEnd, waits for its list and opens the publication at row as a user's tap does;
	// returns the intent FrontEnd starts Player with.
	static Intent playerIntent(final int row) {
		// setup() takes FrontEnd through create, start and resume.
		final FrontEnd frontEnd = Robolectric.buildActivity(FrontEnd.class).setup().get();
		waitFor("the publication list", () -> frontEnd.publicationList.publications.length > 0);
		frontEnd.openPublication(row, 0, false);
		// Returns null if FrontEnd started no activity, for instance when the row is not free.
		return shadowOf(frontEnd).getNextStartedActivity();
	}

	static Player startPlayer(final Intent intent) {
		final ActivityController<Player> controller = Robolectric.buildActivity(Player.class, intent).setup();
		players.add(controller);
		return controller.get();
	}

	// Waits for the page threads of the Players open (as a user's next tap comes after them) and runs what they posted.
	static void settle() throws InterruptedException {
		for (final Thread thread : Thread.getAllStackTraces().keySet()) {
			// Only "***" threads are joined here; "###" threads are left running.
			if (thread.getName().startsWith("***")) thread.join(5000);
		}
		// An always-true condition gives one looper pass and one crash check.
		waitFor("the posted work", () -> true);
	}
}
