/*
 * Decodes camera preview frames into barcode results off the UI thread and reports each outcome to
 * a Handler. Every frame handed to onPreviewFrame starts a new DecodeAsyncTask sized to the
 * current preview. That task crops the frame to the camera manager's bounding rectangle and runs
 * the one shared MultiFormatReader in the background. Back on the UI thread it posts either a
 * DECODED message carrying the text or a DECODED_FAILED message.
 */
package com.lordemex.ui.activity.friend.newfriend.zxing;

import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class PreviewCallback implements Camera.PreviewCallback {
    /**
     * Message what-codes sent to the handler; a DECODED message carries the result text in its
     * bundle under the "decoded_data" key.
     */
    public static int DECODED = 1;
    public static int DECODED_FAILED = 2;

    private Handler handler;
    private CameraManager cameraManager;
    private final MultiFormatReader multiFormatReader;

    public PreviewCallback(Handler handler, CameraManager cameraManager) {
        multiFormatReader = new MultiFormatReader();
        this.handler = handler;
        this.cameraManager = cameraManager;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The preview size is read on every frame so the luminance source is built with the real
        // width and height of this buffer.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // 异步解码，避免绘卡顿
        DecodeAsyncTask decodeAsyncTask = new DecodeAsyncTask(size.width, size.height);
        decodeAsyncTask.execute(data);
    }

    private class DecodeAsyncTask extends AsyncTask<byte[], Void, Result> {
        private int width;
        private int height;

        private DecodeAsyncTask(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        protected Result doInBackground(byte[]... params) {
            Result rawResult = null;
            if (cameraManager.hasCamera()) {
                PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(params[0], width, height, cameraManager.getBoundingRect());
                if (source != null) {
                    BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
                    try{
                        // decodeWithState keeps hints set earlier on the reader; a ReaderException
                        // just leaves rawResult null.
                        rawResult = multiFormatReader.decodeWithState(bitmap);
                    } catch (ReaderException re) {
                    } finally {
                        // Resetting in finally clears the reader's state after every attempt,
                        // found or not, so the next frame starts fresh.
                        multiFormatReader.reset();
                    }
                }
            }
            // Null here covers no camera, no luminance source or no code found; onPostExecute
            // turns all three into a DECODED_FAILED message.
            return rawResult;
        }

        @Override
        protected void onPostExecute(Result result) {
            // Both branches skip sending when no handler was given.
            if (result != null) {
                if (handler != null) {
                    Message message = Message.obtain(handler, DECODED);
                    Bundle bundle = new Bundle();
                    bundle.putString("decoded_data", result.toString());
                    message.setData(bundle);
                    message.sendToTarget();
                }
            } else {
                if (handler != null) {
                    Message message = Message.obtain(handler, DECODED_FAILED);
                    message.sendToTarget();
                }
            }

        }
    }
}
