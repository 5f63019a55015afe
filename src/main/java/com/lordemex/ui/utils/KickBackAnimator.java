/*
 * Eases from the start value to the end value along an ease-out-back curve that overshoots the end
 * before settling.
 */
package com.lordemex.ui.utils;

import android.animation.TypeEvaluator;

/**
 * 回弹插值（easeOutBack），duration 为动画时长（毫秒）
 */
public class KickBackAnimator implements TypeEvaluator<Float> {

    private static final float S = 1.70158f;
    private float mDuration = 0f;

    public void setDuration(float duration) {
        mDuration = duration;
    }

    @Override
    public Float evaluate(float fraction, Float startValue, Float endValue) {
        float t = mDuration * fraction;
        float b = startValue;
        float c = endValue - startValue;
        float d = mDuration;
        // t/d reduces to fraction - 1, so the duration cancels out, but it must be set to a
        // nonzero value first, since 0/0 gives NaN. Fraction 0.5 reaches about 1.088 of the
        // distance; fraction 1 lands exactly on endValue.
        return c * ((t = t / d - 1) * t * ((S + 1) * t + S) + 1) + b;
    }
}
