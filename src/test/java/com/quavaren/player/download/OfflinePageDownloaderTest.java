package com.quavaren.player.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavaren.player.model.DownloadQueue;
import com.quavaren.player.stubs.PublisherServer;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfflinePageDownloaderTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Started by each test and stopped in tearDown; tearDown assumes it was started.
	 */
	private PublisherServer server;

	@After
	public void tearDown() {
		server.stop();
	}

	// Saves the page at path of the server as offline page 9; cancels once the start page is done.
	private int download(final String path, final boolean cancel) {
		final OfflinePageDownloader downloader = new OfflinePageDownloader();
		downloader.setListener(new DownloadListener() {
			public void onProgress(final int total) {
			}

			public void onItemDone(final boolean resource) {
				// onItemDone with resource false marks the start page, so cancelling here stops
				// the run during the remaining files.
				if (!resource && cancel)
					downloader.cancel();
			}
		});
		return downloader.download(9, server.getBaseUrl() + path, new DownloadQueue());
	}

	private static String read(final File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void savesThePageWithItsUrlsMadeLocal() throws Exception {
		server = PublisherServer.start(new File("stubs/publisher"), 0);
		assertEquals(0, download("offline/1/index.html", false));
		// Offline files land in the inf folder under publication 9's directory.
		final File inf = new File(DownloadUtils.publicationDir(9), "inf");
		final String start = read(new File(inf, "start.html"));
		// Paths under the page's folder are flattened into names joined by "--", so
		// offline/1/style.css becomes offline--1--style.css.
		assertTrue(start, start.contains("<link href=\"offline--1--style.css\"") && start.contains("src=\"offline--1--app.js\""));
		assertTrue(read(new File(inf, "offline--1--style.css")).contains("url(offline--1--bg.png)"));
		assertTrue(new File(inf, "offline--1--bg.png").isFile() && new File(inf, "offline--1--app.js").isFile());
		// style.css: a url() relative to the host after a ")", and url( values ended on the next line
		assertTrue(new File(inf, "offline--1--photo.png").isFile() && read(new File(inf, "offline--1--style.css")).contains("url(offline--1--photo.png)"));
		// indexed files keep their paths
		assertTrue(read(new File(inf, "page2.html")).contains("src=\"photo.png\"") && new File(inf, "photo.png").isFile());
		// cancelled while the indexed files download
		assertEquals(1, download("offline/1/index.html", true));
		// a link to a bare host does not stop the download
		assertEquals(1, download("offline/1/host.html", true));
	}

	@Test
	public void failsFromAFailRateOf3Point1Percent() throws Exception {
		final File root = folder.getRoot();
		// The page only points at files.txt, whose entries the downloader fetches.
		Files.write(new File(root, "index.html").toPath(), "<div offline_files_list=\"@BASE@files.txt\"></div>".getBytes());
		Files.write(new File(root, "a.txt").toPath(), "a".getBytes());
		server = PublisherServer.start(root, 0);
		// one failure in 33 (32 files and the total) passes, one in 32 does not
		for (int files = 32; files >= 31; files--) {
			final StringBuilder index = new StringBuilder("base=\"@BASE@\"|\n");
			for (int i = 0; i < files; i++)
				index.append("src=\"").append(i == 0 ? "none" : "a.txt").append("?").append(i).append("\" size=\"1\"|\n");
			Files.write(new File(root, "files.txt").toPath(), index.append("total_kb=\"1\"").toString().getBytes());
			// 32 entries give 0 (success) and 31 give -1 (failure).
			assertEquals(files == 32 ? 0 : -1, download("index.html", false));
		}
	}
}
