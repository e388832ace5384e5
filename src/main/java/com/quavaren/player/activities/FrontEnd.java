/*
 * Drives the app's main screen. onCreate builds the panel and the reusable progress dialog, then
 * starts ListLoader. The list comes from getAndParsePackageXML, which falls back to a saved copy
 * when offline, and showLoadedList displays it. Publications open in Player through
 * openPublication, and onActivityResult turns Player's result codes into a reopen, a download-all,
 * a notification toggle or an exit. Downloads run on DownloadAllRunnable threads under
 * progressView; finishDownload and then downloadEnded close each one, and the update run or a
 * queued download-all continues from there. Worker and UI threads share publicationList, the
 * volatile download fields and the pending* fields.
 */
package com.quavaren.player.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.quavaren.player.billing.Purchase;
import com.quavaren.player.config.Settings;
import com.quavaren.player.download.HttpFetcher;
import com.quavaren.player.download.OfflinePageDownloader;
import com.quavaren.player.gcm.GcmClient;
import com.quavaren.player.model.DownloadQueue;
import com.quavaren.player.util.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import info.slovenia.catalogues.R;

// The launcher: loads the publication list and shows it, opens publications in Player and acts on
// what Player returns; downloads, auto-updates, purchases and notifications start here.
public class FrontEnd extends Activity {
	private static final String TAG = "eDitionPlayer.Player";
	/**
	 * Request code for Player; onActivityResult ignores results of any other request.
	 */
	private static final int REQUEST_PLAYER = 1;

	// when set, error dialogs are built but not shown
	static boolean suppressDialogs;

	/**
	 * Set first in onDestroy; FrontEndHandler reads it to drop late messages.
	 */
	boolean destroyed;
	// the UI thread; what workers post after onDestroy is dropped
	final Handler handler = new FrontEndHandler(this);
	/**
	 * Runs progressTick. It is emptied in onDestroy and before each download, so no tick from an
	 * old download runs.
	 */
	final Handler dialogHandler = new Handler(Looper.getMainLooper());
	/**
	 * These helpers all hold this activity. As field initializers they exist before onCreate runs.
	 */
	final DownloadCallbacks callbacks = new DownloadCallbacks(this);
	final ListLoader loader = new ListLoader(this);
	final Runnable packageLoadedTask = new PackageLoadedTask(this);
	final Runnable openPendingTask = new OpenPendingTask(this);
	final DownloadProgressUpdater progressUpdater = new DownloadProgressUpdater(this);
	final PurchaseResultHandler purchaseHandler = new PurchaseResultHandler(this);
	private final GcmRegistrationListener gcmListener = new GcmRegistrationListener(this);

	/**
	 * Replaced as a whole by getAndParsePackageXML on a worker thread; volatile so the UI thread
	 * sees the new list. Starts as EMPTY, never null.
	 */
	volatile PublicationList publicationList = PublicationList.EMPTY;
	MainPanel mainPanel;
	ProgressBar statusBar;
	/**
	 * Copied from Settings when the activity is constructed. When false, showLoadedList calls
	 * loader.proceed itself.
	 */
	boolean autoUpdate = Settings.autoUpdate;
	/**
	 * Cleared when the list is shown or found missing. While it is set, onActivityResult does not
	 * post openPendingTask and queues a download-all instead of starting it.
	 */
	boolean loading;
	/**
	 * Only the first list shown may auto-open a sole publication.
	 */
	private boolean firstLoad = true;
	// 1 = on, 2 = off (Player's paramNotifications)
	int notificationStatus;
	// edition id of the publication being bought, -1 none
	int purchasing = -1;

	// the publication to open once loading or downloading ends: edition id, -1 none; page 0 = the page Player saved
	int pendingPublication = -1;
	/**
	 * pendingPage and pendingAuto go with pendingPublication; openPending resets them to 0 and
	 * false.
	 */
	private int pendingPage;
	private boolean pendingAuto;

	// auto-update: publications[] indexes with a newer version in the list, and the run over them
	private int[] updates = new int[0];
	/**
	 * updateIndex counts the updates already handed to a download; updateCount is the size of the
	 * run and stays 0 until startUpdates.
	 */
	int updateIndex;
	int updateCount;
	boolean updating;

