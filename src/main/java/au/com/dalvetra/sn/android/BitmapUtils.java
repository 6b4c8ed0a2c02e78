/*
 * Turns raw image bytes into an Android bitmap.
 */
package au.com.dalvetra.sn.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {
	/**
	 * The decoded image, or null for no bytes.
	 */
	public static Bitmap bytesToBitmap(byte[] bytes) {
		// BitmapFactory itself gives null for bytes it can't decode.
		return (bytes == null || bytes.length == 0) ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
