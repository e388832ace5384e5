/*
 * Robolectric tests for statistics delivery: events logged on a StatisticsReporter are sent as
 * batches to a PublisherServer started from stubs/publisher, either by a flush or by cleanup of
 * saved event files. setUp builds a fresh server and reporter for every test, and tearDown stops
 * both. StatsConstants.statsUrl is static, so each test sets it to the server or to null itself
 * before anything is sent. The assertions read the sent batches back from server.statistics().
 */
package com.quavaren.player.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import com.quavaren.player.activities.Player;
import com.quavaren.player.model.PageInfoProvider;
import com.quavaren.player.stubs.PublisherServer;
import com.quavaren.player.util.Common;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
	private PublisherServer server;
	private StatisticsReporter reporter;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port; getStatsUrl later reads the one bound.
		server = PublisherServer.start(new File("stubs/publisher"), 0);
		// no cleanup thread of its own
		Player.allowDownload = false;
		reporter = new StatisticsReporter(7, 1, "app", new PageInfoProvider());
	}

	@After
	public void tearDown() {
		reporter.stop();
		server.stop();
	}

	@Test
	public void flushSendsAtMost100EventsWithTheirAgeCappedAt10Days() throws Exception {
		// The expected batch is the header followed by each sent event's message and "#t=AGE$$".
		// Event 0 has timestamp 0, so its age is capped at 864000 seconds (10 days), and the
		// future timestamps are expected to give age 0.
		final StringBuilder batch = new StringBuilder(reporter.header);
		// There are 150 events against a cap of 100: events 0 to 99 go into one batch in logging
		// order, and 100 to 149 stay queued.
		for (int i = 0; i < 150; i++) {
			reporter.logPageLoad(i);
			// the first is very old, the others from the future (a clock moved back)
			reporter.events.get(i).timestamp = i == 0 ? 0 : System.currentTimeMillis() + 100000000L;
			if (i < 100)
				batch.append(reporter.events.get(i).message).append(i == 0 ? "#t=864000$$" : "#t=0$$");
		}
		StatsConstants.statsUrl = server.getStatsUrl();
		// flush is reached by reflection and runs on this thread.
		final Method flush = StatisticsFlushTask.class.getDeclaredMethod("flush", boolean.class);
		flush.setAccessible(true);
		flush.invoke(new StatisticsFlushTask(reporter), false);
		assertEquals(50, reporter.events.size());
		// the encoding is random but keeps the length
		assertEquals(Common.encodeToken(batch.toString()).length(), server.statistics().get(0).length());
	}

	@Test
	public void cleanupDeletesSavedEventsOnlyOnceSent() throws Exception {
		final File dir = new File(Environment.getExternalStorageDirectory(), "com.quavaren.player.exploresloveniacatalogues/stats");
		dir.mkdirs();
		// Saved events are kept one per line as MESSAGE??TIMESTAMP. The second file's line lacks
		// the "??" part, and the test expects cleanup to keep that file even once sending works.
		final File saved = new File(dir, "7.txt");
		final File unreadable = new File(dir, "8.txt");
		Files.write(saved.toPath(), ("m=2#i=1??" + System.currentTimeMillis() + "\n").getBytes());
		Files.write(unreadable.toPath(), "m=2#i=1\n".getBytes());
		// nothing sent while the statistics server can't be reached
		StatsConstants.statsUrl = null;
		new StatisticsCleanupTask(reporter).run();
		assertTrue(saved.exists() && unreadable.exists());
		StatsConstants.statsUrl = server.getStatsUrl();
		new StatisticsCleanupTask(reporter).run();
		assertFalse(saved.exists());
		assertTrue(unreadable.exists());
		// The test expects exactly one batch, which comes from the readable file.
		assertEquals(1, server.statistics().size());
	}

	/**
	 * For ".\n" the result has 2 checksum letters, then "%2e" with each of its 3 characters as two
	 * letters, and nothing for the newline: 8 in all.
	 */
	@Test
	public void encodeTokenStartsWithItsChecksum() {
		// "a" is 0x61, or 0xe1 with the random high bit; the checksum is the sum of those hex
		// digits' codes mod 256 (0x67 or 0x96), and every hex digit is mapped to a letter
		assertTrue(Arrays.asList("mrmg", "tmvg").contains(Common.encodeToken("a")));
		// a character outside its map is sent %-escaped, a control character not at all
		assertEquals(2 + 2 * "%2e".length(), Common.encodeToken(".\n").length());
	}
}
