/*
 * Binds a title bar's views once and exposes its title, left icon, badge texts and right area,
 * with helpers to set the title and show or hide the right area.
 */
package com.pelnemex.airmorenew.g.i.titlebar;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.airmore.R;

/**
 * 标题栏Holder
 */
public class ToolbarHolder {
    public RelativeLayout titleBar;
    public RelativeLayout rightArea;
    public ImageView leftIcon;
    public TextView titleText, redText, redPointText;

    /**
     * Binding happens in the constructor; calling bindViews again rebinds every field to another
     * root.
     */
    public ToolbarHolder(View root) {
        bindViews(root);
    }

    public void bindViews(View root) {
        titleBar = (RelativeLayout) ButterKnife.findById(root, R.id.rl_title_bar);
        leftIcon = (ImageView) ButterKnife.findById(titleBar, R.id.iv_left);
        ImageView rightIcon = (ImageView) ButterKnife.findById(titleBar, R.id.iv_right);
        titleText = (TextView) ButterKnife.findById(titleBar, R.id.tv_title);
        rightArea = (RelativeLayout) ButterKnife.findById(titleBar, R.id.rl_right);
        redText = (TextView) ButterKnife.findById(titleBar, R.id.tv_red);
        redPointText = (TextView) ButterKnife.findById(titleBar, R.id.tv_red_point);
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden right area takes no layout space.
     */
    public void setRightVisible(boolean visible) {
        rightArea.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitleRes(int textRes) {
        titleText.setText(textRes);
    }
}
