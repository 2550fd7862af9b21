package com.huahan.hhbaseutils.anim;

import android.view.animation.Animation;

/** Stand-in for the huahan framework's empty AnimationListener, for overriding only what is needed. */
public class AnimationListenerAdapter implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
