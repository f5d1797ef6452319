/*
 * Converts a Bitmap to lossless PNG bytes. Compression runs before the optional recycle, because a
 * recycled bitmap can no longer be drawn from.
 */
package com.dornelor.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageUtils {

	/** PNG bytes of a bitmap (a share's thumbnail), recycling the bitmap when asked. */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (needRecycle) {
			bmp.recycle();
		}
		return out.toByteArray();
	}
}
