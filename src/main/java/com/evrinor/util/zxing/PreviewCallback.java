/*
 * Decodes barcodes from camera preview frames off the UI thread and reports each outcome to a
 * Handler. Every frame starts a new DecodeAsyncTask that carries the camera's current preview
 * size. In the background step, CameraManager builds a luminance source for its bounding rect,
 * which is binarized and passed to the shared MultiFormatReader. Back on the main thread,
 * onPostExecute sends DECODED with the text under "decoded_data", or DECODED_FAILED with no data.
 * When the handler is null, no message is sent.
 */
package com.evrinor.util.zxing;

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
     * Receives the outcome messages; when null, results are dropped silently.
     */
    private Handler handler;

    /**
     * Message what-codes: DECODED carries a Bundle with the key "decoded_data", and DECODED_FAILED
     * carries nothing.
     */
    public static int DECODED = 1;
    public static int DECODED_FAILED = 2;

    private CameraManager cameraManager;
    /**
     * One reader is shared by every task this callback starts, and it is reset after each attempt.
     */
    private final MultiFormatReader multiFormatReader = new MultiFormatReader();

    public PreviewCallback(Handler handler, CameraManager cameraManager) {
        this.handler = handler;
        this.cameraManager = cameraManager;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The size is read for each frame because the raw byte array carries no dimensions of its
        // own.
        Camera.Size size = camera.getParameters().getPreviewSize();
        new DecodeAsyncTask(size.width, size.height).execute(data);
    }

    /**
     * Turns one frame's bytes into a Result in the background and, on the main thread, into a
     * Handler message.
     */
    private class DecodeAsyncTask extends AsyncTask<byte[], Void, Result> {

        private int width;
        private int height;

        private DecodeAsyncTask(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        protected void onPostExecute(Result result) {
            // A null result means one of three things: CameraManager reported no camera, it
            // returned no source, or the reader threw ReaderException. All three end in
            // DECODED_FAILED.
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

        @Override
        protected Result doInBackground(byte[]... params) {
            Result result = null;
            if (cameraManager.hasCamera()) {
                // params[0] is the frame passed to execute, read with the width and height
                // captured at construction.
                PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(params[0], width, height, cameraManager.getBoundingRect());
                if (source != null) {
                    BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
                    try {
                        // decodeWithState keeps the reader's current configuration instead of
                        // setting it again on each call.
                        result = multiFormatReader.decodeWithState(binaryBitmap);
                    } catch (ReaderException re) {
                        // continue
                    } finally {
                        // Runs in finally so the reader is cleared after a success, a
                        // ReaderException or any other throw.
                        multiFormatReader.reset();
                    }
                }
            }
            return result;
        }
    }
}
