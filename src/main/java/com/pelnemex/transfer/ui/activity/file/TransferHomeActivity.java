/*
 * Wires the presenter's pager and title bar once the presenter is ready. Each page change sends
 * message 33 to the handler of the newly current page, and the title bar's left icon goes through
 * the same back handling as the system back key. getBackBarHost exposes the presenter's
 * shareHelper to callers.
 */
package com.pelnemex.transfer.ui.activity.file;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.core.transfer.ui.file.bar.BackBarHost;
import app.transfer.fragment.TransferHomeFragment;

import com.pelnemex.mvpframe.presenter.PresenterActivity;

/**
 * 选择要发送的文件：图片、音乐、视频、文件四页，底部选择栏作用于当前页
 */
public class TransferHomeActivity extends PresenterActivity<TransferHomeFragment> {

    @Override
    protected Class<TransferHomeFragment> getPresenterClass() {
        return TransferHomeFragment.class;
    }

    @Override
    protected void onPresenterReady() {
        presenter.setupPager(getSupportFragmentManager());
        presenter.pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // 33：选中的页成为选择栏的当前页
                presenter.currentFragment().getHandler().sendEmptyMessage(33);
            }
        });
        presenter.titleBar.leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public BackBarHost getBackBarHost() {
        return presenter.shareHelper;
    }

    @Override
    public void onBackPressed() {
        // The screen closes only when the current page's isLazy() is false; otherwise the press is
        // dropped. Because the title bar icon calls this method, the icon is blocked in the same
        // case.
        if (!presenter.currentFragment().isLazy()) {
            super.onBackPressed();
        }
    }
}
