/*
 * ImageView that flies along a quadratic Bezier curve from a start point to an end point, bent by
 * a control point, while it fades and scales, and then removes itself from its parent. Callers set
 * the three points and optionally the run time, add the view to a ViewGroup, then call
 * startBeizerAnimation. The position animator passes each BezierEvaluator point to
 * onAnimationUpdate, which moves the view.
 */
package com.lordemex.ui.activity.mall.rop;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.TypeEvaluator;
import com.nineoldandroids.animation.ValueAnimator;

public class RopPopView extends ImageView implements ValueAnimator.AnimatorUpdateListener {
    /**
     * 内部控制 runTime
     */
    protected int runTime = 2000;
    /**
     * 起点坐标
     */
    protected Point startPosition;
    protected Point endPosition;
    /**
     * 控制点坐标
     */
    protected Point cPoint;

    protected Context mContext;
    protected int radius;

    public RopPopView(Context context) {
        super(context);
        this.mContext = context;
    }

    public RopPopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public RopPopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    public void setRunTime(int runTime) {
        this.runTime = runTime;
    }

    public void setcPoint(Point cPoint) {
        this.cPoint = cPoint;
    }

    public void setStartPosition(Point startPosition) {
        this.startPosition = startPosition;
    }

    public void setEndPosition(Point endPosition) {
        this.endPosition = endPosition;
    }

    /** 开始动画*/
    public void startBeizerAnimation() {
        // Without a start or end point nothing animates, and the view stays attached.
        if (startPosition == null || endPosition == null)
            return;
        // 创造移动属性
        BezierEvaluator bezierEvaluator = new BezierEvaluator(cPoint);
        // All four animators share one duration: alpha goes 0.7 to 1 to 0.4 and both scales 0.5 to
        // 1 to 0.4, so the image swells midway and shrinks as it fades.
        AnimatorSet set = new AnimatorSet();
        // Animates Point objects rather than a view property, so positions reach the view only
        // through the update listener added next.
        ValueAnimator va = ObjectAnimator.ofObject(bezierEvaluator, startPosition, endPosition);
        va.addUpdateListener(this);
        va.setInterpolator(new AccelerateDecelerateInterpolator());
        // 属性 动画 属性
        set.playTogether(va,
                ObjectAnimator.ofFloat(this, "alpha", 0.7F, 1F, 0.4F),
                ObjectAnimator.ofFloat(this, "scaleX", 0.5F, 1F, 0.4F),
                ObjectAnimator.ofFloat(this, "scaleY", 0.5F, 1F, 0.4F)
        );
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // When the set ends the view detaches itself, so its parent must then be a
                // ViewGroup.
                super.onAnimationEnd(animation);
                ((ViewGroup) getParent()).removeView(RopPopView.this);
            }
        });

        set.setDuration(runTime).start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // 改变属性
        Point point = (Point) animation.getAnimatedValue();
        // The view's left and top edges are placed at the curve point.
        setX(point.x);
        setY(point.y);

        invalidate();
    }

    /** Bezier曲线的计算*/
    public class BezierEvaluator implements TypeEvaluator<Point> {
        private Point controllPoint;

        public BezierEvaluator(Point controllPoint) {
            this.controllPoint = controllPoint;
        }

        @Override
        public Point evaluate(float t, Point startValue, Point endValue) {
            // Quadratic Bezier: (1-t)^2 start + 2t(1-t) control + t^2 end. E.g. at t = 0.5 with
            // start y 438, control y 109 and end y 219 this gives 109.5 + 54.5 + 54.75 = 218.75,
            // cast to 218.
            int x = (int) ((1 - t) * (1 - t) * startValue.x + 2 * t * (1 - t) * controllPoint.x + t * t * endValue.x);
            int y = (int) ((1 - t) * (1 - t) * startValue.y + 2 * t * (1 - t) * controllPoint.y + t * t * endValue.y);
            return new Point(x, y);
        }
    }
}
