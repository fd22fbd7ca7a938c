package com.pelnemex.airmorenew.filelist;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import app.device.info.DeviceUtils;
import app.packages.AppInfo;
import com.airmore.R;
import com.pelnemex.airmorenew.file.ThumbnailManager;
import com.pelnemex.airmorenew.gui.util.SizeFormatter;
import com.pelnemex.airmorenew.ui.frame.SimpleImageLoader;
import app.core.view.util.ViewHelper;
import app.core.view.delegate.BaseItemView;

public class AppItemView extends BaseItemView {

    public ImageView radio;
    public ImageView icon;
    public TextView nameText;
    public TextView sizeText;
    public TextView uninstallButton;
    private Activity activity;
    private boolean expanded = false;
    @Override
    public int getLayoutId() {
        return R.layout.list_item_app;
    }

    private int radioFullWidth;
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
        ViewHelper.applyRadioStyle(radio);
        radioFullWidth = radio.getMeasuredWidth();
        radioLayoutParams = radio.getLayoutParams();
        radioLayoutParams.width = 0;
        radio.setLayoutParams(radioLayoutParams);
    }

    public void bindItem(int position, final AppInfo appInfo, boolean showRadios) {
        if (showRadios && !expanded) {
            expanded = true;
            // 动态展开 RadioButton, 从 0 到 radioFullWidth
            b.c.a.k animator = b.c.a.k.y(0, radioFullWidth);
            animator.A(200L);
            animator.D(new DecelerateInterpolator());
            animator.n(new b.c.a.k.g() {
                @Override
                public void e(b.c.a.k animation) {
                    radioLayoutParams.width = (Integer) animation.u();
                    radio.setLayoutParams(radioLayoutParams);
                }
            });
            animator.G();
        } else if (!showRadios && expanded) {
            expanded = false;
            // 动态收缩 RadioButton, 从 radioFullWidth 到 0
            b.c.a.k animator = b.c.a.k.y(radioFullWidth, 0);
            animator.A(200L);
            animator.D(new DecelerateInterpolator());
            animator.n(new b.c.a.k.g() {
                @Override
                public void e(b.c.a.k animation) {
                    radioLayoutParams.width = (Integer) animation.u();
                    radio.setLayoutParams(radioLayoutParams);
                }
            });
            animator.G();
        }

        nameText.setText(appInfo.label);
        sizeText.setText(SizeFormatter.format(activity, appInfo.apkSize));

        final String pkg = appInfo.packageName;

        if (TextUtils.isEmpty(pkg)) {
            icon.setImageResource(R.drawable.app_df);
            return;
        }

        if (!pkg.equals((String) icon.getTag())) {
            icon.setImageResource(R.drawable.app_df);
            SimpleImageLoader.getInstance().displayImage(pkg, icon, ThumbnailManager.getInstance().getAppIconLoader());
        }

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
