package com.quavaren.player.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerStatisticsTest {
	@After
	public void tearDown() {
		Stand.stop();
	}

	/**
	 * (?s) lets the dots cross newlines, so the record may sit on any line; it must end with a
	 * literal "??", digits and a newline.
	 */
	private static final String SAVED = "(?s).*m=1#i=2#s=181#e=1#o=sample#si=1#sui=1#sn=null\\?\\?\\d+\n.*";

	@Test
	public void eventsCarryThePageInfoAndWaitOfflineForTheirSend() throws Exception {
		Stand.start();
		final Intent intent = Stand.playerIntent(0);
		final Player player = Stand.startPlayer(intent);
		Stand.waitFor("page 1", () -> player.editionLoaded && player.playerMenuButton.isEnabled());
		player.goToPage(2, false, ToolbarButtonListener.FLIP_MODE);
		Stand.waitFor("page 2", () -> Player.currentPage == 2);
		// Lets the page threads finish and their posted work run, so the flip's events exist
		// before the reading ends.
		Stand.settle();
		player.finish();
		// offline, the events of the reading that ended are kept in <edition id>.txt
		final ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the same network can be restored once the offline reading is done.
		final NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		final Player offline = Stand.startPlayer(intent);
		final File saved = new File(Environment.getExternalStorageDirectory(), "com.quavaren.player.exploresloveniacatalogues/stats/1.txt");
		// the flush thread looks every 20 seconds
		String lines = "";
		// Polls every 100 ms for up to 30 s, longer than the 20-second flush interval; a missing
		// file counts as empty text.
		for (long end = System.currentTimeMillis() + 30000; !lines.matches(SAVED) && System.currentTimeMillis() < end; Thread.sleep(100))
			lines = saved.exists() ? new String(Files.readAllBytes(saved.toPath()), "UTF-8") : "";
		assertTrue(lines, lines.matches(SAVED));
		// page 1, once shown, was reported left once by the flip
		assertEquals(lines, 2, lines.substring(lines.lastIndexOf("m=2#i=1#")).split("m=6#i=1#").length);
		// online again, the next reading sends them and deletes the file
		Stand.waitFor("the offline reading", () -> offline.editionLoaded);
		Stand.settle();
		offline.finish();
		shadowOf(connectivity).setActiveNetworkInfo(network);
		Stand.startPlayer(intent);
		Stand.waitFor("the saved events sent", () -> !saved.exists());
		assertFalse(Stand.server.statistics().isEmpty());
	}
}
