/*
 * Tests the content of the sample edition's pages through real window touches. tap() finds a view
 * by id, waits until it is laid out and dispatches a down and up pair at its centre; go() follows
 * a link until Player.currentPage changes. open() clears the saved last page and registers page
 * 2's mp3 with ShadowMediaPlayer, and openPage2() follows link 101 on top of that. The full-screen
 * activities that Player starts are rebuilt with Robolectric from their captured intents, and
 * their results are fed back with receiveResult. Some tests call Player's static helpers directly,
 * or reach its private gallery loader and statistics queue through reflection.
 */
package com.quavaren.player.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.quavaren.player.elements.AnimatedPage;
import com.quavaren.player.elements.BoxElementView;
import com.quavaren.player.elements.ContentElementView;
import com.quavaren.player.elements.GalleryView;
import com.quavaren.player.elements.HotspotView;
import com.quavaren.player.elements.OverlayElementView;
import com.quavaren.player.model.PageDocument;
import com.quavaren.player.util.Common;
import info.slovenia.catalogues.R;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

// Page content of the sample edition: links, elements, gallery, audio, video and search, each
// driven by a user's taps on Player's window.
@RunWith(RobolectricTestRunner.class)
public class PlayerPageContentTest {
	/**
	 * Player.pageFlipper is static, so the last Player is reached through its context, and nothing
	 * is finished when no Player was opened.
	 */
	@After
	public void tearDown() {
		// The last Player ends, as it would before another opens, so its work stops with it.
		if (Player.pageFlipper != null && !((Player) Player.pageFlipper.getContext()).isFinishing())
			((Player) Player.pageFlipper.getContext()).finish();
		// Called with a condition that already holds, waitFor here only gives the finishing
		// Player's queued work its turn before Stand stops.
		Stand.waitFor("Player's work to stop", () -> true);
		Stand.stop();
	}

