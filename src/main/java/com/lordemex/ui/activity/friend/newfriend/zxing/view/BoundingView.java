/*
 * Overlay for the scan frame, inflated from view_camera_bounding, whose scan line moves up and
 * down inside the frame rectangle. The animator is built on the first layout pass, because the
 * child positions are only known then. starScan and stopScan do nothing until that pass has run.
 */
package com.lordemex.ui.activity.friend.newfriend.zxing.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.friend.newfriend.zxing.CameraManager;

public class BoundingView extends FrameLayout{
    private CameraManager cameraManager;
    private View scanView, rectView;
    private ValueAnimator scanAnimation;

    public BoundingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initial();
    }

    private void initial(){
        inflate(getContext(), R.layout.view_camera_bounding, this);
        scanView = findViewById(R.id.iv_scan);
        rectView = findViewById(R.id.iv_rect);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
        // Redraw request after the manager changes; the layout is not rebuilt.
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
        if (scanAnimation == null) {
            // Animates the scan view's y from its laid-out position until its bottom meets the
            // frame's bottom, over 1500 ms each way, reversing and repeating forever.
            scanAnimation = ObjectAnimator.ofFloat(scanView, "y", scanView.getY(), rectView.getBottom() - scanView.getHeight());
            scanAnimation.setDuration(1500);
            scanAnimation.setRepeatCount(ValueAnimator.INFINITE);
            scanAnimation.setRepeatMode(ValueAnimator.REVERSE);
        }
    }
}
