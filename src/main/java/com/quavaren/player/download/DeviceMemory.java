/*
 * Every public fetch method maps a publication id and a key to a fixed file path under
 * DownloadUtils.publicationDir and hands that path to the private fetch. fetch decides between
 * using the cached copy, a conditional request and a full download. expireAll and fetch share one
 * timestamp, expiredBefore. downloadResource and getPicturePath keep one file per version and
 * choose among versions with newest.
 */
package com.quavaren.player.download;

import android.util.Log;

import com.quavaren.player.activities.Player;
import com.quavaren.player.model.DownloadQueue;
import com.quavaren.player.util.Common;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;

/**
 * The publication's file cache (pages, HD pages, resources, gallery images, media) and the device
 * limits that decoders respect. A file is fetched while downloads are allowed when it is missing,
 * or checked with the server (if-modified-since) when the caller has not checked it this session
 * or clearAll expired it; otherwise, and offline, the cached copy is used.
 */
public final class DeviceMemory {

	public static boolean extremelyLowMemory;
	/**
	 * This stays at 2048 until setMaxTextureSize is called; a size of zero or less also falls back
	 * to 2048.
	 */
	public static int maxTextureSize = 2048;
	// Files last saved or checked before this time are checked again before use.
	private static volatile long expiredBefore;

	private DeviceMemory() {
	}

	public static void setMaxTextureSize(int size) {
		maxTextureSize = size > 0 ? size : 2048;
	}

	public static void expireAll() {
		// Any file whose last-modified time is before this moment fails the freshness test in
		// fetch. For example, a file saved at 100 with clearAll called at 200 is checked with the
		// server before its next use.
		expiredBefore = System.currentTimeMillis();
	}

	// Path of the page image; the file may be missing when it could not be fetched.
	public static String fetchPageFile(String url, int catalogueId, int page, boolean checked) {
		return fetchPageFile(url, catalogueId, page, checked, null);
	}

	public static String fetchPageFile(String url, int catalogueId, int page, boolean checked, DownloadQueue dq) {
		// The path is fixed by catalogue and page, so a later call overwrites the same file.
		File file = new File(DownloadUtils.publicationDir(catalogueId), Common.pageFileName(page));
		fetch(url, file, checked, dq);
		return file.getPath();
	}

	public static String downloadHdPage(String url, int catalogueId, int page, boolean checked) {
		File file = new File(DownloadUtils.publicationDir(catalogueId), Common.hdPageFileName(page));
		fetch(url, file, checked, null);
		return file.getPath();
	}

	/**
	 * Path of a resource (kind "thumb", "video", "link", "picture" ...) of a publication version,
	 * or null when none is cached. The url "null" only looks in the cache. When this version cannot
	 * be had, the newest cached version is returned.
	 */
	public static String downloadResource(String url, int catalogueId, int id, String kind, int version, boolean checked, DownloadQueue dq) {
		File dir = new File(DownloadUtils.publicationDir(catalogueId));
		// Every version of one resource shares this prefix, and the version number follows it, as
		// in prefix + "4".
		String prefix = Common.md5Hex(kind + "." + id) + ".";
		File file = new File(dir, prefix + version);
		// A successful fetch of this version deletes the other versions of the resource. For
		// example, after ".4" arrives, ".3" is removed. Files ending in ".part" are skipped
		// because a download may still be writing them.
		if (fetch(url, file, checked, dq)) {
			File[] old = dir.listFiles();
			for (int i = 0; old != null && i < old.length; i++) {
				if (old[i].getName().startsWith(prefix) && !old[i].equals(file) && !old[i].getName().endsWith(".part"))
					old[i].delete();
			}
			return file.getPath();
		}
		// When the fetch fails or the url is "null", the highest cached version answers instead,
		// for example ".3" while ".4" is missing.
		return newest(dir, prefix);
	}