	ProgressDialog progressView;
	/**
	 * Replaced with a fresh queue by each startDownload.
	 */
	DownloadQueue downloadStats = new DownloadQueue();
	/**
	 * Uptime at start; showDownloadProgress compares against it to hold back the speed text for
	 * the first second.
	 */
	long downloadStartTime;
	/**
	 * Shared with the download worker, so these are volatile: the UI thread sets the cancel flag
	 * and the worker reads it.
	 */
	volatile boolean downloadCanceled;
	volatile int downloadedCount;
	int failedCount;
	int downloadIndex;
	int downloadTotal;
	boolean downloading;
	private boolean downloadAllQueued;
	/**
	 * Indexes into publications[] of the list that startDownload captures.
	 */
	private int[] downloadTargets;
	/**
	 * cancelDownload copies this to a local before the null check, because a volatile field can
	 * change between two reads.
	 */
	volatile OfflinePageDownloader pageDownloader;
	// refreshes the dialog's text every second while a download runs
	private final Runnable progressTick = new ProgressTickRunnable(this);

	@Override
	protected void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		// The layout is set before any findViewById below.
		setContentView(R.layout.frontend);
		statusBar = (ProgressBar) findViewById(R.id.statusBar);
		mainPanel = new MainPanel(this, (ListView) findViewById(R.id.publications), (Button) findViewById(R.id.notificationsButton));
		findViewById(R.id.refreshButton).setOnClickListener(new RefreshClickListener(this));
		findViewById(R.id.browserButton).setOnClickListener(new BrowserLaunchListener(this));
		// Defaults to 2 (off) on the first run.
		notificationStatus = getSharedPreferences("Notifications", MODE_PRIVATE).getInt("status", 2);
		mainPanel.refreshNotifications();

		// Built once and reused for every download. Not cancelable, so Back does not close it;
		// only its buttons do.
		progressView = new ProgressDialog(this);
		progressView.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressView.setCancelable(false);
		// Hide only closes the dialog; the download goes on
		progressView.setButton(DialogInterface.BUTTON_NEUTRAL, localizedString(R.string.hide), (DialogInterface.OnClickListener) null);
		progressView.setButton(DialogInterface.BUTTON_NEGATIVE, localizedString(R.string.cancel), new DownloadCancelListener(this));

