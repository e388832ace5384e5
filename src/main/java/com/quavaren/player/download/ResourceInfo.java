/*
 * One file-list entry, holding its path under the base URL and its declared size.
 */
package com.quavaren.player.download;

final class ResourceInfo {
	
	ResourceInfo(OfflinePageDownloader dl) {
		owner = dl;
    }

	int sizeKb;
	String src;
	final OfflinePageDownloader owner;
}
