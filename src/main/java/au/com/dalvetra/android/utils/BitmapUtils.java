/*
 * Encodes a bitmap as PNG in memory; PNG is lossless, so the quality value 100 doesn't change the
 * output.
 */
package au.com.dalvetra.android.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

	/**
	 * PNG bytes of the bitmap; null for none.
	 */
	public static byte[] bitmapToBytes(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
