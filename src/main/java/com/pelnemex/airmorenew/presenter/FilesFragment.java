/*
 * Hosts a PhotoTabFragment presenter whose pager holds PresenterFragment tabs, and relays handler
 * messages and isLazy checks to the tab currently shown. Nothing is relayed until isFirstVisible
 * is true, and a tab the adapter has not instantiated yet is treated as absent.
 */
package com.pelnemex.airmorenew.presenter;

import android.os.Message;

import androidx.viewpager.widget.ViewPager;

import com.pelnemex.airmorenew.filelist.PhotoTabFragment;
import com.pelnemex.mvpframe.presenter.PresenterFragment;

/**
 * 首页的照片页：全部照片、相册两个标签；首页发来的消息转给当前标签页
 */
public class FilesFragment extends PresenterFragment<PhotoTabFragment> {

    public static FilesFragment newInstance() {
        return new FilesFragment();
    }

    @Override
    protected Class<PhotoTabFragment> getPresenterClass() {
        return PhotoTabFragment.class;
    }

    @Override
    protected void onPresenterCreated() {
        super.onPresenterCreated();
        presenter.setupPager(getChildFragmentManager());
        // On each page switch the tabs are refreshed and message 33 goes to the newly selected
        // tab.
        presenter.tabStrip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (!isFirstVisible()) {
                    return;
                }
                presenter.refreshTabs();
                dispatchMessage(33);
            }
        });
    }

    private PresenterFragment getCurrentPresenter() {
        if (!isFirstVisible()) {
            return null;
        }
        // Reads the adapter's cache, so this is null for a position that has not been instantiated
        // yet; the cast requires each tab to be a PresenterFragment.
        return (PresenterFragment) presenter.pagerAdapter.findFragment(presenter.viewPager.getCurrentItem());
    }

    @Override
    public boolean isLazy() {
        PresenterFragment current = getCurrentPresenter();
        return current != null && current.isLazy();
    }

    @Override
    protected void handleMessage2(Message msg) {
        super.handleMessage2(msg);
        if (isFirstVisible()) {
            dispatchMessage(msg.what);
        }
    }

    private void dispatchMessage(int what) {
        PresenterFragment current = getCurrentPresenter();
        if (current != null) {
            current.getHandler().sendEmptyMessage(what);
        }
    }
}
