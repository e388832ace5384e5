package com.quavaren.player.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import java.io.File;
import com.quavaren.player.elements.GalleryView;
import info.slovenia.catalogues.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

// Page content of the sample edition: links, elements, gallery, audio, video and search, each
// driven by a user's taps on Player's window.
@RunWith(RobolectricTestRunner.class)
public class PlayerPageContentTest {
	@After
	public void tearDown() {
		Stand.stop();
	}

	// A tap at the centre of the view with this id, as the window delivers it.
	static void tap(final Player player, final int id) {
		Stand.waitFor("view " + id, () -> player.findViewById(id) != null && player.findViewById(id).getWidth() > 0);
		final View view = player.findViewById(id);
		final int[] at = new int[2];
		view.getLocationInWindow(at);
		final float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		final long t = SystemClock.uptimeMillis();
		player.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		player.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		Stand.waitFor("the tap", () -> true);
	}

	static Player openPage2() throws Exception {
		Stand.start();
		final Player player = Stand.startPlayer(Stand.playerIntent(0));
		tap(player, 101);
		Stand.waitFor("page 2", () -> Player.currentPage == 2);
		return player;
	}

	@Test
	public void linksRunTheirActions() throws Exception {
		Stand.start();
		Player player = Stand.startPlayer(Stand.playerIntent(0));
		final ShadowActivity shadow = shadowOf(player);
		tap(player, 102);
		final ShadowActivity.IntentForResult browser = shadow.getNextStartedActivityForResult();
		assertEquals(Browser.class.getName(), browser.intent.getComponent().getClassName());
		assertEquals(2, browser.requestCode);
		assertTrue(browser.intent.getStringExtra("URL").contains("offline/1/index.html"));
		tap(player, 103);
		final Intent mail = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Sample", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_TEXT));
		tap(player, 101);
		Stand.waitFor("page 2", () -> Player.currentPage == 2);
		tap(player, 211);
		assertEquals(1, ((GalleryView) player.findViewById(201)).getSelectedItemPosition());
		tap(player, 202); // the picture closes on a tap
		assertEquals(View.INVISIBLE, player.findViewById(202).getVisibility());
		tap(player, 212);
		assertEquals(View.VISIBLE, player.findViewById(202).getVisibility());
		tap(player, 216); // show and a bigger font
		assertEquals(View.VISIBLE, player.findViewById(205).getVisibility());
		assertEquals(110, ((WebView) player.findViewById(205)).getSettings().getTextZoom());
		tap(player, 221); // polygon: next page
		Stand.waitFor("page 3", () -> Player.currentPage == 3);
		player.goToPage(4, true, 0);
		tap(player, 401);
		Stand.waitFor("Player to end", player::isFinishing);
		assertEquals(1000003, shadow.getResultCode());
		assertEquals(2, shadow.getResultIntent().getIntExtra("open", 0));
		assertEquals(2, shadow.getResultIntent().getIntExtra("page", 0));
		final Player second = Stand.startPlayer(Stand.playerIntent(0));
		Stand.waitFor("the edition", () -> second.editionLoaded);
		player = second;
		player.goToPage(4, true, 0);
		tap(player, 402);
		Stand.waitFor("Player to end", player::isFinishing);
		assertEquals(1000004, shadowOf(player).getResultCode());
		assertEquals("go", shadowOf(player).getResultIntent().getStringExtra("actions"));
		assertEquals("1", shadowOf(player).getResultIntent().getStringExtra("values"));
	}

	@Test
	public void mp3PlaysOnItsOwnLoopsAndStopsOnATap() throws Exception {
		Stand.start();
		final Player player = Stand.startPlayer(Stand.playerIntent(0));
		Stand.waitFor("the edition", () -> player.editionLoaded);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Player.pageData.pages[1].audios[0].url), new ShadowMediaPlayer.MediaInfo(1000, 0));
		tap(player, 101);
		Stand.waitFor("the mp3 to play by itself", () -> player.audioPlayer != null && player.audioPlayer.isPlaying());
		assertTrue(player.audioPlayer.isLooping());
		tap(player, 203);
		assertFalse(player.audioPlayer.isPlaying());
		tap(player, 203);
		Stand.waitFor("the mp3 to play again", () -> player.audioPlayer.isPlaying());
		tap(player, 215); // the audio link stops it too
		assertFalse(player.audioPlayer.isPlaying());
	}

	@Test
	public void videoOpensFullScreenAndPlaysOncePrepared() throws Exception {
		final Player player = openPage2();
		tap(player, 204);
		final Intent intent = shadowOf(player).getNextStartedActivity();
		assertEquals(VideoFull.class.getName(), intent.getComponent().getClassName());
		final String url = intent.getStringExtra("URL"); // the sample's video, from the cache once it is there
		assertTrue(url.endsWith("media/1/video.mp4") || new File(url).length() == new File("stubs/publisher/media/1/video.mp4").length());
		final VideoFull video = Robolectric.buildActivity(VideoFull.class, intent).setup().get();
		final View spinner = video.findViewById(R.id.progressBuffering);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		final ShadowVideoView shadow = shadowOf(video.video);
		shadow.getOnPreparedListener().onPrepared(null);
		assertEquals(View.GONE, spinner.getVisibility());
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
		assertTrue(shadow.getOnCompletionListener() instanceof VideoCompletionListener);
	}
}
