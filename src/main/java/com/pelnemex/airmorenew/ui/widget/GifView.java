/*
 * Shows an image whose drawable may be Animatable; setPaused stops or restarts that drawable and
 * does nothing when the current drawable is not Animatable, so the image must be set before
 * pausing or resuming has any effect.
 */
package com.pelnemex.airmorenew.ui.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * "正在播放"的动画图标：图片是一个动画（如 animation-list），setPaused 暂停或继续。
 */
public class GifView extends ImageView {

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPaused(boolean paused) {
        Drawable drawable = getDrawable();
        if (drawable instanceof Animatable) {
            if (paused) {
                ((Animatable) drawable).stop();
            } else {
                ((Animatable) drawable).start();
            }
        }
    }
}
