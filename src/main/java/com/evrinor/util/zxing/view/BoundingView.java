/*
 * Shows the scanning overlay: a rectangle view and a scan-line view inflated from a layout. The
 * scan line bounces inside the rectangle. Its animator is built on the first layout pass, because
 * view positions and sizes only exist after layout. Until then starScan and stopScan do nothing.
 */
package com.evrinor.util.zxing.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.evrinor.util.zxing.CameraManager;
import com.lordemex.ui.R;

public class BoundingView extends FrameLayout {

    private View scanView;
    private View rectView;
    private CameraManager cameraManager;

    private ValueAnimator scanAnimation;

    public BoundingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initial();
    }

    private void initial() {
        // Inflates into this FrameLayout, so findViewById below finds the children directly.
        inflate(getContext(), R.layout.view_camera_bounding, this);
        scanView = findViewById(R.id.iv_scan);
        rectView = findViewById(R.id.iv_rect);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
        invalidate();
    }

    public void starScan() {
        if (scanAnimation != null) {
            scanAnimation.start();
        }
    }

    public void stopScan() {
        if (scanAnimation != null) {
            scanAnimation.cancel();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Built only once, so later layouts keep the coordinates measured on the first pass.
        if (scanAnimation == null) {
            // Moves y from the line's current position to where its bottom meets the rect's
            // bottom; for example, with rect bottom 600 and line height 10, it ends at y 590.
            scanAnimation = ObjectAnimator.ofFloat(scanView, "y", scanView.getY(), rectView.getBottom() - scanView.getHeight());
            scanAnimation.setDuration(1500);
            // INFINITE with REVERSE makes the line run down and back, 1500 ms each way, until
            // cancelled.
            scanAnimation.setRepeatCount(ObjectAnimator.INFINITE);
            scanAnimation.setRepeatMode(ObjectAnimator.REVERSE);
        }
    }
}
