package com.quanonix.parser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Reads what an old Android phone sends. */
public class androidParser {

	/**
	 * Decodes an image, sampled down by powers of two while it stays at least reqWidth x
	 * reqHeight. Returns null when the data is no image.
	 */
	public static Bitmap decodeBitmap(byte[] data, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight)
			sample *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
