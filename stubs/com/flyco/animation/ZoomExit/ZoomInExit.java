package com.flyco.animation.ZoomExit;

import android.animation.ObjectAnimator;
import android.view.View;

import com.flyco.animation.BaseAnimatorSet;

/**
 * Stands in for FlycoAnimation's ZoomInExit (FlycoAnimation_Lib, served by no registry):
 * the view shrinks and fades out.
 */
public class ZoomInExit extends BaseAnimatorSet {

    public ZoomInExit() {
        duration = 300;
    }

    @Override
    public void setAnimation(View view) {
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "alpha", 1, 0),
                ObjectAnimator.ofFloat(view, "scaleX", 1, 0.5f),
                ObjectAnimator.ofFloat(view, "scaleY", 1, 0.5f));
    }
}
