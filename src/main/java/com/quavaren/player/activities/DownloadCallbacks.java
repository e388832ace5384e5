/*
 * Routes loader and download events back into FrontEnd and decides what runs next. List loads
 * drive the auto-update loop: while updateIndex is below updateCount, each load advances to the
 * next update and starts its download, otherwise the loader proceeds. When a download ends, it
 * shows a size and speed summary in the progress dialog, or a toast if the dialog is hidden or the
 * download was cancelled. It then opens any pending publication. Both onFinished and onSkipped
 * delay that by 2000 ms while the introFlip view is visible.
 */
package com.quavaren.player.activities;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import info.slovenia.catalogues.R;

final class DownloadCallbacks implements LoadCallbacks {
	final FrontEnd owner;

	DownloadCallbacks(final FrontEnd o) { owner = o; }

	@Override
	public final void onDownloadFinished() {
		owner.finishDownload();

		if (!owner.downloadCanceled) {
			if (owner.progressView.isShowing()) {
				final float timeSeconds = (SystemClock.uptimeMillis() - owner.downloadStartTime) / 1000.0f;
				final float size = owner.downloadStats.bytesReceived / 1048576f;
				// Speed is in megabits per second: bytes times 8, divided by 1048576, divided by
				// seconds; e.g. 2097152 bytes in 4 s shows 2.00 MB and 4.00 Mbps.
				final float speed = (owner.downloadStats.bytesReceived * 8.0f) / 1048576f / timeSeconds;

				// The partial-completion text is chosen whenever failedCount is non-zero.
				owner.progressView.setMessage(owner.localizedString(owner.failedCount == 0 ? R.string.download_message_end : R.string.download_message_partially_end) + " (" +
						String.format("%.2f", size) + " MB @ " + String.format("%.2f", speed) + " Mbps)");
				// Both buttons are hidden for the 5000 ms before the delayed flip callback runs.
				owner.progressView.getButton(DialogInterface.BUTTON_NEUTRAL).setVisibility(View.INVISIBLE);
				owner.progressView.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.INVISIBLE);

				owner.dialogHandler.postDelayed(new DelayedFlipCallback(this), 5000);
			} else {
				Toast.makeText(owner, owner.localizedString(R.string.downloaded), Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(owner, owner.localizedString(R.string.download_canceled), Toast.LENGTH_LONG).show();
		}

		owner.downloadEnded();
		onFinished();
	}

	@Override
	public final void onDownloadProgress(final int finishedPieces, final int allPieces) { if (!owner.downloadCanceled) owner.showDownloadProgress(finishedPieces, allPieces); }

	@Override
	public final void onCancelled() { owner.mainPanel.refresh(); }

	@Override
	public final void onListLoaded() {
		if (owner.autoUpdate) {
			if (owner.updateIndex < owner.updateCount) {
				owner.nextUpdate();
				owner.startDownload();
			} else {
				owner.loader.proceed();
			}
		} else {
			owner.mainPanel.refresh();
		}
	}

	@Override
	public final void onListProcessed() { if (!owner.startQueuedDownload()) owner.loader.complete(); }
	
	@Override
	public final void onCheckFinished() {
		if (owner.autoUpdate && owner.hasUpdates()) owner.startUpdates(); else owner.mainPanel.refresh();
	}

	@Override
	public final void onFinished() {
		if (owner.pendingPublication != -1) owner.handler.postDelayed(owner.openPendingTask, owner.findViewById(R.id.introFlip).getVisibility() == View.VISIBLE ? 2000 : 0);
	}

	@Override
	public final void onSkipped() { if (owner.pendingPublication != -1) owner.handler.postDelayed(owner.openPendingTask, owner.findViewById(R.id.introFlip).getVisibility() == View.VISIBLE ? 2000 : 0); }
}