	// size: 1 preview, 2 thumbnail, 3 full image
	public static String downloadGalleryImage(String url, int catalogueId, int galleryId, int image, int size, boolean checked, DownloadQueue dq) {
		// Images go in a PhotoGallery subfolder, and the size code is part of the key, so the
		// preview, thumbnail and full image of one picture are stored as separate files.
		File file = new File(DownloadUtils.publicationDir(catalogueId) + "/PhotoGallery", Common.md5Hex(galleryId + "." + image + "." + size));
		return fetch(url, file, checked, dq) ? file.getPath() : null;
	}

	public static String downloadMedia(String url, int catalogueId, int mediaId, boolean checked, DownloadQueue dq) {
		File file = new File(DownloadUtils.publicationDir(catalogueId), Common.md5Hex("media." + mediaId));
		return fetch(url, file, checked, dq) ? file.getPath() : null;
	}

	// A picture saved by downloadResource with kind "picture", or null.
	public static String getPicturePath(int catalogueId, int pictureId) {
		return newest(new File(DownloadUtils.publicationDir(catalogueId)), Common.md5Hex("picture." + pictureId) + ".");
	}

	// Appends the error to report.txt next to the cache file.
	public static void writeReport(String cacheFile, String tag, String info) {
		Log.e("eDitionPlayer.Player", "report " + tag + ": " + info);
		try {
			File dir = new File(cacheFile).getParentFile();
			// The folder is created here because a report can be written before any download has
			// made it.
			if (dir != null && !dir.isDirectory())
				dir.mkdirs();
			// The true argument opens the file in append mode, so earlier reports are kept.
			FileWriter writer = new FileWriter(new File(dir, "report.txt"), true);
			writer.write(new Date() + " " + tag + " " + info + System.getProperty("line.separator"));
			writer.close();
		} catch (Exception e) {
			Log.d("eDitionPlayer.Player", "writeReport: " + e.getMessage());
		}
	}

	// Returns whether the file is there afterwards.
	private static boolean fetch(String url, File file, boolean checked, DownloadQueue dq) {
		// A zero-length file counts as missing, so an empty download is never served.
		boolean cached = file.isFile() && file.length() > 0;
		// This skips the network only when the caller has checked the file this session and the
		// file is newer than the last expireAll.
		if (cached && checked && file.lastModified() >= expiredBefore)
			return true;
		// With downloads disallowed or no url, the result is whatever is cached, even when it is
		// stale.
		if (!Player.allowDownload || url == null || url.equals("null"))
			return cached;
		// A cached file sends its time as If-Modified-Since; a missing file sends 0, which asks
		// for the whole file.
		int result = DownloadUtils.fetch(url, file, dq, null, cached ? file.lastModified() : 0);
		// On "not modified", the file's time is moved to now so that it passes the expiry test
		// next time. For example, after clearAll at 200, a 304 at 250 sets the time to 250, which
		// is at least 200.
		if (result == 0)
			file.setLastModified(System.currentTimeMillis());
		// This checks the disk rather than the result code, so a failed refresh still returns true
		// when the old copy is there.
		return file.isFile() && file.length() > 0;
	}

	// The cached file with the given prefix and the highest version number, or null.
	private static String newest(File dir, String prefix) {
		File[] files = dir.listFiles();
		File best = null;
		// The search starts at MIN_VALUE so any version wins. A suffix that parses only to the
		// default MIN_VALUE, such as one with ".part", is skipped.
		int bestVersion = Integer.MIN_VALUE;
		for (int i = 0; files != null && i < files.length; i++) {
			String name = files[i].getName();
			if (name.startsWith(prefix) && files[i].length() > 0) {
				int version = Common.parseIntOrDefault(name.substring(prefix.length()), Integer.MIN_VALUE);
				// Because the test is >= rather than >, a later file with an equal version
				// replaces the earlier one.
				if (version != Integer.MIN_VALUE && version >= bestVersion) {
					bestVersion = version;
					best = files[i];
				}
			}
		}
		return best != null ? best.getPath() : null;
	}
}
