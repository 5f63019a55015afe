/*
 * Turns a string into a QR code bitmap. The constructor fixes the side at 250 dp converted to
 * pixels for the screen. Create2DCode asks ZXing for a bit matrix of that size and paints each
 * cell black or white into an ARGB bitmap.
 */
package com.evrinor.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

/**
 * 二维码生成
 */
public class QRCodeUtils {

	/** Side of the generated code in dp. */
	private static final int QR_SIZE_DP = 250;

	private final int mSize;

	public QRCodeUtils(Context context) {
		// A density of 2.0 gives a 500 by 500 pixel code; the cast drops any fraction.
		mSize = (int) (QR_SIZE_DP * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Encodes str (UTF-8) as a black-on-white square QR code bitmap.
	 */
	public Bitmap Create2DCode(String str) throws WriterException {
		Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, mSize, mSize, hints);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Pixels are stored row by row, so cell (x, y) sits at y * width + x, the layout
				// setPixels reads with a stride of width.
				pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
