/*
 * Turns text into a QR code Bitmap. A Builder collects the output size, the quiet-zone margin and
 * the background colour, and build() wraps it. encode() runs ZXing's QRCodeWriter with UTF-8 and
 * medium error correction, then paints set modules black and the rest in the background colour.
 */
package com.zxing.support.library.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码生成：用 Builder 设定尺寸、边距和颜色，encode(文字) 得到 Bitmap。
 */
public class QRCodeEncode {

    private static final int CODE_COLOR = Color.BLACK;

    /**
     * The encoder keeps the Builder itself, so setters called on that builder after build() change
     * the results of later encode calls.
     */
    private final Builder builder;

    private QRCodeEncode(Builder builder) {
        this.builder = builder;
    }

    /**
     * @return the QR code of content (UTF-8), or null when it cannot be encoded
     */
    public Bitmap encode(String content) {
        if (content == null) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // UTF-8 lets non-ASCII text survive; level M error correction and the builder's margin
        // complete the hints.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        hints.put(EncodeHintType.MARGIN, builder.outputBitmapPadding);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE,
                    builder.outputBitmapWidth, builder.outputBitmapHeight, hints);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
        // The size is taken from the matrix, not the builder, because the writer can return a
        // larger matrix when the code cannot fit the requested size.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Fills the pixels row by row: pixel (x, y) sits at y * width + x, matching the
                // stride width given to setPixels; in a 400-wide image, (3, 2) is index 803.
                pixels[y * width + x] = matrix.get(x, y) ? CODE_COLOR : builder.backgroundColor;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    public static class Builder {
        private int backgroundColor = Color.WHITE;
        private int outputBitmapWidth = 400;
        private int outputBitmapHeight = 400;
        /** 四周留白，单位为二维码的格子数 */
        private int outputBitmapPadding = 1;

        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setOutputBitmapWidth(int outputBitmapWidth) {
            this.outputBitmapWidth = outputBitmapWidth;
            return this;
        }

        public Builder setOutputBitmapHeight(int outputBitmapHeight) {
            this.outputBitmapHeight = outputBitmapHeight;
            return this;
        }

        public Builder setOutputBitmapPadding(int outputBitmapPadding) {
            this.outputBitmapPadding = outputBitmapPadding;
            return this;
        }

        public QRCodeEncode build() {
            return new QRCodeEncode(this);
        }
    }
}
