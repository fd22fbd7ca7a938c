/*
 * Plain title bar with a left image button, a title and a right text action, all looked up under
 * rl_title_bar; its setters change text, visibility and click listeners.
 */
package com.pelnemex.airmorenew.g.i.titlebar;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.airmore.R;

public class TitleBarHolder {

    public ImageView leftButton;
    public TextView titleText;
    public TextView rightText;

    private RelativeLayout titleBar;

    public TitleBarHolder(View root) {
        initViews(root);
    }

    public void initViews(View root) {
        titleBar = (RelativeLayout) ButterKnife.findById(root, R.id.rl_title_bar);
        leftButton = (ImageView) ButterKnife.findById(titleBar, R.id.iv_left);
        titleText = (TextView) ButterKnife.findById(titleBar, R.id.tv_title);
        rightText = (TextView) ButterKnife.findById(titleBar, R.id.tv_right);
    }

    /**
     * The null checks skip the call when the layout lacks that view; setRightText, setRightVisible
     * and setTitle have no such check.
     */
    public void setLeftClickListener(View.OnClickListener listener) {
        if (leftButton != null) {
            leftButton.setOnClickListener(listener);
        }
    }

    public void setRightClickListener(View.OnClickListener listener) {
        if (rightText != null) {
            rightText.setOnClickListener(listener);
        }
    }

    public void setRightText(int resId) {
        rightText.setText(resId);
    }

    /**
     * GONE frees the right text's space in the bar instead of only hiding it.
     */
    public void setRightVisible(boolean visible) {
        rightText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitle(int resId) {
        titleText.setText(resId);
    }
}
