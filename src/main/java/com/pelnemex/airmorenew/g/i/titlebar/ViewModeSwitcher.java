/*
 * Highlights one of three grouping views found under a parent, chosen by a numeric level.
 */
package com.pelnemex.airmorenew.g.i.titlebar;

import android.view.View;

import butterknife.ButterKnife;

import com.airmore.R;

/**
 * 照片按日、月、年分组的切换条：level 3 = 日，2 = 月，1 = 年
 */
public class ViewModeSwitcher {
    public View firstView;
    public View secondView;
    public View thirdView;

    public ViewModeSwitcher(View parent) {
        firstView = ButterKnife.findById(parent, R.id.tv_group_day);
        secondView = ButterKnife.findById(parent, R.id.tv_group_month);
        thirdView = ButterKnife.findById(parent, R.id.tv_group_year);
    }

    /**
     * Levels 1 to 3 select exactly one view; any other value, such as 0 or 4, clears all three.
     */
    public void setLevel(int level) {
        firstView.setSelected(level == 3);
        secondView.setSelected(level == 2);
        thirdView.setSelected(level == 1);
    }
}
