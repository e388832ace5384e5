/*
 * Turns a path into decoded bitmaps and frees them again. load never returns null, so callers only
 * need a length check before indexing, and recycle takes what load returned.
 */
package com.quavaren.player.elements;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Decodes the frames of an element: a directory gives its images sorted by name, a file one
 * frame.
 */
final class Frames {

	private Frames() {
	}

	static Bitmap[] load(String path) {
		if (path == null)
			return new Bitmap[0];
		File file = new File(path);
		File[] files = file.isDirectory() ? file.listFiles() : new File[] { file };
		if (files == null)
			return new Bitmap[0];
		// Sorting by path puts frames in file-name order, e.g. 01.png before 02.png, because
		// listFiles gives no set order.
		Arrays.sort(files);
		List<Bitmap> frames = new ArrayList<Bitmap>();
		for (File f : files) {
			// Subdirectories and files that fail to decode are dropped, so there can be fewer
			// frames than files.
			Bitmap bitmap = f.isFile() ? BitmapFactory.decodeFile(f.getPath()) : null;
			if (bitmap != null)
				frames.add(bitmap);
		}
		return frames.toArray(new Bitmap[0]);
	}

	static void recycle(Bitmap[] frames) {
		if (frames != null) {
			for (Bitmap bitmap : frames) {
				if (bitmap != null && !bitmap.isRecycled())
					bitmap.recycle();
			}
		}
	}
}
