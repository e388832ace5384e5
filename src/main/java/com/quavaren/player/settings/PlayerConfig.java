/*
 * Holds a process-wide, mutable Bitmap.Config in a static field; the class itself cannot be
 * instantiated.
 */
package com.quavaren.player.settings;

import android.graphics.Bitmap;

public final class PlayerConfig {

	// Page bitmaps use this format unless Player.chooseBitmapConfig finds memory for ARGB_8888.
	public static Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;

	/**
	 * The constructor is private, so the static field is the only way to use this class.
	 */
	private PlayerConfig() {
	}
}
