/*
 * Fills one list row for an installed app with its label, formatted APK size, icon, an uninstall
 * action and a selection radio that slides open or shut. bindViews must run before bindItem,
 * because it measures the radio and keeps the layout params that the animators later resize. The
 * expanded flag persists across binds of the same row, so the radio animates only when selection
 * mode differs from the row's current state. setChecked marks the radio through its selected
 * state.
 */
package com.pelnemex.airmorenew.filelist;

import android.app.Activity;
import android.text.TextUtils;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import app.device.info.DeviceUtils;
import app.packages.AppInfo;
import com.airmore.R;
import com.pelnemex.airmorenew.file.ThumbnailManager;
import com.pelnemex.airmorenew.helper.FileSizeFormatter;
import com.pelnemex.airmorenew.ui.frame.SimpleImageLoader;
import app.core.view.util.ViewHelper;
import lib.app.mvp.view.BaseView;

public class AppItemView extends BaseView {

    public ImageView radio;
    public ImageView icon;
    public TextView nameText;
    public TextView sizeText;
    public TextView uninstallButton;
    private Activity activity;
    /**
     * True while the radio is shown at full width; bindItem compares it with showRadios to decide
     * whether to animate.
     */
    private boolean expanded = false;
    @Override
    public int getLayoutId() {
        return R.layout.list_item_app;
    }

    private int radioFullWidth;
    /**
     * One shared params object that every animation frame mutates and reapplies.
     */
    private ViewGroup.LayoutParams radioLayoutParams;
    @Override
    public void bindViews() {
        super.bindViews();
        activity = getActivity();
        radio = (ImageView) findView(R.id.iv_radio);
        icon = (ImageView) findView(R.id.iv_item_icon);
        nameText = (TextView) findView(R.id.tv_item_name);
        sizeText = (TextView) findView(R.id.tv_item_size);
        uninstallButton = (TextView) findView(R.id.tv_item_uninstall);
        // Measured before the width is forced to 0 so radioFullWidth holds the natural width; the
        // row then starts collapsed.
        ViewHelper.measure(radio);
        radioFullWidth = radio.getMeasuredWidth();
        radioLayoutParams = radio.getLayoutParams();
        radioLayoutParams.width = 0;
        radio.setLayoutParams(radioLayoutParams);
    }

    public void bindItem(int position, final AppInfo appInfo, boolean showRadios) {
        // Binding twice with showRadios true animates only once: the first call runs 0 to
        // radioFullWidth over 200 ms, and the second finds expanded already set.
        if (showRadios && !expanded) {
            expanded = true;
            // 动态展开 RadioButton, 从 0 到 radioFullWidth
            ValueAnimator animator = ValueAnimator.ofInt(0, radioFullWidth);
            animator.setDuration(200L);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame writes the animated int into the params and sets them again,
                    // since changing the width alone does not trigger a new layout.
                    radioLayoutParams.width = (Integer) animation.getAnimatedValue();
                    radio.setLayoutParams(radioLayoutParams);
                }
            });
            animator.start();
        } else if (!showRadios && expanded) {
            expanded = false;
            // 动态收缩 RadioButton, 从 radioFullWidth 到 0
            ValueAnimator animator = ValueAnimator.ofInt(radioFullWidth, 0);
            animator.setDuration(200L);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    radioLayoutParams.width = (Integer) animation.getAnimatedValue();
                    radio.setLayoutParams(radioLayoutParams);
                }
            });
            animator.start();
        }

        nameText.setText(appInfo.label);
        sizeText.setText(FileSizeFormatter.format(activity, appInfo.apkSize));

        final String pkg = appInfo.packageName;

        // With no package name the row gets the default icon and returns early, so the uninstall
        // button keeps whatever visibility an earlier bind gave it.
        if (TextUtils.isEmpty(pkg)) {
            icon.setImageResource(R.drawable.app_df);
            return;
        }

        // The reload is skipped when the icon's tag already equals this package; otherwise the
        // placeholder shows until the loader delivers the icon.
        if (!pkg.equals(icon.getTag())) {
            icon.setImageResource(R.drawable.app_df);
            SimpleImageLoader.getInstance().displayImage(pkg, icon, ThumbnailManager.getInstance().getAppIconLoader());
        }

        // Hidden for appType 1 and in selection mode; otherwise the listener is rebuilt on each
        // bind so it captures the current appInfo.
        if (appInfo.appType == 1 || showRadios) {
            uninstallButton.setVisibility(View.GONE);
        } else {
            uninstallButton.setVisibility(View.VISIBLE);
            uninstallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DeviceUtils.uninstallApp(activity, appInfo.packageName);
                }
            });
        }
    }

    public void setChecked(boolean checked) {
        radio.setSelected(checked);
    }
}
