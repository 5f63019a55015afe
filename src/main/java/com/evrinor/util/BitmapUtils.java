package com.evrinor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 本地图片读取
 */
public class BitmapUtils {

	/** Longest side a decoded picture keeps, in pixels. */
	private static final int MAX_SIDE = 1024;

	/**
	 * Decodes the file, halving the size until the longest side is at most MAX_SIDE. Returns null
	 * when the file cannot be decoded.
	 */
	public static Bitmap getPicture(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
