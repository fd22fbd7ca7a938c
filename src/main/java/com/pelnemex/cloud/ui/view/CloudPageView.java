package com.pelnemex.cloud.ui.view;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.airmore.R;
import com.pelnemex.airmorenew.ui.widget.title.TitleBarView;
import com.pelnemex.cloud.ui.view.holder.CloudToolbar;
import com.pelnemex.mvpframe.presenter.PresenterFragment;

import lib.app.mvp.view.BaseView;

/**
 * A cloud screen: title bar, the content area and the selection toolbar. No page (presenter) is set into the
 * content area, which stays empty.
 */
public abstract class CloudPageView extends BaseView {
    public TitleBarView titleBar;
    public CloudToolbar toolbar;
    // the content area (the base class's contentView is the whole screen)
    public View contentView;
    public PresenterFragment presenter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_cloud;
    }

    @Override
    public void initViews() {
        super.initViews();
        titleBar = findView(R.id.title_bar);
        contentView = findView(R.id.fl_cloud_content);
        toolbar = new CloudToolbar(findView(R.id.layout_cloud_toolbar));
    }

    public void setup(AppCompatActivity host) {
        toolbar.reset();
    }
}
