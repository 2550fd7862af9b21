package com.huahan.hhbaseutils.anim;

import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

/** Stand-in for the huahan framework's TranslateAnimation that reports its progress on each frame. */
public class UpdatableTranslateAnimation extends TranslateAnimation {

    public interface OnAnimUpdateListener {
        /** @param percent the interpolated progress, 0 to 1 */
        void onAnimUpdate(float percent);
    }

    private OnAnimUpdateListener listener;

    public UpdatableTranslateAnimation(int fromXType, float fromXValue, int toXType, float toXValue,
                                       int fromYType, float fromYValue, int toYType, float toYValue) {
        super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
    }

    public void setOnAnimUpdateListener(OnAnimUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (listener != null) {
            listener.onAnimUpdate(interpolatedTime);
        }
    }
}
