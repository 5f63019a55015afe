/*
 * Surface on which the camera preview is drawn, tying the surface lifecycle to a CameraManager.
 * setCameraManager must be called before the surface is created. surfaceCreated sets the display
 * orientation, attaches the camera to this holder and starts the preview. surfaceDestroyed stops
 * it.
 */
package com.lordemex.ui.activity.friend.newfriend.zxing.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lordemex.ui.activity.friend.newfriend.zxing.CameraManager;

import java.io.IOException;

public class CameraPreviewView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = CameraPreviewView.class.getSimpleName();
    private SurfaceHolder surfaceHolder;
    private CameraManager cameraManager;

    public CameraPreviewView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        // Push-buffer type is what older platform versions require for a camera preview surface;
        // newer versions set it themselves and ignore this call.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The context is cast to Activity, so this view must be inflated with an Activity as
            // its context.
            cameraManager.setCameraDisplayOrientation((Activity) getContext());
            if (cameraManager.getCamera() != null) {
                cameraManager.getCamera().setPreviewDisplay(holder);
            }
            cameraManager.startPreview();
        } catch (IOException e) {
            Log.d(TAG, "Error setting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // With no surface there is nothing to stop; any error from stopping the preview is
        // swallowed.
        if (surfaceHolder.getSurface() == null) {
            return;
        }
        try {
            cameraManager.stopPreview();
        } catch (Exception ignore) {
        }
    }

}
