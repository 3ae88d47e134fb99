/*
 * Builds a rotation animator that spins a view from 0 to 360 degrees once per second at constant
 * speed and repeats forever; the caller must start it and cancel it.
 */
package com.dralavik.drd.ui.helper;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class AnimationHelper {
    public static ObjectAnimator createRotateAnimation(View view){
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, View.ROTATION, 0f, 360f);
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimator.setDuration(1000);
        objectAnimator.setInterpolator(new LinearInterpolator());
        return objectAnimator;
    }
}
