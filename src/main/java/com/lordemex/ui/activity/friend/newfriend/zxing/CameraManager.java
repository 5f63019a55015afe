/*
 * Wraps the legacy Android camera for QR scanning. The constructor opens a camera; the owner then
 * sets the display orientation and the bounding view, starts preview, and asks for single frames
 * with requestNextFrame. getBoundingRect maps the on-screen scan box into preview-frame pixels
 * using the size recorded by startPreview and the orientation set earlier, and
 * buildLuminanceSource crops a frame to that box for ZXing. release stops preview and frees the
 * camera.
 */
package com.lordemex.ui.activity.friend.newfriend.zxing;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.Surface;
import android.view.View;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.friend.newfriend.zxing.view.BoundingView;

import java.util.List;

/**
 * 扫码用的相机：打开后置摄像头，管理预览，按扫描框裁出要解码的那块预览数据。
 * Without a camera (none on the device, or it could not be opened) every call does nothing and
 * hasCamera() is false.
 */
public class CameraManager {

    private Camera camera;
    private int cameraId = -1;
    /**
     * Starts at 90 so getBoundingRect uses the portrait mapping even if
     * setCameraDisplayOrientation is never called.
     */
    private int displayOrientation = 90;
    private boolean previewing = false;
    private BoundingView boundingView;
    /** 预览帧尺寸，开始预览时取 */
    private int previewWidth, previewHeight;

    public CameraManager(Activity activity) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Takes the first back-facing camera; if none faces back but cameras exist, falls back to
        // camera 0.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        if (cameraId < 0 && Camera.getNumberOfCameras() > 0) {
            cameraId = 0;
        }
        if (cameraId >= 0) {
            try {
                camera = Camera.open(cameraId);
                Camera.Parameters parameters = camera.getParameters();
                List<String> focusModes = parameters.getSupportedFocusModes();
                // Continuous-picture focus is set only when listed as supported, since an
                // unsupported value makes setParameters throw, which would land in the catch and
                // leave no camera.
                if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    camera.setParameters(parameters);
                }
            } catch (RuntimeException e) {
                // 相机被占用或没有权限
                camera = null;
            }
        }
    }

    public Camera getCamera() {
        return camera;
    }

    public boolean hasCamera() {
        return camera != null;
    }

    /**
     * 按屏幕方向旋转预览画面
     */
    public void setCameraDisplayOrientation(Activity activity) {
        if (camera == null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera example: orientation 270 at rotation 0 gives (360 - 270) % 360 = 90.
            displayOrientation = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            // Back camera example: orientation 90 with the device in natural portrait (rotation 0)
            // gives (90 - 0 + 360) % 360 = 90; at rotation 90 it gives 0.
            displayOrientation = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(displayOrientation);
    }

    public void setBoundingView(BoundingView boundingView) {
        this.boundingView = boundingView;
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            // Preview size is read on every start so getBoundingRect scales against the size in
            // use; until the first start it stays 0 and getBoundingRect returns null.
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
            camera.startPreview();
            previewing = true;
            if (boundingView != null) {
                boundingView.starScan();
            }
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            // Clears a pending one-shot request so no frame is delivered after preview stops.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
            if (boundingView != null) {
                boundingView.stopScan();
            }
        }
    }

    /**
     * 请求下一帧预览数据，交给 callback 解码
     */
    public synchronized void requestNextFrame(PreviewCallback callback) {
        if (camera != null) {
            // One-shot: the callback fires for a single frame, so each further frame needs another
            // call, as CaptureHandler makes after a failed decode.
            camera.setOneShotPreviewCallback(callback);
        }
    }

    /**
     * 扫描框（BoundingView 里的 iv_rect）换算到预览帧坐标；没有扫描框或还没布局时为 null（整帧解码）。
     * The preview surface and the bounding view are taken to cover the same area.
     */
    public Rect getBoundingRect() {
        if (boundingView == null || previewWidth == 0) {
            return null;
        }
        View rectView = boundingView.findViewById(R.id.iv_rect);
        int viewWidth = boundingView.getWidth();
        int viewHeight = boundingView.getHeight();
        if (rectView == null || viewWidth == 0 || viewHeight == 0) {
            return null;
        }
        Rect r = new Rect(rectView.getLeft(), rectView.getTop(), rectView.getRight(), rectView.getBottom());
        // Worked example: preview 1920x1080, view 1080x1920, box left 240 top 660 right 840 bottom
        // 1260 gives frame rect (660, 240, 1260, 840); integer division truncates for other sizes.
        if (displayOrientation == 90 || displayOrientation == 270) {
            // 竖屏：预览帧的 x 对应屏幕的 y，帧的 y 对应屏幕从右往左的 x
            return new Rect(r.top * previewWidth / viewHeight, (viewWidth - r.right) * previewHeight / viewWidth,
                    r.bottom * previewWidth / viewHeight, (viewWidth - r.left) * previewHeight / viewWidth);
        }
        // Other orientations scale each axis directly, e.g. x 540 in a 1080-wide view maps to 960
        // in a 1920-wide frame.
        return new Rect(r.left * previewWidth / viewWidth, r.top * previewHeight / viewHeight,
                r.right * previewWidth / viewWidth, r.bottom * previewHeight / viewHeight);
    }

    /**
     * 用预览帧的 YUV 数据建解码源，rect 为 null 时用整帧
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height, Rect rect) {
        // Copies the rect so the clipping below does not change the caller's rect.
        Rect r = rect == null ? new Rect(0, 0, width, height) : new Rect(rect);
        // intersect clips the box to the frame and returns false when they do not overlap; either
        // that or an empty result returns null, so callers must handle a missing source.
        if (!r.intersect(0, 0, width, height) || r.isEmpty()) {
            return null;
        }
        return new PlanarYUVLuminanceSource(data, width, height, r.left, r.top, r.width(), r.height(), false);
    }

    /**
     * 释放相机
     */
    public synchronized void release() {
        if (camera != null) {
            // stopPreview is synchronized too; Java monitors are reentrant, so calling it while
            // holding this lock is allowed.
            stopPreview();
            camera.release();
            camera = null;
        }
    }
}
