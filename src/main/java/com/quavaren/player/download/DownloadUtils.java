/*
 * publicationDir sets the folder layout that DeviceMemory builds its paths on. fetch performs one
 * HTTP GET into a sibling ".part" file and moves it into place only after the whole body has
 * arrived. downloadFile is the public entry point: it sends no If-Modified-Since and reports
 * success only when a file was saved.
 */
package com.quavaren.player.download;

import android.os.Environment;
import android.util.Log;

import com.quavaren.player.model.DownloadQueue;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Saves remote files into the app's cache folder on external storage, one folder per publication.
 */
public final class DownloadUtils {

	/**
	 * Both the connect timeout and the read timeout use this value, so a stalled server fails
	 * after 30 seconds of no progress.
	 */
	private static final int TIMEOUT_MS = 30000;

	private DownloadUtils() {
	}

	// The cache folder of a publication; OfflinePageDownloader keeps its page under "inf" in it.
	public static String publicationDir(int offlineId) {
		return Environment.getExternalStorageDirectory() + "/com.quavaren.player.exploresloveniacatalogues/" + offlineId;
	}

	public static boolean downloadFile(String url, String path, DownloadQueue dq) {
		return downloadFile(url, path, dq, null);
	}

	// sourceCss is the CSS file the URL was found in; it goes out as the referrer.
	public static boolean downloadFile(String url, String path, DownloadQueue dq, String sourceCss) {
		// A result of 0 ("not modified") counts as failure here, like -1.
		return fetch(url, new File(path), dq, sourceCss, 0) > 0;
	}

	/**
	 * Downloads into a temporary file first, so a broken transfer never replaces a good copy. With
	 * ifModifiedSince > 0 the server may answer "not modified". Returns 1 when the file was saved,
	 * 0 when it was not modified and -1 on failure.
	 */
	static int fetch(String url, File file, DownloadQueue dq, String referrer, long ifModifiedSince) {
		// The ".part" name is why DeviceMemory skips such files when it cleans up versions.
		File part = new File(file.getPath() + ".part");
		HttpURLConnection connection = null;
		try {
			File dir = file.getParentFile();
			if (dir != null && !dir.isDirectory())
				dir.mkdirs();
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			if (referrer != null)
				connection.setRequestProperty("Referer", referrer);
			// HttpURLConnection sends this as an If-Modified-Since header; a server that ignores
			// it returns a normal 200, which is saved as usual.
			if (ifModifiedSince > 0)
				connection.setIfModifiedSince(ifModifiedSince);
			int code = connection.getResponseCode();
			// The 304 branch returns before the part file is opened, so the cached file stays
			// untouched.
			if (code == HttpURLConnection.HTTP_NOT_MODIFIED)
				return 0;
			// Codes from 400 up fail here without writing anything. Other codes reach the body
			// read, and getInputStream may throw there, which the catch below handles.
			if (code >= 400) {
				Log.d("eDitionPlayer.Player", "downloadFile: (" + url + ") HTTP " + code);
				return -1;
			}
			long total = 0;
			InputStream in = connection.getInputStream();
			OutputStream out = new BufferedOutputStream(new FileOutputStream(part), 8192);
			try {
				byte[] buffer = new byte[8192];
				int length;
				while ((length = in.read(buffer)) != -1) {
					out.write(buffer, 0, length);
					total += length;
				}
			} finally {
				in.close();
				out.close();
			}
			// renameTo does not replace an existing file everywhere
			file.delete();
			if (!part.renameTo(file))
				return -1;
			// The byte count is reported only after the rename succeeds, so failed transfers never
			// add to it.
			if (dq != null)
				dq.add(total);
			return 1;
		} catch (Exception e) {
			Log.e("eDitionPlayer.Player", "downloadFile: (" + url + ") " + e.getMessage());
			part.delete();
			return -1;
		} finally {
			// The disconnect runs on every exit path, including the early returns for 304 and
			// errors.
			if (connection != null)
				connection.disconnect();
		}
	}
}
