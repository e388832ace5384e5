/*
 * Sends statistics events that earlier sessions saved to files, as one batch. Each line holds a
 * message, "??", and a time in milliseconds. The time is turned into an age in seconds appended as
 * #t=, matching what the flush task sends. Files that were read in full are deleted only after the
 * send succeeds. Otherwise they stay for the next run.
 */
package com.quavaren.player.download;

import android.os.Environment;
import android.util.Log;

import com.quavaren.player.util.Common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class StatisticsCleanupTask implements Runnable {

	final StatisticsReporter reporter;
	
	StatisticsCleanupTask(StatisticsReporter sr) {
		this.reporter = sr;
	}

	public void run() {
		File dir = new File(Environment.getExternalStorageDirectory() + "/com.quavaren.player.exploresloveniacatalogues/stats/");
		if (!dir.isDirectory())
			dir.mkdirs();
		String line = "";
		StringBuilder sb = new StringBuilder();
		sb.append(reporter.header);
		List forDelete = new ArrayList(); 
		for (File file : dir.listFiles()) {
			int start = sb.length();
			try {
			    FileReader rd = new FileReader(file);
			    BufferedReader reader = new BufferedReader(rd, 8 * 1024);
			    try {
				    while ((line = reader.readLine()) != null) {
				    	int p = line.indexOf("??");
				    	// The age is not capped here, and a line without "??" has p at -1 and
				    	// fails to parse.
				    	long timestamp = Long.parseLong(line.substring(p + 2, line.length()));
				    	long ageSeconds = ((new Date()).getTime() - timestamp) / 1000;
				    	sb.append(line.substring(0, p)).append("#t=").append(ageSeconds).append(StatsConstants.DELIMITER);
				    }
			    } finally {
				    rd.close();
			    }
			    // A file with an unreadable line throws before this, so it is kept for a later
			    // run, and its lines already read are taken out of the batch.
			    forDelete.add(file);
			} catch (Exception e) {
				sb.setLength(start);
				 Log.d("eDitionPlayer.Player", "Statistics.cleaner: " + e.getMessage());
			}
		}
		// Nothing is sent unless at least one file was read in full.
		if (forDelete.size() > 0) {
			if (reporter.send("st=" + Common.encodeToken(sb.toString()))) {
				for (int i = 0; i < forDelete.size(); i++)
					((File)forDelete.get(i)).delete();
			}
		}
	}
}