	// A tap at the centre of the view with this id, as the window delivers it.
	static void tap(final Player player, final int id) {
		// Before layout the view has no size or position, so a tap would land at the wrong spot;
		// the wait requires a width above zero.
		Stand.waitFor("view " + id, () -> player.findViewById(id) != null && player.findViewById(id).getWidth() > 0);
		final View view = player.findViewById(id);
		final int[] at = new int[2];
		view.getLocationInWindow(at);
		// Centre in window coordinates: a view at (40, 100) sized 80 by 20 is tapped at (80, 110).
		tap(player, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
	}

	static void tap(final Player player, final float x, final float y) {
		final long t = SystemClock.uptimeMillis();
		player.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Both events share down time t, and the up follows 50 ms later, well under the long-press
		// timeout, so the gesture counts as a tap.
		player.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// This lets the work posted by the tap run before the caller asserts.
		Stand.waitFor("the tap", () -> true);
	}

	// Taps the link that goes to page.
	static void go(final Player player, final int link, final int page) {
		tap(player, link);
		// Page changes complete asynchronously, so the wait is on the static currentPage rather
		// than on the tap returning.
		Stand.waitFor("page " + page, () -> Player.currentPage == page);
	}

	// Player on the sample edition, its mp3 (which plays by itself) known to the media player.
	static Player open() throws Exception {
		Stand.start();
		// each opening starts on page 1, not on the page an earlier one ended on
		RuntimeEnvironment.getApplication().getSharedPreferences("LastPage", 0).edit().clear().commit();
		// Every caller gets edition 1 through playerIntent(0).
		final Player player = Stand.startPlayer(Stand.playerIntent(0));
		// Unlike PlayerMenuTest's open(), this does not wait for the page image, so tests wait for
		// the particular views they tap.
		Stand.waitFor("the edition", () -> player.editionLoaded && player.playerMenuButton.isEnabled());
		// pages is zero-based, so pages[1] is page 2 and audios[0] is its mp3; MediaInfo(1000, 0)
		// gives it a 1000 ms duration and no preparation delay, and without an entry for its
		// source the shadow media player cannot play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Player.pageData.pages[1].audios[0].url), new ShadowMediaPlayer.MediaInfo(1000, 0));
		return player;
	}

	static Player openPage2() throws Exception {
		final Player player = open();
		// Link 101 on page 1 leads to page 2, where most elements of these tests are.
		go(player, 101, 2);
		return player;
	}

	@Test
	public void linksRunTheirActions() throws Exception {
		Player player = open();
		final ShadowActivity shadow = shadowOf(player);
		tap(player, 102);
		final ShadowActivity.IntentForResult browser = shadow.getNextStartedActivityForResult();
		// Request code 2 is the one Player uses when starting Browser for link 102.
		assertEquals(2, browser.requestCode);
		assertEquals(Browser.class.getName(), browser.intent.getComponent().getClassName());
		// The URL points into the offline folder of edition 1, not to the server.
		assertTrue(browser.intent.getStringExtra("URL").contains("offline/1/index.html"));
		tap(player, 103);
		// The started intent is a chooser, and the mail itself is the intent in its EXTRA_INTENT.
		final Intent mail = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Sample", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		go(player, 101, 2);
		// Link 211 selects position 1 of gallery 201.
		tap(player, 211);
		assertEquals(1, ((GalleryView) player.findViewById(201)).getSelectedItemPosition());
		tap(player, 202); // the picture closes on a tap
		assertEquals(View.INVISIBLE, player.findViewById(202).getVisibility());
		tap(player, 212);
		assertEquals(View.VISIBLE, player.findViewById(202).getVisibility());
		tap(player, 216); // show and a bigger font
		assertEquals(View.VISIBLE, player.findViewById(205).getVisibility());
		// A text zoom of 110 is the bigger font that link 216 asks for.
		assertEquals(110, ((WebView) player.findViewById(205)).getSettings().getTextZoom());
		go(player, 221, 3); // a polygon
		go(player, 302, 4);
		tap(player, 401);
		Stand.waitFor("Player to end", player::isFinishing);
		// Link 401 ends the reading and asks the caller to open another edition at a page, as the
		// open and page extras say.
		assertEquals(1000003, shadow.getResultCode());
		assertEquals(2, shadow.getResultIntent().getIntExtra("open", 0));
		assertEquals(2, shadow.getResultIntent().getIntExtra("page", 0));
		// The finished Player cannot be reused, so a new one is opened and led back to page 4.
		player = openPage2();
		go(player, 221, 3);
		go(player, 302, 4);
		tap(player, 402);
		Stand.waitFor("Player to end", player::isFinishing);
		assertEquals(1000004, shadowOf(player).getResultCode());
		// Link 402 hands its actions and values back in the result instead of running them.
		assertEquals("go", shadowOf(player).getResultIntent().getStringExtra("actions"));
		assertEquals("1", shadowOf(player).getResultIntent().getStringExtra("values"));
	}

	@Test
	public void elementsShowTheirContentAndOpenOnATap() throws Exception {
		final Player player = openPage2();
		// Each cast is guarded by the check before it, so the wait passes only once the selected
		// photo has a drawable.
		Stand.waitFor("the slideshow's first photo", () -> player.findViewById(201) != null
				&& ((GalleryView) player.findViewById(201)).getSelectedView() != null
				&& ((ImageView) ((GalleryView) player.findViewById(201)).getSelectedView()).getDrawable() != null);
		final GalleryView slideshow = (GalleryView) player.findViewById(201);
		final int first = slideshow.getSelectedItemPosition();
		// Each round of the wait advances the looper clock by 500 ms so the slideshow's timer can
		// fire, and the round ends once the selection differs from the first position.
		Stand.waitFor("the slideshow to move on", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // time passes
			return slideshow.getSelectedItemPosition() != first;
		});
		final WebView textBox = (WebView) player.findViewById(205);
		Stand.waitFor("the text box", () -> shadowOf(textBox).getLastLoadDataWithBaseURL() != null
				&& shadowOf(textBox).getLastLoadDataWithBaseURL().data.contains("This is the text box of page 2"));
		assertTrue(shadowOf(textBox).getLastLoadDataWithBaseURL().data.startsWith("<html>")); // R.raw.textbox
		// The picture is tapped only once it reports ready.
		Stand.waitFor("the picture", () -> ((AnimatedPage) player.findViewById(206)).isReady());
		tap(player, 206);
		final Intent picture = shadowOf(player).getNextStartedActivity();
		assertEquals(206, picture.getIntExtra("id", 0));
		// PicFull is built from the captured intent, whose id extra must be 206, to check that the
		// picture actually shows.
		final PicFull full = Robolectric.buildActivity(PicFull.class, picture).setup().get();
		assertTrue(((ImageView) full.findViewById(R.id.picture)).getDrawable() != null);
		tap(player, 207);
		// The video element is started for result, with its URL carried in the URL extra.
		final Intent video = shadowOf(player).getNextStartedActivityForResult().intent;
		assertEquals("https://www.youtube.com/watch?v=sample207", video.getStringExtra("URL"));
	}

