/*
 * Common base for these screen views: before the shared init runs, it makes the status bar
 * translucent and sizes a statusBar spacer view to the system status bar height, so content starts
 * below the bar.
 */
package com.pelnemex.airmorenew.activity;

import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.airmore.R;
import com.pelnemex.airmorenew.util.DensityUtil;

import lib.app.mvp.view.BaseView;

public abstract class BaseActivity extends BaseView {

    private void initStatusBar() {
        View statusBar = findView(R.id.statusBar);
        // Skipped below API 19, or when the layout has no view with id statusBar.
        if (Build.VERSION.SDK_INT >= 19 && statusBar != null) {
            WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

            //初始化状态栏遮罩的height
            statusBar.getLayoutParams().height = DensityUtil.getStatusBarHeight(getActivity());
        }
    }

    @Override
    public void init() {
        // Subclasses call super.init() first, so the spacer is already sized before their own view
        // lookups.
        initStatusBar();
        super.init();
    }
}
