/*
 * Main-thread handler that closes the scan loop: a decoded result goes to the callback, while a
 * failed frame makes it request another frame with a new PreviewCallback bound to this handler, so
 * decoding repeats frame by frame until one succeeds.
 */
package com.lordemex.ui.activity.friend.newfriend.zxing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 接收 PreviewCallback 的解码结果：成功交给 OnDecodedCallback，失败再取下一帧。
 * Nothing is delivered once the activity is finishing.
 */
public class CaptureHandler extends Handler {

    private CameraManager cameraManager;
    private Activity activity;
    private OnDecodedCallback onDecodedCallback;

    public CaptureHandler(CameraManager cameraManager, Activity activity, OnDecodedCallback onDecodedCallback) {
        // Bound to the main looper so the callback and camera requests run on the UI thread,
        // whichever thread sends the message.
        super(Looper.getMainLooper());
        this.cameraManager = cameraManager;
        this.activity = activity;
        this.onDecodedCallback = onDecodedCallback;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.isFinishing()) {
            return;
        }
        if (msg.what == PreviewCallback.DECODED) {
            if (onDecodedCallback != null) {
                onDecodedCallback.onDecoded(msg.getData().getString("decoded_data"));
            }
        } else if (msg.what == PreviewCallback.DECODED_FAILED) {
            cameraManager.requestNextFrame(new PreviewCallback(this, cameraManager));
        }
    }

    /**
     * 解码成功回调
     */
    public interface OnDecodedCallback {
        void onDecoded(String rawResult);
    }
}
