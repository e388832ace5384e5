/*
 * One queued statistics message and the wall-clock time in milliseconds when it was created.
 */
package com.quavaren.player.download;

import java.util.Date;

final class StatisticsEvent {

	public String message;
	public long timestamp;
	final StatisticsReporter owner;
	
    public StatisticsEvent(StatisticsReporter sr, String message) {
		this.owner = sr;
		this.timestamp = new Date().getTime();
		this.message = message;
	}
}
