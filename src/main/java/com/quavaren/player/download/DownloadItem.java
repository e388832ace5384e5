/*
 * Pairs a queued resource URL with the stylesheet URL it was found in, or null.
 */
package com.quavaren.player.download;

final class DownloadItem {
	
	public DownloadItem(OfflinePageDownloader dl, String url, String sourceCss) {
	      this.owner = dl;
	      this.url = url;
	      this.sourceCss = sourceCss;
    }

	String url;
	String sourceCss;
	final OfflinePageDownloader owner;
}
