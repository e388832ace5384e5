/*
 * Reads the sample edition through touches dispatched to the displayed page view, its toolbar
 * buttons and its menus, checking which page shows after each gesture. press() moves Robolectric's
 * clock forward before each event so gesture detectors see real intervals, and touch() then lets
 * the resulting work run. assertShows() is the common wait: the label, the displayed slot's id and
 * image, and its fit scale must all agree on page n. Many checks read Player's static state
 * (currentPage, screenMatrix, fitScale, pageFlipper), so they depend on the Player started last.
 * serve() copies the stub publisher into a temporary folder with edited edition XML, for tests of
 * edition options.
 */
package com.quavaren.player.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ListView;
import com.quavaren.player.model.PageIndex;
import com.quavaren.player.util.Common;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowViewConfiguration;

// Reading the sample edition (4 pages, page 3 a sub page of 2) in Player as FrontEnd starts it.
@RunWith(RobolectricTestRunner.class)
public class PlayerReadingTest {
	/**
	 * The folder is deleted after each test, and serve() builds the edited publisher inside it.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void tearDown() {
		Stand.stop();
	}

	private static Player open() throws Exception {
		Stand.start();
		final Player player = Stand.startPlayer(Stand.playerIntent(0));
		// A Player only counts as opened once page 1 shows fitted.
		assertShows(player, 1);
		// touches reach the page once its loading has ended
		Stand.waitFor("the controls", () -> player.playerMenuButton.isEnabled());
		return player;
	}

	private static ImageView page(final Player player) {
		// The flipper's displayed child index is also the index into pageViews.
		return player.pageViews[Player.pageFlipper.getDisplayedChild()];
	}

	private static float scale() {
		// The x scale of screenMatrix is the current zoom, and it equals fitScale while the page
		// is fitted.
		return Common.getMatrixValue(Player.screenMatrix, Matrix.MSCALE_X);
	}

	// The label reads "n of 4" and the slot on display holds page n's image fitted to the screen.
	private static void assertShows(final Player player, final int n) {
		// An infinite fitScale fails the wait, and the displayed image matrix must equal fitScale
		// exactly, so a zoomed page does not pass.
		Stand.waitFor("page " + n, () -> (n + " of 4").equals(player.pageLabel.getText().toString()) && page(player).getId() == n
				&& page(player).getDrawable() != null && !Float.isInfinite(Player.fitScale)
				&& Common.getMatrixValue(page(player).getImageMatrix(), Matrix.MSCALE_X) == Player.fitScale);
		assertEquals(n, Player.currentPage);
		// The page's elements are taken as ready once cancelled is false.
		Stand.waitFor("the page's elements", () -> !player.cancelled);
	}

	// A touch (x, y of each finger) as it reaches the page on display, ms after the last one.
	private static void touch(final Player player, final long ms, final int action, final float... xy) {
		press(player, ms, action, xy);
		// This lets the work the touch starts run before the caller checks.
		Stand.waitFor("the touch", () -> true);
	}

	// The touch alone: what it starts has not run yet.
	private static void press(final Player player, final long ms, final int action, final float... xy) {
		// The clock moves first, so the gap between events is what gesture detection measures, for
		// example 100 ms between the taps of a double tap.
		ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
		// xy holds one x, y pair per finger, so (10, 20, 30, 40) gives two pointers, and an odd
		// trailing value is ignored.
		final MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
		final MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			// Pointer ids run from 0 in index order, matching the pointer index encoded in the
			// pinch's actions.
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		final long now = SystemClock.uptimeMillis();
		// Each event takes now as both its down time and its event time, with a precision of 1 and
		// no meta state, buttons, device, edge flags, source or flags.
		page(player).dispatchTouchEvent(MotionEvent.obtain(now, now, action, ids.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private static void tap(final Player player, final long ms, final float x, final float y) {
		// The up follows the down without any time passing, so only ms separates this tap from the
		// previous touch.
		touch(player, ms, MotionEvent.ACTION_DOWN, x, y);
		touch(player, 0, MotionEvent.ACTION_UP, x, y);
	}

	private static void doubleTap(final Player player, final float x, final float y) {
		// The 1000 ms pause keeps the first tap from pairing with an earlier one, and the second
		// follows 100 ms later, within the double-tap timeout.
		tap(player, 1000, x, y);
		tap(player, 100, x, y);
	}

	private static void fling(final Player player, final float x0, final float y0, final float x1, final float y1) {
		// For example, from 300 to 50 the finger moves 250 px in 100 ms, which is fast enough to
		// fling.
		touch(player, 1000, MotionEvent.ACTION_DOWN, x0, y0);
		touch(player, 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
		touch(player, 50, MotionEvent.ACTION_UP, x1, y1);
	}

	// Two fingers on the middle line move from apart to apart; checks run before they lift, and what
	// the lift starts has not run yet.
	private static void pinch(final Player player, final float from, final float to, final Runnable checks) {
		// The second finger's pointer index 1, shifted into the action, marks which finger goes
		// down or up.
		final int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// The fingers sit symmetrically about x 160 on y 235, the middle of the screen, so their
		// spread is 2 * from before the move and 2 * to after it.
		touch(player, 1000, MotionEvent.ACTION_DOWN, 160 - from, 235);
		touch(player, 0, MotionEvent.ACTION_POINTER_DOWN | second, 160 - from, 235, 160 + from, 235);
		// The zoom follows the ratio of the spreads, so from 50 to 100 doubles it.
		touch(player, 200, MotionEvent.ACTION_MOVE, 160 - to, 235, 160 + to, 235);
		checks.run();
		// press is used instead of touch, so the animation started by the lift is still pending
		// for the caller to inspect.
		press(player, 0, MotionEvent.ACTION_POINTER_UP | second, 160 - to, 235, 160 + to, 235);
		press(player, 0, MotionEvent.ACTION_UP, 160 - to, 235);
	}

	// The matrix the animation of the page on display starts from.
	private static Matrix animationStart(final Player player) {
		final Animation animation = page(player).getAnimation();
		final Transformation start = new Transformation();
		// With no sizes and a start time of 0, the transformation at time 0 is the matrix the
		// animation begins from, without running it.
		animation.initialize(0, 0, 0, 0);
		animation.setStartTime(0);
		animation.getTransformation(0, start);
		return start.getMatrix();
	}

	// Picks the item of the context menu on screen; returns the titles it lists.
	private static List<String> contextMenu(final int pick) {
		// The menu is shown as an AlertDialog whose list items are the MenuItems.
		final ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		final List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			final MenuItem item = (MenuItem) list.getItemAtPosition(i);
			titles.add(item.getTitle().toString());
			// The loop keeps collecting titles after a click, and a pick that matches no id clicks
			// nothing.
			if (item.getItemId() == pick) shadowOf(list).performItemClick(i);
		}
		return titles;
	}

	@Test
	public void turnsPages() throws Exception {
		final Player player = open();
		// Moving right to left turns forward.
		fling(player, 300, 235, 50, 235);
		assertShows(player, 2);
		tap(player, 1000, 315, 235); // right edge: over sub page 3
		assertShows(player, 4);
		tap(player, 1000, 5, 235);
		assertShows(player, 2);
		tap(player, 1000, 160, 442); // bottom edge: the sub page below
		assertShows(player, 3);
		// A downward fling goes from sub page 3 back up to page 2.
		fling(player, 100, 100, 100, 350);
		assertShows(player, 2);
		player.lastButton.performClick();
		assertShows(player, 4);
		player.prevButton.performClick();
		assertShows(player, 2);
		player.firstButton.performClick();
		assertShows(player, 1);
		player.nextButton.performClick();
		assertShows(player, 2);
	}

	@Test
	public void zooms() throws Exception {
		final Player player = open();
		// The fit is copied before the pinch, since Player.fitScale is static state.
		final float fit = Player.fitScale;
		Stand.waitFor("the page's hotspots", () -> !player.pageNavigator.hotspots.isEmpty());
		final View hotspot = (View) player.pageNavigator.hotspots.get(0);
		final int width = hotspot.getLayoutParams().width;
		// The hotspot doubles in size with the page while the fingers are still down, within 1 px.
		pinch(player, 50, 100, () -> assertEquals(2 * width, hotspot.getLayoutParams().width, 1));
		assertEquals(2 * fit, scale(), 1e-4f);
		// The zoom is reported to the statistics queue, which is read through
		// PlayerPageContentTest.counted.
		assertTrue(PlayerPageContentTest.counted(player).contains("m=17#i=1#"));
		// The sharper page is taken as ready once coverView sits in the displayed slot's bottom
		// layer with a drawable.
		Stand.waitFor("the sharper page", () -> player.coverView.getParent() == Player.bottomLayers[Player.pageFlipper.getDisplayedChild()]
				&& player.coverView.getDrawable() != null);
		final float x = Common.getMatrixValue(Player.screenMatrix, Matrix.MTRANS_X);
		touch(player, 1000, MotionEvent.ACTION_DOWN, 100, 200);
		// The steps are 1000 ms apart, too slow to fling, so the page only follows the finger: 40
		// px right in total.
		touch(player, 1000, MotionEvent.ACTION_MOVE, 120, 210);
		touch(player, 1000, MotionEvent.ACTION_UP, 140, 220);
		assertEquals(x + 40, Common.getMatrixValue(Player.screenMatrix, Matrix.MTRANS_X), 1e-3f);
		// a fling left snaps the page's right edge to the screen's, sliding from where the finger left it
		touch(player, 1000, MotionEvent.ACTION_DOWN, 250, 220);
		touch(player, 50, MotionEvent.ACTION_MOVE, 150, 220);
		press(player, 0, MotionEvent.ACTION_UP, 150, 220);
		// The page's right edge is its x translation plus its intrinsic width times the zoom.
		final float right = Common.getMatrixValue(Player.screenMatrix, Matrix.MTRANS_X) + page(player).getDrawable().getIntrinsicWidth() * scale();
		assertEquals(player.screenWidth, right, 1);
		// The earlier drag left the page at x + 40 and this one moved it 100 px left, so the
		// animation must begin from x - 60.
		assertEquals(x - 60, Common.getMatrixValue(Player.screenMatrix, Matrix.MTRANS_X) + Common.getMatrixValue(animationStart(player), Matrix.MTRANS_X), 1);
		doubleTap(player, 100, 150);
		// A double tap on a zoomed page returns it to the fit exactly.
		assertEquals(fit, scale(), 0);
		doubleTap(player, 100, 150);
		// A double tap on a fitted page zooms to an absolute scale of 2, not to twice the fit.
		assertEquals(2f, scale(), 1e-4f);
	}

	@Test
	public void showsThumbnails() throws Exception {
		final Player player = open();
		// without a menu key the menu button offers its items as a context menu
		ShadowViewConfiguration.setHasPermanentMenuKey(false);
		player.playerMenuButton.performClick();
		// The 200 ms idle lets the context menu dialog appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		contextMenu(100000005);
		Stand.waitFor("the thumbnails, page 1's highlighted",
				() -> player.navLayout.getChildCount() == 4 && player.navLayout.getChildAt(0).getBackground() != null);
		assertEquals(View.VISIBLE, player.thumbnailScroll.getVisibility());
		final ViewGroup second = (ViewGroup) player.navLayout.getChildAt(1);
		// The entry's first child takes the click, not the entry itself.
		second.getChildAt(0).performClick();
		assertShows(player, 2);
		// The highlight moves to page 2's entry, and page 1's entry takes the other colour.
		assertEquals(0x4DFFFFFF, ((ColorDrawable) second.getBackground()).getColor());
		assertEquals(0x99191919, ((ColorDrawable) player.navLayout.getChildAt(0).getBackground()).getColor());
		// a jump back onto sub page 3 shows it
		player.lastButton.performClick();
		assertShows(player, 4);
		((ViewGroup) player.navLayout.getChildAt(2)).getChildAt(0).performClick();
		assertShows(player, 3);
		// A tap on the page label hides the strip again.
		player.pageLabel.performClick();
		assertEquals(View.GONE, player.thumbnailScroll.getVisibility());
	}

	// Rule: a long press opens the menu, also with a finger that trembles on the spot.
	@Test
	public void opensTheMenuOnALongPress() throws Exception {
		final Player player = open();
		ShadowViewConfiguration.setHasPermanentMenuKey(false);
		touch(player, 1000, MotionEvent.ACTION_DOWN, 100, 200);
		// 24 moves, 30 ms apart, make 720 ms of press, with x swinging between 98 and 97, within a
		// few pixels of the down point.
		for (int i = 0; i < 24; i++)
			touch(player, 30, MotionEvent.ACTION_MOVE, 98 - i % 2, 200);
		touch(player, 0, MotionEvent.ACTION_UP, 98, 200);
		// The 200 ms idle lets the context menu dialog appear before it is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		contextMenu(100000005);
		Stand.waitFor("the thumbnails", () -> player.thumbnailScroll.getVisibility() == View.VISIBLE);
	}

	@Test
	public void goesToAChapter() throws Exception {
		final Player player = open();
		player.tocButton.performClick();
		// The item with id 4 is picked, and page 4 then shows.
		assertEquals(List.of("Cover", "Media", "Back cover"), contextMenu(4));
		assertShows(player, 4);
	}

	@Test
	public void laysOutSpreadsInLandscape() throws Exception {
		Stand.start();
		// The controller is kept so that configurationChange can turn the device later.
		final ActivityController<Player> controller = Robolectric.buildActivity(Player.class, Stand.playerIntent(0)).setup();
		final Player player = controller.get();
		assertShows(player, 1);
		// Unless the edition locks it, Player follows the sensor.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, player.getRequestedOrientation());
		player.nextButton.performClick();
		assertShows(player, 2);
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		// pages 2 and 3 side by side
		Stand.waitFor("the spread", () -> page(player).getDrawable() != null && page(player).getDrawable().getIntrinsicWidth() == 600);
		assertShows(player, 2);
		player.nextButton.performClick();
		// From the 2-3 spread, next goes to page 4.
		assertShows(player, 4);
		player.prevButton.performClick();
		assertShows(player, 2);
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange();
		Stand.waitFor("one page", () -> page(player).getDrawable() != null && page(player).getDrawable().getIntrinsicWidth() == 300);
		assertShows(player, 2);
	}

	// The publisher serves the sample with its edition's XML edited (pairs of text and replacement); Player opens on it.
	private ActivityController<Player> serve(final String... edits) throws Exception {
		final Path root = folder.getRoot().toPath();
		// Only editions/1.xml is written into editions, and it is written after the edits.
		Files.createDirectories(root.resolve("editions"));
		Files.copy(Paths.get("stubs/publisher/publications.xml"), root.resolve("publications.xml"));
		// Only these folders are copied, and only their top-level files, since listFiles is not
		// recursive.
		for (final String dir : new String[] { "requests/canvas.asp/1", "gallery/1" }) {
			Files.createDirectories(root.resolve(dir));
			for (final File f : new File("stubs/publisher/" + dir).listFiles()) Files.copy(f.toPath(), root.resolve(dir + "/" + f.getName()));
		}
		String xml = new String(Files.readAllBytes(Paths.get("stubs/publisher/editions/1.xml")), "UTF-8");
		// Edits are applied in order, each replacing every occurrence, and they must come in
		// pairs: an odd count reads past the array's end.
		for (int i = 0; i < edits.length; i += 2) xml = xml.replace(edits[i], edits[i + 1]);
		Files.write(root.resolve("editions/1.xml"), xml.getBytes("UTF-8"));
		// Stand serves this folder in place of the stub publisher.
		Stand.start(folder.getRoot());
		// setup() runs the activity through create, start and resume.
		return Robolectric.buildActivity(Player.class, Stand.playerIntent(0)).setup();
	}

	@Test
	public void locksTheOrientationTheEditionAsks() throws Exception {
		// The lock is added as the first child of the ipad element.
		final ActivityController<Player> controller = serve("<ipad>", "<ipad><locked_orientation dat=\"landscape\"/>");
		final Player player = controller.get();
		Stand.waitFor("the edition", () -> player.editionLoaded);
		// The requested orientation is landscape even though the device is still in portrait.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
		// opened in portrait, the device turns as locked and lays out spreads: pages 2 and 3 side by side
		RuntimeEnvironment.setQualifiers("+land");
		// Page 1 stands alone even in landscape.
		controller.configurationChange();
		assertShows(player, 1);
		player.nextButton.performClick();
		Stand.waitFor("the spread", () -> page(player).getDrawable() != null && page(player).getDrawable().getIntrinsicWidth() == 600);
		assertShows(player, 2);
	}

	// Rule: a page whose image cannot be had shows no other page's picture: page 5, not on the server, takes page 1's
	// slot; spread 2-3 without page 2's image shows page 3 beside the background.
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void showsNoPictureForAPageWithoutOne() throws Exception {
		// The edits raise the page count from 4 to 5 and point page 2's image at a file the server
		// does not have.
		final ActivityController<Player> controller = serve("<AllPages dat=\"4\"/>", "<AllPages dat=\"5\"/>", "1/2.png", "1/none.png");
		final Player player = controller.get();
		// Slot 1 is the slot that page 5 later takes, according to the rule above.
		Stand.waitFor("page 1", () -> Player.hasPageImage(player, 1) && player.playerMenuButton.isEnabled());
		player.lastButton.performClick();
		Stand.waitFor("page 5 without a picture", () -> "5 of 5".equals(player.pageLabel.getText().toString())
				&& page(player) == player.pageViews[1] && !Player.hasPageImage(player, 1));
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		player.prevButton.performClick();
		Stand.waitFor("the spread", () -> Player.currentPage == 2 && page(player).getDrawable().getIntrinsicWidth() == 600);
		final Bitmap spread = ((BitmapDrawable) page(player).getDrawable()).getBitmap();
		// The left half, where page 2 would be, is plain white.
		assertEquals(0xFFFFFFFF, spread.getPixel(10, 10));
		// x 310 is in the right half, which is page 3.
		assertTrue(Color.red(spread.getPixel(310, 10)) < 100 && Color.blue(spread.getPixel(310, 10)) > 150); // page 3's blue
	}

	// Rule: an edition whose text boxes name no fonts opens with their style as it is.
	@Test
	public void opensAnEditionWhoseTextBoxesHaveNoFonts() throws Exception {
		// The whole fonts element is removed.
		final Player player = serve("<fonts><font name=\"Sans\" web_name=\"sans-serif\" web_css=\"sans.css\"/></fonts>", "").get();
		Stand.waitFor("the edition", () -> player.editionLoaded);
	}

	@Test
	public void showsAndHidesTheBars() throws Exception {
		final Player player = open();
		// After 6 seconds without a touch the bars hide, and only the corner icon stays.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(View.GONE, player.topBar.getVisibility());
		assertEquals(View.VISIBLE, player.cornerIcon.getVisibility());
		// a tap on the bottom edge brings them, a double tap beside the page hides them
		tap(player, 1000, 50, 465);
		assertEquals(View.VISIBLE, player.topBar.getVisibility());
		assertEquals(View.VISIBLE, player.bottomBar.getVisibility());
		// (50, 10) is a point beside the page, not on it.
		doubleTap(player, 50, 10);
		assertEquals(View.GONE, player.bottomBar.getVisibility());
		// A single tap at the top edge brings the bars back.
		tap(player, 1000, 50, 5);
		assertEquals(View.VISIBLE, player.bottomBar.getVisibility());
		// Once they are shown by a tap, the bars hide again after another 6 seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(View.GONE, player.topBar.getVisibility());
		assertEquals(View.GONE, player.bottomBar.getVisibility());
	}

	@Test
	public void leavesAndReopensOnTheLastPage() throws Exception {
		final Player player = open();
		player.nextButton.performClick();
		assertShows(player, 2);
		// Back ends the reading with code 1000099 and edition id 1.
		player.onBackPressed();
		assertTrue(player.isFinishing());
		assertEquals(1000099, shadowOf(player).getResultCode());
		final Intent result = shadowOf(player).getResultIntent();
		assertEquals(1, result.getIntExtra("id", 0));
		// the edition's onexitpubl event, for FrontEnd to run
		assertEquals(1, result.getIntExtra("event", 0));
		assertEquals("go", result.getStringExtra("actions"));
		// The page is saved under the edition id "1", and saving completes after finishing begins,
		// so it is waited for.
		Stand.waitFor("the saved page", () -> player.getSharedPreferences("LastPage", 0).getInt("1", 0) == 2);
		// A new Player on the same edition opens on the saved page 2.
		assertShows(Stand.startPlayer(Stand.playerIntent(0)), 2);
	}

	// Rule: next and previous skip hidden pages and move by the page step, page 1 standing alone.
	@Test
	public void stepsOverHiddenPagesAndSpreads() {
		// The activity is built but not set up, so no edition loads, and only the fields that
		// paging reads are set.
		final Player player = Robolectric.buildActivity(Player.class).get();
		player.totalPages = 8;
		player.pageIndex = new PageIndex(8);
		player.pageIndex.setHidden(4);
		// pageSteps holds one step per orientation index: 2 at index 0 and 1 at index 1.
		Player.pageSteps = new int[] { 2, 1 };
		Player.orientationIndex = 0;
		// a page, its next page, and the page before that next page
		for (final int[] step : new int[][] { { 1, 2, 1 }, { 2, 6, 2 }, { 6, 8, 6 } }) {
			// With step 2, page 1 stands alone; from page 2 a step of 2 reaches page 4, which is
			// hidden, so the next page is 6.
			Player.currentPage = step[0];
			assertFalse(player.isLastPage());
			assertEquals(step[1], player.getNextPage());
			Player.currentPage = step[1];
			assertEquals(step[2], player.getPreviousPage());
		}
		// The loop ends with currentPage at 8, the last page.
		assertTrue(player.isLastPage());
		Player.orientationIndex = 1;
		Player.currentPage = 3;
		// With step 1, hidden page 4 is skipped both ways.
		assertEquals(5, player.getNextPage());
		Player.currentPage = 5;
		assertEquals(3, player.getPreviousPage());
	}

	// Rule: nothing goes before the first page or past the last.
	@Test
	public void staysWithinTheFirstAndLastPage() throws Exception {
		final Player player = open();
		// On page 1, neither previous nor a backward fling has anything to go to.
		player.prevButton.performClick();
		fling(player, 50, 235, 300, 235);
		assertShows(player, 1);
		player.lastButton.performClick();
		assertShows(player, 4);
		player.nextButton.performClick();
		// On the last page, neither next nor a right-edge tap moves.
		tap(player, 1000, 315, 235);
		assertShows(player, 4);
	}

	// Rule: a pinch ends between the fitted page and the largest zoom, 5 on a normal screen.
	@Test
	public void keepsTheZoomWithinItsLimits() throws Exception {
		final Player player = open();
		// A spread from 40 to 400 is ten times the fit while the fingers are down.
		pinch(player, 20, 200, () -> assertEquals(10 * Player.fitScale, scale(), 1e-3f));
		assertEquals(5f, scale(), 1e-3f);
		// the page shrinks to it from the zoom the fingers left
		assertEquals(10 * Player.fitScale / 5f, Common.getMatrixValue(animationStart(player), Matrix.MSCALE_X), 1e-3f);
		// A pinch from 200 apart to 20 apart would shrink the page to a tenth, but it ends at the
		// fit exactly.
		pinch(player, 100, 10, () -> { });
		assertEquals(Player.fitScale, scale(), 0);
	}
}
