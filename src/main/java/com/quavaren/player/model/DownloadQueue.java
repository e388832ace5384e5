/*
 * add is synchronized, so concurrent adds never lose a count or bytes.
 */
package com.quavaren.player.model;

/** Counts the files and bytes fetched by one download run. */
public class DownloadQueue {
	public int count;
	public long bytesReceived;

	public synchronized void add(long bytes) {
		count++;
		bytesReceived += bytes;
	}
}