		// Started last, once the views the list will fill exist.
		loader.start();
	}

	@Override
	protected void onDestroy() {
		// Set before anything else, so messages already queued in handler are dropped from here
		// on.
		destroyed = true;
		// A running download is told to cancel, which also cancels any page downloader in use.
		if (downloading) cancelDownload();
		dialogHandler.removeCallbacksAndMessages(null);
		progressView.dismiss();
		super.onDestroy();
	}

	String localizedString(final int resId) { return getResources().getString(resId); }

	Drawable getDialogIcon() { return getResources().getDrawable(R.drawable.specific_app_icon); }

	// Loads the publication list from Settings.packageUrl and keeps a copy, or (offline) reads that copy.
	// 0 = loaded, -1 = unreadable, -3 = no list to be had, -4 = no publication in it.
	int getAndParsePackageXML(final boolean offline) throws Exception {
		// The copy sits in the app's private files directory, and each successful online load
		// overwrites it.
		final File copy = new File(getFilesDir(), "publications.xml");
		final String xml;
		if (offline) {
			if (!copy.isFile()) return -3;
			xml = Common.readFileText(copy.getPath());
		} else {
			xml = HttpFetcher.fetch(Settings.packageUrl);
			// HttpFetcher answers a failure with the status code alone
			if (xml.length() < 10) return -3;
		}
		final PublicationList list;
		try {
			// The base is the list URL up to and including its last slash; a list at
			// .../pub/list.xml gives .../pub/.
			list = PublicationList.parse(xml, Settings.packageUrl.substring(0, Settings.packageUrl.lastIndexOf('/') + 1));
		} catch (Exception e) {
			Log.e(TAG, "getAndParsePackageXML: " + e.getMessage());
			return -1;
		}
		// An empty list returns -4 before the copy is written, so an empty list never replaces a
		// good older copy.
		if (list.publications.length == 0) return -4;
		if (!offline) {
			// try-with-resources closes the stream. A write failure is thrown to the caller after
			// parsing but before the list is published.
			try (FileOutputStream out = new FileOutputStream(copy)) {
				out.write(xml.getBytes(StandardCharsets.UTF_8));
			}
		}
		// Purchases are restored on the new list before it is published, so the UI never sees the
		// list without them.
		restorePurchases(list);
		// Updates found for the previous list no longer apply; collectUpdates fills them again for
		// this one.
		updates = new int[0];
		// Published last, after the list is complete.
		publicationList = list;
		return 0;
	}

	// packageLoadedTask: shows the list, or keeps the intro up for a single publication, which opens by itself.
	void showLoadedList() {
		loading = false;
		statusBar.setVisibility(View.GONE);
		final PublicationList.Publication[] p = publicationList.publications;
		// Example: on the first load, a list with one openable publication sets that publication
		// pending with auto true. The intro then stays visible until openPending hides it.
		if (firstLoad && p.length == 1 && p[0].isOpenable()) {
			pendingPublication = p[0].editionId;
			pendingAuto = true;
		}
		// Cleared even when nothing was auto-opened, so a later refresh never auto-opens.
		firstLoad = false;
		if (pendingPublication == -1) findViewById(R.id.introFlip).setVisibility(View.GONE);
		mainPanel.refresh();
		callbacks.onListLoaded();
		if (!autoUpdate) loader.proceed();
	}

	// After a list error: goes on with the copy of the last list loaded, if there is one.
	void loadCachedList() {
		// The copy is read off the UI thread, in PackageCopyLoadRunnable.
		new Thread(new PackageCopyLoadRunnable(this), "***loadPackageCopy").start();
	}

	// No list could be had at all: retry, or close the app.
	void showListUnavailable() {
		loading = false;
		statusBar.setVisibility(View.GONE);
		findViewById(R.id.introFlip).setVisibility(View.GONE);
		mainPanel.refresh();
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(localizedString(R.string.error));
		dialog.setMessage(localizedString(R.string.no_package_present));
		dialog.setIcon(getDialogIcon());
		// Retry is sent as a Message to handler, so it is dropped if the activity was destroyed
		// first.
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, localizedString(R.string.retry), Message.obtain(handler, new RefreshRunnable(this)));
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, localizedString(R.string.close), new FinishOnClickListener(new DialogHost(this)));
		// When suppressed, the dialog is still built, and the state above is reset either way.
		if (!suppressDialogs) dialog.show();
	}

	// Shows done of all on a bar; with all 0 the bar only shows that work goes on.
	void showProgress(final ProgressBar bar, final int done, final int all) {
		// Example: done 3 with all 0 gives a spinning bar; done 3 with all 8 fills three eighths.
		bar.setIndeterminate(all == 0);
		bar.setMax(all);
		bar.setProgress(done);
		bar.setVisibility(View.VISIBLE);
	}

	// Opens a publication in Player, or offers to buy it first when it is not free.
	void openPublication(final int ix, final int page, final boolean auto) {
		// ix is an index into publications[] of the current list, not an edition id.
		final PublicationList.Publication p = publicationList.publications[ix];
		if (!p.isOpenable()) {
			offerPurchase(p);
			return;
		}
		final SharedPreferences client = getSharedPreferences("Client", MODE_PRIVATE);
		String clientId = client.getString("id", null);
		// The client id is made once and kept in the Client prefs, so it stays the same across
		// launches.
		if (clientId == null) {
			clientId = Common.generateRandomId();
			client.edit().putString("id", clientId).commit();
		}
		// appVersion stays null if the package lookup fails, and Player then receives null.
		String appVersion = null;
		try {
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, "openPublication: " + e.getMessage());
		}
		final Intent intent = new Intent(this, Player.class);
		// page 0 (a publication opened from the list) opens on the page Player saved on leaving it
		intent.putExtra("paramPageId", page == 0 ? getSharedPreferences("LastPage", MODE_PRIVATE).getInt(Integer.toString(p.editionId), 1) : page);
		intent.putExtra("paramEditionId", p.editionId);
		intent.putExtra("paramProject", p.project);
		intent.putExtra("paramEdition", p.edition);
		intent.putExtra("paramAllPages", p.pageCount);
		intent.putExtra("paramEditionTitle", p.title);
		// The mask clears the sign bit so the id is never negative; a hash of -5 becomes
		// 2147483643.
		intent.putExtra("paramUniqueId", clientId.hashCode() & 0x7fffffff);
		intent.putExtra("paramEditionXML", p.editionXml);
		intent.putExtra("paramVersionId", p.version);
		intent.putExtra("paramFree", p.free);
		intent.putExtra("paramAppLogin", false);
		intent.putExtra("paramAppVersion", appVersion);
		intent.putExtra("paramId", clientId);
		intent.putExtra("paramAllCount", publicationList.publications.length);
		intent.putExtra("paramAutoOpened", auto);
		intent.putExtra("paramNotifications", notificationStatus);
		// The answer arrives in onActivityResult under REQUEST_PLAYER.
		startActivityForResult(intent, REQUEST_PLAYER);
	}

	// openPendingTask: opens the pending publication, unless a download runs (its end posts this again).
	void openPending() {
		// Returning early keeps the pending fields, so a later post can still open the
		// publication.
		if (pendingPublication == -1 || downloading) return;
		// Looked up by edition id now, because the list may have been reloaded since the id was
		// set.
		final int ix = publicationList.indexOfEdition(pendingPublication);
		final int page = pendingPage;
		final boolean auto = pendingAuto;
		// Cleared before opening, so a second post of openPendingTask cannot open the publication
		// twice.
		pendingPublication = -1;
		pendingPage = 0;
		pendingAuto = false;
		findViewById(R.id.introFlip).setVisibility(View.GONE);
		// An edition no longer in the list is dropped without a message.
		if (ix != -1) openPublication(ix, page, auto);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With data null there is nothing to act on, so the finish for 1000004 is skipped too.
		if (requestCode != REQUEST_PLAYER || data == null) return;
		switch (resultCode) {
		case 1000002:
			// download all, then reopen the publication that asked for it
			pendingPublication = data.getIntExtra("id", -1);
			pendingAuto = true;
			// While the list loads or a download runs, the request waits in downloadAllQueued
			// until startQueuedDownload runs it.
			if (loading || downloading) downloadAllQueued = true; else downloadAll();
			break;
		case 1000003:
			pendingPublication = data.getIntExtra("open", -1);
			pendingPage = data.getIntExtra("page", 1);
			// While loading, the pending publication stays set and is not posted from here.
			if (!loading) handler.post(openPendingTask);
			break;
		case 1000005:
			toggleNotifications();
			break;
		default:
			// 1000001 (its cache was cleared), 1000004 and plain returns
			mainPanel.refresh();
		}
		// The exit event runs for any result except 1000001 and 1000003, and only when Player set
		// event to 1.
		if (resultCode != 1000001 && resultCode != 1000003 && data.getIntExtra("event", 0) == 1) {
			runExitEvent(data.getStringExtra("actions"), data.getStringExtra("values"));
		}
		// finish comes after the exit event, so the event's actions still run first.
		if (resultCode == 1000004) finish();
	}

	// The publication's "onexitpubl" event: "||"-separated actions and values, as in the edition XML.
	// Only those that make sense outside Player run here.
	private void runExitEvent(final String actions, final String values) {
		if (actions == null) return;
		// split takes a regex, so the bars are escaped; "gotopubl||http" gives two actions.
		final String[] action = actions.split("\\|\\|");
		// A missing values string counts as empty. Action i pairs with value i, and actions past
		// the last value get an empty one.
		final String[] value = (values != null ? values : "").split("\\|\\|");
		for (int i = 0; i < action.length; i++) {
			final String v = i < value.length ? value[i] : "";
			if (action[i].equals("gotopubl")) {
				// Example: "12,5" opens edition 12 on page 5, and "12" opens page 1. An id that
				// does not parse gives -1, which openPending ignores.
				final String[] parts = v.split(",");
				pendingPublication = Common.parseIntOrDefault(parts[0], -1);
				pendingPage = parts.length > 1 ? Common.parseIntOrDefault(parts[1], 1) : 1;
				if (!loading) handler.post(openPendingTask);
			} else if (action[i].equals("http")) {
				startActivity(new Intent(this, Browser.class).putExtra("URL", v));
			} else if (action[i].equals("exitpubl")) {
				// The loop goes on after finish, so any later actions in the list still run.
				finish();
			}
		}
	}

	// Downloads every publication that can be read and has an offline copy.
	private void downloadAll() {
		final PublicationList.Publication[] p = publicationList.publications;
		final int[] targets = new int[p.length];
		int n = 0;
		// Example: with publications 0 to 3, where 1 is not openable and 3 has no offline copy,
		// targets holds 0 and 2 and n is 2.
		for (int i = 0; i < p.length; i++) if (p[i].isOpenable() && p[i].offlineUrl != null) targets[n++] = i;
		if (n == 0) {
			callbacks.onSkipped();
			return;
		}
		downloadTargets = Arrays.copyOf(targets, n);
		// downloadIndex is 1-based, so the dialog shows "1 of n" for the first publication.
		downloadIndex = 1;
		downloadTotal = n;
		startDownload();
	}

	// A download-all asked for while the list loaded or a download ran starts now; true if it did.
	boolean startQueuedDownload() {
		if (!downloadAllQueued) return false;
		// Cleared before downloadAll, so one request cannot start two downloads.
		downloadAllQueued = false;
		downloadAll();
		return true;
	}

	// Downloads downloadTargets one after another on a worker thread, under the progress dialog.
	void startDownload() {
		// The list and targets are read into locals, so the worker keeps the same list even if
		// publicationList is replaced while it runs.
		final PublicationList list = publicationList;
		final int[] targets = downloadTargets;
		final int first = downloadIndex;
		final DownloadQueue stats = downloadStats = new DownloadQueue();
		downloading = true;
		downloadCanceled = false;
		downloadedCount = 0;
		failedCount = 0;
		downloadStartTime = SystemClock.uptimeMillis();
		// Drops any tick left from an earlier download before the new one is posted.
		dialogHandler.removeCallbacksAndMessages(null);
		progressView.setMax(downloadTotal);
		// first is 1-based, so the bar starts at the count already done; the second update of five
		// starts at 1.
		progressView.setProgress(first - 1);
		progressView.show();
		progressView.getButton(DialogInterface.BUTTON_NEUTRAL).setVisibility(View.VISIBLE);
		progressView.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
		// until progressTick first runs after a second: the title, and the message without a speed
		progressView.setTitle(localizedString(R.string.download_all_title) + " (" + first + " " + localizedString(R.string.of) + " " + downloadTotal + ")");
		progressView.setMessage(localizedString(R.string.download_message_start));
		dialogHandler.postDelayed(progressTick, 1000);
		new Thread(new DownloadAllRunnable(this, list, targets, first, stats), "***downloadAll").start();
	}

	// The dialog's Cancel: the download stops before its next file and ends as cancelled.
	void cancelDownload() {
		downloadCanceled = true;
		updating = false;
		final OfflinePageDownloader downloader = pageDownloader;
		if (downloader != null) downloader.cancel();
		callbacks.onCancelled();
	}

	void showDownloadProgress(final int finished, final int all) {
		// Updates both the dialog and the status bar, so progress stays visible after Hide closes
		// the dialog.
		progressView.setMax(all);
		progressView.setProgress(finished);
		showProgress(statusBar, finished, all);
		// the text with the speed shows from the first second on, when progressTick first runs
		if (SystemClock.uptimeMillis() - downloadStartTime >= 1000) progressUpdater.run();
	}

	// The first step when a download ends, however it ended.
	void finishDownload() {
		// downloading goes false first, so openPending, which returns while it is set, can
		// proceed.
		downloading = false;
		pageDownloader = null;
		dialogHandler.removeCallbacks(progressTick);
	}

	// After a download: back to the idle list, then on with the update run or a queued download-all.
	void downloadEnded() {
		statusBar.setVisibility(View.GONE);
		mainPanel.refresh();
		if (updating) {
			// Example: with updateCount 3, updateIndex is 3 after the third download, so the run
			// ends. onListLoaded is still called once more.
			if (updateIndex >= updateCount) updating = false;
			callbacks.onListLoaded();
		} else {
			// Outside an update run, a download-all queued meanwhile starts now.
			startQueuedDownload();
		}
	}

	// Worker thread, after a list load: the version of each publication read so far, -1 if none.
	void readStoredVersions() {
		final SharedPreferences versions = getSharedPreferences("Versions", MODE_PRIVATE);
		for (final PublicationList.Publication p : publicationList.publications) {
			// Keyed by the edition id as a string, like the other per-edition prefs.
			p.storedVersion = versions.getInt(Integer.toString(p.editionId), -1);
		}
	}

	// Worker thread: publications read before (0 = their cache was cleared) with a newer version in the list
	// than the one read and the one updated last.
	void collectUpdates() {
		final SharedPreferences updated = getSharedPreferences("Updated", MODE_PRIVATE);
		final PublicationList.Publication[] p = publicationList.publications;
		final int[] found = new int[p.length];
		int n = 0;
		for (int i = 0; i < p.length; i++) {
			// Example: stored 3, list 5 and last updated 4 gives an update; if the last update was
			// 5, it is skipped. A storedVersion of -1 (never read) or 0 (cache cleared) never
			// counts.
			if (p[i].storedVersion > 0 && p[i].version > p[i].storedVersion && p[i].version > updated.getInt(Integer.toString(p[i].editionId), -1) && p[i].isOpenable() && p[i].offlineUrl != null) found[n++] = i;
		}
		updates = Arrays.copyOf(found, n);
	}

	// Worker thread: no update run has been made on the new list yet.
	void resetUpdateRun() {
		updateIndex = 0;
		updateCount = 0;
		updating = false;
	}

	// True while this list has updates and no run over them was made.
	boolean hasUpdates() { return updateCount == 0 && updates.length > 0; }

	// Starts the update run; onListLoaded downloads the updates one after another.
	void startUpdates() {
		updateIndex = 0;
		updateCount = updates.length;
		updating = true;
		callbacks.onListLoaded();
	}

	// Makes the next update the download that startDownload runs.
	void nextUpdate() {
		// Each update is its own one-target download while the dialog counts across the run.
		// Example: the third of 4 gives targets {updates[2]}, downloadIndex 3 and total 4. This
		// requires updateIndex < updateCount.
		downloadTargets = new int[] { updates[updateIndex] };
		downloadTotal = updateCount;
		downloadIndex = ++updateIndex;
	}

	void setNotificationStatus(final int status) {
		notificationStatus = status;
		// commit writes synchronously, so the status is stored by the time this returns.
		getSharedPreferences("Notifications", MODE_PRIVATE).edit().putInt("status", status).commit();
	}

	// Registers with the push service when notifications are off, unregisters when they are on.
	void toggleNotifications() {
		// This only starts the request; notificationStatus is not changed here.
		if (notificationStatus == 1) GcmClient.unregister(gcmListener); else GcmClient.register(gcmListener);
	}

	// Offers to buy a publication that is not free; the store answers PurchaseResultHandler.
	private void offerPurchase(final PublicationList.Publication p) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(p.title);
		dialog.setMessage(localizedString(R.string.buy_message));
		dialog.setIcon(getDialogIcon());
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, localizedString(R.string.buy), new BuyClickListener(this, p));
		// Cancel has no listener, so it only closes the dialog.
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, localizedString(R.string.cancel), (DialogInterface.OnClickListener) null);
		dialog.show();
	}

	// The authenticity check: a purchase must be signed with the store's key. That key is not part of
	// this build, so no purchase passes.
	static boolean verifyPurchase(final Purchase purchase) {
		Log.w(TAG, "verifyPurchase: no store key to verify " + purchase);
		return false;
	}

	// Worker thread: purchases saved earlier count again only if they pass the authenticity check.
	private void restorePurchases(final PublicationList list) {
		final SharedPreferences saved = getSharedPreferences("Purchases", MODE_PRIVATE);
		for (final PublicationList.Publication p : list.publications) {
			// Saved as token, a newline, then the order id. The split limit of 2 keeps any further
			// newline inside the order id. A missing entry gives one part and is skipped.
			final String[] s = saved.getString(p.productId, "").split("\n", 2);
			if (s.length == 2 && verifyPurchase(new Purchase(p.productId, s[0], s[1]))) {
				p.purchaseState = 100;
				p.purchaseToken = s[0];
				p.orderId = s[1];
			}
		}
	}

	// A verified purchase is marked in the list: saves it, shows it and opens the publication bought.
	void purchaseCompleted() {
		final SharedPreferences.Editor saved = getSharedPreferences("Purchases", MODE_PRIVATE).edit();
		for (final PublicationList.Publication p : publicationList.publications) {
			// Writes every purchase marked in the list, not only the new one, in a single commit.
			if (p.purchaseState == 100) saved.putString(p.productId, p.purchaseToken + "\n" + p.orderId);
		}
		saved.commit();
		mainPanel.refresh();
		// purchasing is cleared whether or not the publication is found.
		final int ix = publicationList.indexOfEdition(purchasing);
		purchasing = -1;
		// Opens with page 0, so the publication starts on the page Player saved.
		if (ix != -1 && publicationList.publications[ix].purchaseState == 100) openPublication(ix, 0, false);
	}
}
