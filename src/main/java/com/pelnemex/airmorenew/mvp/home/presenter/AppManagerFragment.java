/*
 * Hosts an AppTabsFragment presenter whose view pager holds AppPageFragment pages, and forwards
 * actions to the AppListFragment of the page currently shown. currentPage resolves that list
 * through the adapter's cache and returns null while the presenter, adapter or page is missing, so
 * each action is skipped in those cases.
 */
package com.pelnemex.airmorenew.mvp.home.presenter;

import android.os.Message;

import com.pelnemex.airmorenew.filelist.AppListFragment;
import com.pelnemex.airmorenew.filelist.AppTabsFragment;
import com.pelnemex.airmorenew.gui.home.presenter.AppPageFragment;
import com.pelnemex.mvpframe.presenter.PresenterFragment;

/**
 * 应用管理页：用户应用、系统应用两个标签页
 */
public class AppManagerFragment extends PresenterFragment<AppTabsFragment> {

    private AppListFragment currentPage() {
        if (!hasPresenter() || presenter.pagerAdapter == null) {
            return null;
        }
        AppPageFragment page = (AppPageFragment) presenter.pagerAdapter.getCachedFragment(presenter.viewPager.getCurrentItem());
        return page == null ? null : page.presenter;
    }

    @Override
    protected Class<AppTabsFragment> getPresenterClass() {
        return AppTabsFragment.class;
    }

    @Override
    protected void onPresenterCreated() {
        super.onPresenterCreated();
        presenter.setupViewPager(getChildFragmentManager());
    }

    /**
     * Returns true only after calling onPrevious on a loaded, editable current page; otherwise
     * nothing changes and it returns false.
     */
    @Override
    public boolean isLazy() {
        AppListFragment page = currentPage();
        if (page != null && page.isPageLoaded() && page.adapter.isEditable()) {
            page.onPrevious();
            return true;
        }
        return false;
    }

    @Override
    protected void handleMessage2(Message msg) {
        super.handleMessage2(msg);
        AppListFragment page = currentPage();
        if (page == null) {
            return;
        }
        // Message 1 reloads the current list and message 7 deletes its selected apps; other codes
        // are ignored here.
        switch (msg.what) {
            case 1:
                page.refreshData();
                break;
            case 7:
                page.deleteSelectedApps();
                break;
        }
    }
}
