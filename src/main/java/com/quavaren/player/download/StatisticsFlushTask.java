/*
 * Runs on the reporter's flush thread and drains the shared events list through
 * StatisticsReporter.send. Events are removed from the front only after the server confirms, so a
 * failed send keeps them for the next round. After stop, the loop ends at its next wake-up. Any
 * events left are appended to a file that the cleanup task sends in a later session.
 */
package com.quavaren.player.download;

import android.os.Environment;
import android.util.Log;

import com.quavaren.player.activities.Player;
import com.quavaren.player.util.Common;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;

/**
 * Sends up to MAX_BATCH_SIZE events every 20 seconds while downloads are allowed. After stop it
 * sends everything, or appends what it could not send to <id>.txt.
 */
final class StatisticsFlushTask implements Runnable {

	final StatisticsReporter reporter;
	
	StatisticsFlushTask(StatisticsReporter sr) {
		this.reporter = sr;
	}

	// Sends the queued events; outside of cleanup at most MAX_BATCH_SIZE at a time.
	private void flush(boolean cleanup) {
		if (!reporter.events.isEmpty()) {
			int count;
			if (!cleanup && (reporter.events.size() > StatsConstants.MAX_BATCH_SIZE))
				count = StatsConstants.MAX_BATCH_SIZE;
			else
				count = reporter.events.size();
			StringBuilder sb = new StringBuilder(count);
			sb.append(reporter.header);
			for (int i = 0; i < count; i++) {
				// Ages are measured at send time, so an event queued 30 seconds ago carries #t=30.
				long ageSeconds = (new Date().getTime() - reporter.events.get(i).timestamp) / 1000;
				if (ageSeconds < 0)
					ageSeconds = 0;
				else if (ageSeconds > 864000) // cap the age at 10 days
					ageSeconds = 864000;
				sb.append(reporter.events.get(i).message).append("#t=").append(ageSeconds).append(StatsConstants.DELIMITER);
			}
			// Removal runs from the end down so earlier indices stay valid. Events added during
			// the send sit after count and are kept.
			if (reporter.send("st=" + Common.encodeToken(sb.toString()))) {
		        // delete the sent items
		        for (int i = count - 1; i >= 0; i--) 
		        	reporter.events.remove(i);
		        reporter.events.trimToSize();
			}
		}
	}
	
	public void run() {
        try {
			while (!reporter.cancelled) {
				Thread.sleep(20 * 1000);
				// While downloads are not allowed, events only pile up and are sent in a later
				// round or saved on stop.
				if (reporter.cancelled || !Player.allowDownload)
					continue;
				flush(false);
			}
			// When downloads are not allowed at stop, nothing is sent and every queued event goes
			// to the file.
			if (Player.allowDownload) {
				flush(true);
				if (reporter.events.isEmpty())
					return;
			}
			int count = reporter.events.size();
			if (count != 0) {
				File dir = new File(Environment.getExternalStorageDirectory() + "/com.quavaren.player.exploresloveniacatalogues/stats/");
				if (!dir.isDirectory())
					dir.mkdirs();
				try {
					File file = new File(dir.getPath() + "/" + reporter.id + ".txt");
					FileWriter writer = new FileWriter(file, true);
					try {
						for (int i = 0; i < count; i++) {
							// The "??" separator and the raw millisecond time are what the cleanup
							// task parses back.
							String line = reporter.events.get(i).message + "??" + reporter.events.get(i).timestamp;
							writer.write(line + System.getProperty("line.separator"));
						}
						writer.flush();
					} finally {
						writer.close();
					}
				} catch (Exception e) {
					 Log.d("eDitionPlayer.Player", "Statistics.save: " + e.getMessage());
				}
			}
		} catch (InterruptedException e) {
			// An interrupt ends the thread without sending or saving the queued events.
			e.printStackTrace();
		}
	}
}
