/*
 * onCreate decodes the file named in the intent. If nothing decodes, it shows a toast and
 * finishes; otherwise it shows the picture with a listener that closes on tap. finish always plays
 * the fade animations, including on that early exit.
 */
package com.quavaren.player.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.quavaren.player.download.DeviceMemory;

import info.slovenia.catalogues.R;

// A picture full screen: extra "filePath" is the image file ("id", the picture id, is not needed here). A tap closes it.
public class PicFull extends Activity {
	@Override
	protected void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.pic_full);
		final Bitmap bitmap = decodeFile(getIntent().getStringExtra("filePath"));
		if (bitmap == null) {
			Toast.makeText(this, R.string.picture_unavailable, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		final ImageView picture = (ImageView) findViewById(R.id.picture);
		picture.setImageBitmap(bitmap);
		picture.setOnClickListener(new CloseOnTapListener(this));
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	// Decodes an image file, halved until it fits the largest texture; null if it is missing or unreadable.
	static Bitmap decodeFile(final String path) {
		if (path == null)
			return null;
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// A missing or unreadable file leaves no positive size.
		if (options.outWidth <= 0 || options.outHeight <= 0)
			return null;
		int sample = 1;
		// For example, 5000 by 3000 with a limit of 2048 gives 1 (5000 is too wide), then 2
		// (2500), then 4 (1250 fits).
		while (options.outWidth / sample > DeviceMemory.maxTextureSize || options.outHeight / sample > DeviceMemory.maxTextureSize)
			sample *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			// Running out of memory is reported as null, so onCreate shows the toast.
			return null;
		}
	}
}