	@Test
	public void mp3PlaysOnItsOwnLoopsAndStopsOnATap() throws Exception {
		final Player player = openPage2();
		// audioPlayer stays null until the page's mp3 has started, so the wait checks for null
		// first.
		Stand.waitFor("the mp3 to play by itself", () -> player.audioPlayer != null && player.audioPlayer.isPlaying());
		assertTrue(player.audioPlayer.isLooping());
		tap(player, 203);
		// Stopping takes effect at once on the tap, while playing again is waited for below.
		assertFalse(player.audioPlayer.isPlaying());
		tap(player, 203);
		Stand.waitFor("the mp3 to play again", () -> player.audioPlayer.isPlaying());
	}

	@Test
	public void videoOpensFullScreenAndPlaysOncePrepared() throws Exception {
		final Player player = openPage2();
		tap(player, 204);
		final Intent intent = shadowOf(player).getNextStartedActivity();
		final String url = intent.getStringExtra("URL"); // the sample's video, from the cache once it is there
		// The URL is either the server's path or a cached file of the same length as the stub
		// video, depending on whether caching has finished.
		assertTrue(url.endsWith("media/1/video.mp4") || new File(url).length() == new File("stubs/publisher/media/1/video.mp4").length());
		tap(player, 215); // the audio link plays it too
		assertEquals(VideoFull.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
		// VideoFull is built from the intent of element 204, not from the one that link 215
		// started.
		final VideoFull video = Robolectric.buildActivity(VideoFull.class, intent).setup().get();
		final View spinner = video.findViewById(R.id.progressBuffering);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		final ShadowVideoView shadow = shadowOf(video.video);
		// The shadow never prepares the video by itself, so onPrepared is called by hand; the
		// spinner hides and playback starts only then.
		shadow.getOnPreparedListener().onPrepared(null);
		assertEquals(View.GONE, spinner.getVisibility());
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
	}

	// The statistics Player has queued, one message a line.
	static String counted(final Player player) {
		// Returns an empty string when nothing has been queued.
		String messages = "";
		try {
			// events is a field of the reporter's own class, so getDeclaredField finds it even
			// though it is private.
			final Field events = player.statisticsReporter.getClass().getDeclaredField("events");
			events.setAccessible(true);
			// The loop walks a copy of the list, so it does not iterate the live list while
			// Player's work may add to it.
			for (Object event : new ArrayList<Object>((List<?>) events.get(player.statisticsReporter))) {
				// getField, unlike getDeclaredField, finds only a public message field, including
				// one declared in a superclass.
				final Field text = event.getClass().getField("message");
				text.setAccessible(true);
				messages += text.get(event) + "\n";
			}
		} catch (ReflectiveOperationException e) {
			// A reflection failure fails the test with its cause.
			throw new AssertionError(e);
		}
		return messages;
	}

	@Test
	public void photoGalleryOpensFullScreenAndCountsThePhotosSeen() throws Exception {
		final Player player = openPage2();
		tap(player, 201);
		final ShadowActivity.IntentForResult opened = shadowOf(player).getNextStartedActivityForResult();
		// Request code 1 is the one Player uses for the full-screen gallery.
		assertEquals(1, opened.requestCode);
		final PhotoGalleryFull gallery = Robolectric.buildActivity(PhotoGalleryFull.class, opened.intent).setup().get();
		assertEquals("Red placeholder", ((TextView) gallery.findViewById(R.id.galleryCaption)).getText().toString());
		((ViewPager) gallery.findViewById(R.id.galleryPager)).setCurrentItem(1); // a swipe to the second photo
		gallery.finish();
		// The gallery's result is passed back as Player would receive it, and that result is what
		// the counting reacts to.
		shadowOf(player).receiveResult(opened.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
		// Both messages, one ending in s=1# and one in s=2#, must be queued.
		Stand.waitFor("the photos seen to be counted", () -> counted(player).contains("m=9#s=1#") && counted(player).contains("m=9#s=2#"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void searchGoesToTheHitsPageAndPaintsIt() throws Exception {
		final Player player = open();
		// Search looks through the text box items, which load after the edition does, so the
		// search waits for them.
		Stand.waitFor("the text box's text", () -> Player.pageData.pages[1].textBoxes[0].items != null);
		tap(player, 10, player.getWindow().getDecorView().getHeight() - 2); // the bottom edge shows the bars
		Stand.waitFor("the toolbar", () -> player.findViewById(R.id.buttonSearch).isShown());
		tap(player, R.id.buttonSearch);
		final ShadowActivity.IntentForResult opened = shadowOf(player).getNextStartedActivityForResult();
		// Request code 5 is the one Player uses for SearchActivity.
		assertEquals(5, opened.requestCode);
		final SearchActivity search = Robolectric.buildActivity(SearchActivity.class, opened.intent).setup().get();
		((EditText) search.findViewById(R.id.searchText)).setText("text box");
		search.findViewById(R.id.searchGo).performClick();
		final ListView rows = (ListView) search.findViewById(R.id.searchResults);
		// "text box" occurs in exactly one text box of the edition, so a single row is expected.
		assertEquals(1, rows.getCount());
		rows.performItemClick(null, 0, 0);
		// The search result goes back to Player, which then moves to the hit's page.
		shadowOf(player).receiveResult(opened.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		// getSlot(2) is the view slot that holds page 2, and it is read once, before the page is
		// shown.
		final ImageView shown = player.pageViews[player.pageIndex.getSlot(2)];
		// the text box's rectangle (10,300)-(180,360) is painted yellow over the page
		Stand.waitFor("page 2 with its hit painted", () -> Player.currentPage == 2 && shown.getDrawable() != null && painted(shown));
		// and again when the page is decoded again into its slot (as mountPageImage does after a flip)
		final Object first = shown.getDrawable();
		// The task decodes page 2 again into the same slot; the wait compares drawables by
		// identity, so it ends once a new drawable has replaced the first.
		new PageDecodeTask(player).execute(player.pageIndex.getSlot(2), 2, 1, 0, 0, 2, 0);
		Stand.waitFor("the page decoded again", () -> shown.getDrawable() != first);
		assertTrue(painted(shown));
	}

	private static boolean painted(final ImageView view) {
		final Bitmap page = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// (150, 330) lies inside the painted rectangle and (150, 380) lies below it; the inside
		// must be more than 50 redder, for example 230 against 170.
		return Color.red(page.getPixel(150, 330)) > Color.red(page.getPixel(150, 380)) + 50;
	}

	@Test
	public void hotspotsAreHitInsideTheirRectangleEllipseOrPolygon() {
		final Context context = RuntimeEnvironment.getApplication();
		// The box runs from (10, 20) to (50, 40), so it is 40 by 20.
		final RectF box = new RectF(10, 20, 50, 40);
		final HotspotView rect = new BoxElementView(context, null, 10, 20, 0, box, 0, 0, 0);
		final HotspotView ellipse = new OverlayElementView(context, null, 10, 20, HotspotView.ELLIPSE, box, 0, 0, 0);
		final HotspotView triangle = new ContentElementView(context, "10,20*50,20*10,40", box, 0, 0, 0);
		for (HotspotView view : new HotspotView[] { rect, ellipse, triangle })
			view.layout(20, 40, 100, 80); // the box at zoom 2
		// After layout the hotspot covers (20, 40) to (100, 80); (21, 41) and (99, 79) lie just
		// inside opposite corners.
		assertTrue(rect.containsPoint(21, 41) && rect.containsPoint(99, 79));
		// (19, 50) lies left of the box, and (60, 80) lies on its bottom edge, which counts as
		// outside.
		assertFalse(rect.containsPoint(19, 50) || rect.containsPoint(60, 80));
		// The ellipse is centred at (60, 60) with radii 40 and 20, so (21, 60) lies just inside
		// its left end.
		assertTrue(ellipse.containsPoint(60, 60) && ellipse.containsPoint(21, 60));
		assertFalse(ellipse.containsPoint(22, 42)); // a corner of the box
		// The triangle's corners scale to (20, 40), (100, 40) and (20, 80), and its slanted side
		// is x + 2y = 180; (60, 50) gives 160, which is inside.
		assertTrue(triangle.containsPoint(22, 42) && triangle.containsPoint(60, 50));
		// (95, 75) gives 95 + 150 = 245, which is past 180.
		assertFalse(triangle.containsPoint(95, 75)); // beyond the slanted side
	}

	@Test
	public void actionNamesMapToTheirKinds() {
		// Each name's index is its kind, so the empty string at index 0 is left out of the loop.
		final String[] names = { "", "go", "http", "email", "gallery", "showobject", "layershowobject", "popup", "audio",
				"textbox", "gotopubl", "exitpubl" };
		for (int kind = 1; kind < names.length; kind++)
			assertEquals(names[kind], kind, Player.parseActionType(names[kind]));
		// Matching is case-sensitive, and an unknown name such as "video" also gives 0.
		assertEquals(0, Player.parseActionType("Go"));
		assertEquals(0, Player.parseActionType("video"));
	}

	// The gallery XML as the edition's gallery reads it from the cache.
	@Test
	public void galleryXmlIsParsed() throws Exception {
		final Player player = open();
		// The cached file is named by the md5 hex of the gallery id followed by ".dump", under
		// edition 1's PhotoGallery folder.
		final File cached = new File(Environment.getExternalStorageDirectory() + "/com.quavaren.player.exploresloveniacatalogues/"
				+ Player.catalogueId + "/PhotoGallery", Common.md5Hex("77.dump"));
		Files.write(cached.toPath(), ("<gallery><settings><rootpath>file:/g/</rootpath><time>2.5</time><bgcolor>none</bgcolor>"
				+ "<viewmode>fade</viewmode><thumbdimension>medium</thumbdimension><albumtitle>A</albumtitle></settings><images>"
				+ "<image id=\"5\"><img>5.png</img><bigimg>5b.png</bigimg><title>T</title><link>http://x</link><mediaid>9</mediaid>"
				+ "</image></images></gallery>").getBytes("UTF-8"));
		// loadGalleryXml is private, so it is called through reflection with its int, String and
		// boolean parameters.
		final Method load = Player.class.getDeclaredMethod("loadGalleryXml", int.class, String.class, boolean.class);
		load.setAccessible(true);
		// The test writes only the cached file, so the values checked below must come from it.
		final PageDocument read = (PageDocument) load.invoke(player, 77, "missing.xml", true);
		// A time of 2.5 seconds becomes 2500 ms.
		assertEquals(2500, (int) (read.interval * 1000));
		// A bgcolor of none reads as opaque black.
		assertEquals(0xff000000, (int) read.backgroundColor);
		assertEquals(2, read.viewMode);
		assertEquals(2, read.thumbDimension);
		assertEquals("A", read.albumTitle);
		// The image's link element is what sets hasLinks.
		assertTrue(read.hasLinks);
		assertEquals(5, read.entries[0].id);
		// bigImage is rootpath followed by bigimg.
		assertEquals("file:/g/5b.png", read.entries[0].bigImage);
		assertEquals("T", read.entries[0].title);
		assertEquals(9, read.entries[0].mediaId);
		Files.write(cached.toPath(), "<gallery><settings/><images/></gallery>".getBytes("UTF-8"));
		assertNull(load.invoke(player, 77, "missing.xml", true)); // a gallery without photos
	}
}
