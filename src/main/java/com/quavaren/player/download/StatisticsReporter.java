/*
 * Collects player usage events as key=value messages joined with "#" and hands them to background
 * threads. Each log method builds a message from an m= code, its own fields and the suffix made by
 * setPageInfo, then appends it to the shared events list. The flush task sends batches and saves
 * leftovers on stop. When downloads are allowed, the cleanup task sends events saved by earlier
 * sessions. send posts a payload to StatsConstants.statsUrl and counts it delivered only when the
 * reply contains &ok=true&.
 */
package com.quavaren.player.download;

import android.util.Log;

import com.quavaren.player.activities.Player;
import com.quavaren.player.model.PageInfoProvider;
import com.quavaren.player.util.Common;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public final class StatisticsReporter {
	
	/**
	 * The edition id, sent as #e= and used as the name of the leftover-events file.
	 */
	int id;
	ArrayList<StatisticsEvent> events;
	volatile boolean cancelled = false;
	/**
	 * Put once at the start of every batch, before the messages joined by DELIMITER.
	 */
	String header;
	private String appId;
	private int userId;
	private String origin;
	/**
	 * Ends every message. setPageInfo replaces it, so events keep whatever suffix was current when
	 * logged.
	 */
	private String suffix;
	
	public StatisticsReporter(int id, int userId, String appId, PageInfoProvider pip) {
		// events come from the UI thread and from Player's page threads while the flush thread
		// removes the sent ones
		events = new LockedEventList();
		cancelled = false;
		this.id = id;
		this.userId = userId;
		this.appId = appId;
		setPageInfo(pip);
		header = "a=" + this.appId + "#u=" + this.userId + "#";
        // Each instance starts its own flush thread, and stop is what ends it.
        Thread flushThread = new Thread(new StatisticsFlushTask(this));
        flushThread.setPriority(Thread.MIN_PRIORITY);
        flushThread.start();
        if (Player.allowDownload) {
	        Thread cleanupThread = new Thread(new StatisticsCleanupTask(this));
	        cleanupThread.setPriority(Thread.MIN_PRIORITY);
	        cleanupThread.start();
        }
	}

	// Called again once the edition's XML has filled pip, so later events carry its page info.
	public void setPageInfo(PageInfoProvider pip) {
		// A missing origin gets a new random id on each call, so events before and after a later
		// call can carry different #o= values.
		if (pip.origin != null && !pip.origin.isEmpty())
			origin = pip.origin;
		else
			origin = Common.generateRandomId();
		// Slot and sub indices are sent only when slotIndex is above zero.
		if (pip.slotIndex > 0)
			suffix = "#e=" + this.id +  "#o=" + origin + "#si=" + pip.slotIndex + "#sui=" + pip.subIndex + "#sn=" + pip.sessionName;
		else
			suffix = "#e=" + this.id +  "#o=" + origin + "#sn=" + pip.sessionName;
	}
	
	static boolean send(String data) {
		HttpURLConnection connection;
		try {
			connection = (HttpURLConnection)new URL(StatsConstants.statsUrl).openConnection();
		    byte[] dataBytes = data.getBytes();
		    connection.setRequestProperty("Content-Length", Integer.toString(dataBytes.length));
		    connection.setRequestMethod("POST");
		    connection.setUseCaches(false); 
		    connection.setDoOutput(true);
		    DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
		    wr.writeBytes(data);
		    wr.flush();
		    wr.close();
		    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"), 8 * 1024);
		    String line;
		    String result = "";
		    while ((line = in.readLine()) != null) 
		    	result += line;
		    in.close();
	   		connection.disconnect();
   			// An HTML page in reply is treated as a server error.
   			if (result.startsWith("<!DOCTYPE")) {
   			    Log.d("eDitionPlayer.Player", "Statistics.send ERROR 500 response=" + result);
   				return false;
   			}
			if (!result.contains("&ok=true&")) {
				Log.d("eDitionPlayer.Player", "Statistics.send NOT OK response=" + result);
				return false;
			}
		} catch (Exception e) {
			// Any exception, including a null or malformed statsUrl, returns false, so the caller
			// keeps its events.
			Log.d("eDitionPlayer.Player", "Statistics.send: " + e.getMessage());
			return false;
		}
		return true;
	}
	
	// for external use
	public void stop() {
		// The flush thread sees this after its current 20-second sleep.
		cancelled = true;
	}
	
	public void logPageLoad(int pageId) {
		events.add(new StatisticsEvent(this, "m=2#i=" + pageId + suffix));
	}
	
    public void logPageView(int pageId, int source) {
		events.add(new StatisticsEvent(this, "m=1#i=" + pageId + "#s=" + source + suffix));
	}
	
	public void logPlaybackPercent(int version, int progress_ms, int duration_ms, float percentListened) {
		// The fraction is scaled and truncated, so 0.456 is sent as n3=45.
		events.add(new StatisticsEvent(this, "m=16#i=" + version + "#n1=" + progress_ms + "#n2=" + duration_ms + "#n3=" + (int)(percentListened * 100) + suffix));
	}
	
	public void logStart() {
		events.add(new StatisticsEvent(this, "m=93" + suffix));
	}
	
	public void logItemCompleted(int version) {
		events.add(new StatisticsEvent(this, "m=4#s=2#i=" + version  + suffix));
	}
	
	public void logError(int version, int errorCode) {
		// logError and logSeek share m=27 and are told apart by s=1 and s=3.
		events.add(new StatisticsEvent(this, "m=27#i=" + version + "#s=1#n1=" + errorCode + suffix));
	}
	
	public void logTap(int page, int x, int y, float relScale) {
		// relScale is sent times 100 and truncated, as in reportZoom.
		events.add(new StatisticsEvent(this, "m=15#i=" + page + "#n1=" + x + "#n2=" + y + "#n3=" + (int)(relScale * 100) + suffix));
	}

	public void logPause(int i) {
		events.add(new StatisticsEvent(this, "m=12#s=2#i=" + i  + suffix));
	}
	
	public void logResume(int i) {
		events.add(new StatisticsEvent(this, "m=5#s=2#i=" + i  + suffix));
	}
	
	public void logSeek(int i) {
		events.add(new StatisticsEvent(this, "m=27#i=" + i + "#s=3" + suffix));
	}
	
	public void logVolume(int volume) {
		events.add(new StatisticsEvent(this, "m=47#s=" + volume + suffix));
	}

	// m=6 pairs with m=2, m=17 with m=15.
	public void onPageHidden(int page) {
		events.add(new StatisticsEvent(this, "m=6#i=" + page + suffix));
	}

	public void reportPhotoView(int photoId) {
		events.add(new StatisticsEvent(this, "m=9#s=" + photoId + suffix));
	}

	public void reportGallery(int galleryId) {
		events.add(new StatisticsEvent(this, "m=7#i=" + galleryId + suffix));
	}

	public void reportZoom(int page, int x, int y, float relScale) {
		events.add(new StatisticsEvent(this, "m=17#i=" + page + "#n1=" + x + "#n2=" + y + "#n3=" + (int)(relScale * 100) + suffix));
	}

	public void trackElement(int elementId) {
		events.add(new StatisticsEvent(this, "m=3#i=" + elementId + suffix));
	}

	public void trackSlide(int galleryId, int imageNumber) {
		events.add(new StatisticsEvent(this, "m=8#i=" + galleryId + "#s=" + imageNumber + suffix));
	}
}
