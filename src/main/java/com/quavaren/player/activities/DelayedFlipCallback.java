/*
 * The flags are read when this runs, not when it was posted, since a new download may be using the
 * dialog by then.
 */
package com.quavaren.player.activities;

// Closes the download dialog a while after it showed the result, unless another download runs in it.
final class DelayedFlipCallback implements Runnable {
	final DownloadCallbacks owner;

	DelayedFlipCallback(final DownloadCallbacks o) { owner = o; }

	@Override
	public final void run() {
		if (!owner.owner.downloading && owner.owner.progressView.isShowing()) owner.owner.progressView.dismiss();
	}
}
