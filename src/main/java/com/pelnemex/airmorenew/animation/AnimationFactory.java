/*
 * Builds a pop-in effect that grows a view from 40% to full size about its centre while fading it
 * from 40% to full opacity, both over 300 ms. Each call returns a new set, so callers never share
 * one animation between views.
 */
package com.pelnemex.airmorenew.animation;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;

public class AnimationFactory {
    public static AnimationSet createAnimationSet(){
        // Passing false lets each child keep its own interpolator, so the scale overshoots past
        // full size while the fade stays linear.
        AnimationSet animationSet = new AnimationSet(false);
        ScaleAnimation scaleAnimationSelf = new ScaleAnimation(0.4f, 1.0f, 0.4f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        scaleAnimationSelf.setDuration(300);
        scaleAnimationSelf.setFillAfter(false);
        scaleAnimationSelf.setInterpolator(new OvershootInterpolator());
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.4f, 1.0f);
        alphaAnimation.setDuration(300);
        alphaAnimation.setFillAfter(false);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        animationSet.addAnimation(scaleAnimationSelf);
        animationSet.addAnimation(alphaAnimation);
        return animationSet;
    }
}
