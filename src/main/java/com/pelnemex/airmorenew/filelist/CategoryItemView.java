/*
 * Shows one file-category row with an icon, a name, a count and a radio indicator. The indicator's
 * width animates between 0 and its measured width as selection mode turns on and off. bindViews
 * measures the radio and then collapses it to width 0. bindItem animates only when the mode
 * actually changes, then fills in the icon and the texts, and setChecked marks the radio as
 * selected or not.
 */
package com.pelnemex.airmorenew.filelist;

import android.app.Activity;
import android.animation.ValueAnimator;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.airmore.R;
import com.melvovan.odbc.model.FileCategoryModel;
import app.core.view.util.ViewHelper;
import lib.app.mvp.view.BaseView;

public class CategoryItemView extends BaseView {
    /**
     * Tracks whether the radio is currently open, so repeated bindItem calls in the same mode
     * don't restart the animation.
     */
    private boolean expanded = false;
    public ImageView radio;
    public ImageView icon;
    public TextView nameText;
    public TextView countText;
    private Activity activity;

    @Override
    public int getLayoutId() {
        return R.layout.list_item_category;
    }

    /**
     * The radio's natural width, captured once in bindViews and used as the target of both
     * animations.
     */
    private int expandedWidth;
    private ViewGroup.LayoutParams layoutParams;
    @Override
    public void bindViews() {
        super.bindViews();
        activity = getActivity();
        radio = (ImageView)findView(R.id.iv_radio);
        icon = (ImageView) findView(R.id.iv_item_icon);
        nameText = (TextView) findView(R.id.tv_item_name);
        countText = (TextView) findView(R.id.tv_item_count);
        // The measurement has to come before the width is set to 0, or the natural width would be
        // lost.
        ViewHelper.measure(radio);
        expandedWidth = radio.getMeasuredWidth();
        layoutParams = radio.getLayoutParams();
        layoutParams.width = 0;
        radio.setLayoutParams(layoutParams);
    }

    /**
     * Both animators run for 200 ms and write into the shared layoutParams; for example, with
     * expandedWidth 60px, entering select mode grows the width from 0 to 60px, quickly at first
     * and then slowing down.
     */
    public void bindItem(int position, final FileCategoryModel item, boolean selectMode, int iconResId) {
        if (selectMode && !expanded) {
            expanded = true;
            // 动态展开 RadioButton, 从 0 到 expandedWidth
            ValueAnimator animator = ValueAnimator.ofInt(0, expandedWidth);
            animator.setDuration(200L);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    layoutParams.width = (Integer) animation.getAnimatedValue();
                    radio.setLayoutParams(layoutParams);
                }
            });
            animator.start();
        } else if (!selectMode && expanded) {
            expanded = false;
            // 动态收缩 RadioButton, 从 expandedWidth 到 0
            ValueAnimator animator = ValueAnimator.ofInt(expandedWidth, 0);
            animator.setDuration(200L);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    layoutParams.width = (Integer) animation.getAnimatedValue();
                    radio.setLayoutParams(layoutParams);
                }
            });
            animator.start();
        }
        icon.setImageResource(iconResId);
        nameText.setText(item.mShowName);
        // The count is formatted with the album_count string.
        countText.setText(activity.getString(R.string.album_count, String.valueOf(item.mCount)));
    }

    /**
     * Marks the radio as selected; how that looks depends on the radio's drawable.
     */
    public void setChecked(boolean checked) {
        radio.setSelected(checked);
    }
}
