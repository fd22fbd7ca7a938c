/*
 * Image view that shows the refresh drawable and can spin it. Both constructors set the icon and
 * load the rote animation; rotate starts that animation and stopRotate clears it.
 */
package com.pelnemex.airmore.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.airmore.R;

public class RotateIcon extends ImageView {

	Animation animation;

	public RotateIcon(Context context) {
		super(context);
		setRefreshIcon();
		initAnimation();
	}

	public RotateIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		setRefreshIcon();
		initAnimation();
	}

	/**
	 * Starts the animation loaded by the constructor.
	 */
	public void rotate() {
		startAnimation(animation);
	}

	public void stopRotate() {
		clearAnimation();
	}

	public void setRefreshIcon() {
		setImageResource(R.drawable.refresh);
	}

	public void initAnimation() {
		animation = AnimationUtils.loadAnimation(getContext(), R.anim.rote);
	}
}
