/*
 * Static helpers for the player: number and date parsing with fallbacks, directory size, deletion
 * and file reading, a network check, ImageView bitmap recycling, MD5 hashing of page file names,
 * joining bitmaps, a device description string and token encoding. The methods keep no state.
 * pageFileName and hdPageFileName build on md5Hex, and both ImageView helpers go through
 * recycleDrawable before setting a new image.
 */
package com.quavaren.player.util;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.Display;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Date;
import java.util.Random;

public final class Common {
    public static float getMatrixValue(Matrix matrix, int whichValue)
    {
    	// A Matrix holds nine values in row-major order, so whichValue must be 0 to 8, such as a
    	// Matrix.MSCALE_X style index.
    	float[] mat = new float[9];
    	
    	matrix.getValues(mat);
    	return(mat[whichValue]);
    }
    
	public static int parseIntOrDefault(String string, int defaultValue) {
		try {
			// A null or malformed string also throws NumberFormatException here, so "42" gives 42
			// while "4x" or null gives defaultValue.
			return Integer.valueOf(string);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}	

    public static String urlEncode(final String s) {
    	String ret = s;
    	// If encoding throws, the error is logged and the input string is returned unchanged.
    	try {
			ret = URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			Log.e("eDitionPlayer.Player", "urlEncode.exception: " + e.getMessage());
		}
    	return (ret);
    }
    
	public static long directorySize(final String path)
	{
		long result = 0;
		final File folder = new File(path);
		File[] files;
			
		// Sums file lengths at every depth by recursing into each entry that is not a plain file.
		files = folder.listFiles();
		for (File file : files) {
			if (file.isFile()) {
				result += file.length();
			} else {
				result += directorySize(file.getAbsolutePath());
			}
		}
		return result;
	}

    // Deletes a file, or a directory with all its contents
    public static void deleteRecursively(final File file) {
    	// Children go first because File.delete does not remove a non-empty directory; delete
    	// results are not checked.
    	if (file.isDirectory()) {
    		for (File child : file.listFiles()) deleteRecursively(child);
    	}
    	file.delete();
    }
    
    public static String readFileText(final String fname) {
    	final File f = new File(fname);
    	final StringBuilder builder = new StringBuilder();
    	
    	// An IOException, including a missing file, is swallowed and whatever was read so far is
    	// returned, possibly an empty string.
    	try {
			FileInputStream fs = new FileInputStream(f);
			BufferedReader r = new BufferedReader(new InputStreamReader(fs));
			String line;

			while (true) {
				line = r.readLine();
				if (line == null) break;
				// readLine strips line terminators, so lines are joined with no separator; "a\nb"
				// reads as "ab".
				builder.append(line);
			}
			r.close();
			fs.close();
		} catch (IOException e) { }
		
		// Remove UTF BOM
        if (builder.toString().startsWith("\ufeff")) {
            // The decoder keeps a leading U+FEFF byte-order mark as one char, so it is removed
            // here.
            return builder.toString().substring(1);
        }
		
    	return builder.toString();
    }
    
	public static boolean isNetworkAvailable(final Context context) {
	    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // A network that is still connecting counts as available; no active network gives false.
	    return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}	    

	public static String generateRandomId() {
		int id_len = 10;
		String id_alphabet = "0123456789abcdefghijklmnopqrstuvwxyz";

		String id = "";
		
		Random rnd = new Random();
		
		// Each of the 10 characters is drawn independently from the 36-symbol alphabet of digits
		// and lowercase letters.
		for (int i = 0; i < id_len; i++) {
			id += id_alphabet.charAt(rnd.nextInt(id_alphabet.length()));
		}

		return (id);
	}
	
	public static void recycleAndClear(final ImageView imageView) {
		// The old bitmap is recycled before the view drops it, so it must not still be shown or
		// used elsewhere.
		recycleDrawable(imageView);
		imageView.setImageBitmap(null);
	}

	public static void setBitmapRecycled(final ImageView imageView, final Bitmap bitmap) {
		recycleDrawable(imageView);
		imageView.setImageBitmap(bitmap);
	}

	private static void recycleDrawable(final ImageView imageView) {
		final Drawable drawable = imageView.getDrawable();
		
		// Only bitmaps behind a BitmapDrawable are recycled; other drawable types are left
		// untouched.
		if (drawable != null && drawable instanceof BitmapDrawable) {
			final Bitmap b = ((BitmapDrawable) drawable).getBitmap();
			
			if (b != null) b.recycle();
		}
	}
	
	/**
	 * @param fullDate
	 *            space separated, with the day at index 1, the three letter month at index 2 and the year at index 3
	 * @return a new instance of Date
	 */
	public static Date parseXmlDate(final String fullDate) {
		// Splits on single spaces, so at least four tokens are needed; a doubled space shifts the
		// indexes.
		final String[] items = fullDate.split(" ");
		int month = 3;
		Date d;
		
		if (items[2].equalsIgnoreCase("jan")) {
			month = 1;
		} else if (items[2].equalsIgnoreCase("feb")) {
			month = 2;
		} else if (items[2].equalsIgnoreCase("mar")) {
			month = 3;
		} else if (items[2].equalsIgnoreCase("apr")) {
			month = 4;
		} else if (items[2].equalsIgnoreCase("may")) {
			month = 5;
		} else if (items[2].equalsIgnoreCase("jun")) {
			month = 6;
		} else if (items[2].equalsIgnoreCase("jul")) {
			month = 7;
		} else if (items[2].equalsIgnoreCase("aug")) {
			month = 8;
		} else if (items[2].equalsIgnoreCase("sep")) {
			month = 9;
		} else if (items[2].equalsIgnoreCase("oct")) {
			month = 10;
		} else if (items[2].equalsIgnoreCase("nov")) {
			month = 11;
		} else if (items[2].equalsIgnoreCase("dec")) {
			month = 12;
		} else {
			// An unrecognized month name falls back to month 1.
			month = 1;
		}

		try {
			// java.sql.Date takes the year minus 1900 and a zero-based month, so year token 2000,
			// month "Mar" and day token 5 become arguments 100, 2, 5.
			d = new Date(Integer.parseInt(items[3]) - 1900, month - 1, Integer.parseInt(items[1]));
		} catch (Exception e) {
			Log.e("eDitionPlayer.Player", "Common.xmlDateToString (" + items + "): " + e.getMessage());
			// A non-numeric day or year yields a fixed default built the same way.
			d = new Date(2012 - 1900, 0, 1);
		}
		return d;
	}

	public static float parseFloatOrZero(String number) {
		try {
			// Malformed text gives 0; callers should not pass null, which Float.valueOf rejects
			// with NullPointerException rather than NumberFormatException.
			return Float.valueOf(number);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	
    /**
     * Computes the MD5 of an input String and returns it as a String of hex digits.
     *
     * @param  text high-level representation of a string
     * @return     string of MD5 hex digits.
     */
    public static String md5Hex(final String text) {
        MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
	        md.reset();
	        md.update(text.getBytes());
	        
	        final byte[] bytes = md.digest();
	        final StringBuilder sb = new StringBuilder(2 * bytes.length);
	        
	        for (int i = 0, len = bytes.length; i < len; i++){
	                // Masking with 0xf0 and 0x0f keeps sign-extended negative bytes in the 0 to 15
	                // range, so each byte becomes two lowercase hex digits and the result is 32
	                // characters; byte 0x3a gives "3a".
	                sb.append(Character.forDigit((bytes[i] & 0xf0) >> 4, 16));
	                sb.append(Character.forDigit(bytes[i] & 0x0f, 16));
	        }
	        return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
    }

    public static String hdPageFileName(final int pageNumber) {
        // Page 7 is hashed as "0007.hd.page"; numbers above 9999 just get more digits.
        final String fn = String.format("%04d", pageNumber) + ".hd.page";
        return (md5Hex(fn));
    }    
    
    public static String pageFileName(final int pageNumber) {
        final String fn = String.format("%04d", pageNumber) + ".page";
        return (md5Hex(fn));
    }

    public static Bitmap concatBitmaps(final Bitmap first, final Bitmap second) {
        Bitmap result = null;

        // A null first gives null; a null second gives a copy of first alone.
        if (first == null) return null;
        
        int w;
        if (second != null) {
        	w = first.getWidth() + second.getWidth();
        } else {
        	w = first.getWidth();
        }
        // Width is the sum of both widths, but height and config come from first only, so second
        // is drawn at x equal to first's width and cropped if taller.
        result = Bitmap.createBitmap(w, first.getHeight(), first.getConfig());
        Canvas resultCanvas = new Canvas(result);
        resultCanvas.drawBitmap(first, 0, 0, null);
        if (second != null) resultCanvas.drawBitmap(second, first.getWidth(), 0, null);
        return (result);
    }    
    
    public static String buildDeviceInfo(final Context context, final Display display) {
        final StringBuilder builder = new StringBuilder();

        final String androidVer = android.os.Build.VERSION.RELEASE;
        final String anBOARD = android.os.Build.BOARD;
        final String anBRAND = android.os.Build.BRAND;
        final String anDEVICE = android.os.Build.DEVICE;
        final String anHARDWARE = android.os.Build.HARDWARE;
        final String anMANUFACTURER = android.os.Build.MANUFACTURER;
        final String anMODEL = android.os.Build.MODEL;

        // Entries are ";KEY-value" pairs in a fixed order, closed by a space and a fixed suffix.
        builder.append(";ANDROID-").append(androidVer);
        builder.append(";BOARD-").append(anBOARD);
        builder.append(";BRAND-").append(anBRAND);
        builder.append(";DEVICE-").append(anDEVICE);
        builder.append(";HARDWARE-").append(anHARDWARE);
        builder.append(";MANUFACTURER-").append(anMANUFACTURER);
        builder.append(";MODEL-").append(anMODEL);
        builder.append(";SCREENRESOLUTION-").append(display.getWidth()).append("x").append(display.getHeight());
        builder.append(";MULTITOUCH-").append(hasSystemFeature(context, "android.hardware.touchscreen.multitouch"));
        builder.append(";MULTITOUCH2-").append(hasSystemFeature(context, "android.hardware.touchscreen.multitouch.distinct"));
        builder.append(" eDitionAndroidApp");

        return (builder.toString());
    }
    
    private static boolean hasSystemFeature(final Context context, final String name) {
        final android.content.pm.PackageManager pm = context.getPackageManager();
        boolean found = false;
        // null when the system lists no features
        final FeatureInfo[] features = pm.getSystemAvailableFeatures();

        // A null feature list is treated as empty, so the result is false.
        for (final FeatureInfo f : features != null ? features : new FeatureInfo[0]) {
            if (f.name != null && f.name.equals(name)) {
                found = true;
                break;
            }
        }
        return (found);
    }

	public static String encodeToken(final String s) {
		final String charMap = "ABCDEFGHIJKLMNOPRSTUVZQXYWabcdefghijklmnoprstuvzqxyw0123456789#=$";
		final String hexCharMap = "0123456789abcdef";
		final String hexCharMap2 = "pgijolmrsthuknvz";
		
		final Random rnd = new Random();
		
		String result = "";

		// Drop non-printable chars and percent-escape the ones outside the map
    	String hex = "";

    	for (int i = 0; i < s.length(); i++) {
    		char c = s.charAt(i);
    		
    		// Characters outside 32 to 127 are dropped; printable ones not in charMap become "%"
    		// plus their hex code, e.g. a space becomes "%20" and "%" itself becomes "%25".
    		if (c > 31 && c < 128) {
    			if (charMap.indexOf(c) >= 0) {
    				hex += c;
    			} else {
    				hex += "%" + Integer.toHexString(c);
    			}
    		}
    	}

    	// Obfuscate
    	String e1 = "";

    	for (int i = 0; i < hex.length(); i++) {
    		final char c = hex.charAt(i);
    		// Every remaining char is between 32 and 127, so its code, randomly raised by 128, is
    		// always two hex digits; 'A' (65) gives "41" or "c1", making the output differ between
    		// calls for the same input.
    		final int a = rnd.nextDouble() > 0.5 ? 128 : 0;
    		
    		e1 += Integer.toHexString((int)c + a);
    	}

    	int cs = 0;
    	// The checksum is the sum of the hex text's own char codes modulo 256, zero-padded to two
    	// digits and placed in front.
    	for (int i = 0; i < e1.length(); i++) cs += e1.charAt(i);

    	String checksum = Integer.toHexString(cs % 256);
    	if (checksum.length() < 2) checksum = "0" + checksum;
    	String result2 = checksum + e1;

    	// Each hex digit is replaced by the character at the same index in hexCharMap2, so the
    	// output has exactly as many characters as result2.
    	for (int i = 0; i < result2.length(); i++) result += hexCharMap2.charAt(hexCharMap.indexOf(result2.charAt(i)));
		
		return (result);
	}
}
