/*
 * Binds CameraManager's camera to this SurfaceView's lifecycle. When the surface is created, it
 * sets the display orientation, attaches the surface as the preview display and starts the
 * preview. When the surface is destroyed, it stops the preview. setCameraManager must be called
 * before the surface is created, and the view's context must be an Activity because of the cast.
 */
package com.evrinor.util.zxing.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evrinor.util.zxing.CameraManager;

import java.io.IOException;

public class CameraPreviewView extends SurfaceView implements SurfaceHolder.Callback {

    private final static String TAG = CameraPreviewView.class.getSimpleName();

    private SurfaceHolder surfaceHolder;
    private CameraManager cameraManager;

    public CameraPreviewView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        surfaceHolder = this.getHolder();
        surfaceHolder.addCallback(this);
        // Camera preview surfaces need push buffers on platform versions before 3.0; later
        // versions set this automatically.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // If the context is not an Activity, this throws ClassCastException, which the
            // IOException catch does not handle.
            cameraManager.setCameraDisplayOrientation((Activity) getContext());
            if (cameraManager.getCamera() != null) {
                cameraManager.getCamera().setPreviewDisplay(holder);
            }
            // Runs even when getCamera() returned null. An IOException from setPreviewDisplay
            // skips it, so the preview never starts.
            cameraManager.startPreview();
        } catch (IOException e) {
            Log.d(TAG, "Error setting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Checks the holder stored in the constructor, not the holder argument.
        if (surfaceHolder.getSurface() == null) {
            return;
        }
        try {
            // Any exception from stopping the preview is swallowed.
            cameraManager.stopPreview();
        } catch (Exception e) {
        }
    }
}
