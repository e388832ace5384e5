package com.quavaren.player.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import info.slovenia.catalogues.R;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void tearDown() {
		Stand.stop();
	}

	// The publisher answers the edition request with this XML: Player ends with an error.
	private void assertEditionRefused(final String xml) throws Exception {
		Files.createDirectories(folder.getRoot().toPath().resolve("editions"));
		Files.write(folder.getRoot().toPath().resolve("editions/1.xml"), xml.getBytes("UTF-8"));
		// Only the edition is replaced; the stub publication list lets FrontEnd load and open row
		// 0.
		Files.copy(new File("stubs/publisher/publications.xml").toPath(), folder.getRoot().toPath().resolve("publications.xml"));
		Stand.start(folder.getRoot());
		final Intent intent = Stand.playerIntent(0);
		final Player player = Stand.startPlayer(intent);
		// Player ends on its own; isFinishing turns true after finish() is called.
		Stand.waitFor("Player to end", player::isFinishing);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error), ShadowToast.getTextOfLatestToast());
		assertTrue(!player.editionLoaded);
	}

	@Test
	public void endsOnATokenError() throws Exception {
		assertEditionRefused("<?xml version=\"1.0\"?><edition><tokenerror number=\"209\"/></edition>");
		// the error is not kept as the edition: served correctly, the same version opens
		Files.copy(new File("stubs/publisher/editions/1.xml").toPath(), folder.getRoot().toPath().resolve("editions/1.xml"), StandardCopyOption.REPLACE_EXISTING);
		// A fresh intent goes through FrontEnd again against the same running server.
		final Player player = Stand.startPlayer(Stand.playerIntent(0));
		Stand.waitFor("the edition", () -> player.editionLoaded);
	}

	@Test
	public void endsOnAnEditionThatFailsToParse() throws Exception {
		assertEditionRefused("<?xml version=\"1.0\"?><edition><pages><page id=\"x\"></edition>");
	}
}
