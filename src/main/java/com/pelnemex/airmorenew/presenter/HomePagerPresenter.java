/*
 * Hosts the music tabs view and forwards work to whichever tab fragment is currently shown.
 * getCurrentPresenter looks up that fragment by the pager's current index, and isLazy,
 * handleMessage2 and dispatchMessage all go through it; they fall back to the base behaviour, or
 * do nothing, when it yields null. onPresenterCreated must set up the pager before the page
 * listener is attached. Selecting a page refreshes the tabs, shows the bottom bar only on page 0,
 * and sends code 33 to the new current tab.
 */
package com.pelnemex.airmorenew.presenter;

import android.os.Message;

import androidx.viewpager.widget.ViewPager;

import com.pelnemex.airmorenew.filelist.MusicTabsFragment;
import com.pelnemex.airmorenew.ui.activity.HomeActivity;
import com.pelnemex.mvpframe.presenter.PresenterFragment;

/**
 * HomePager Presenter
 */
public class HomePagerPresenter extends PresenterFragment<MusicTabsFragment> {
    /**
     * Returns null while isFirstVisible() is false, so every caller null-checks. Otherwise it
     * casts the adapter's fragment at the current index; for example, index 1 yields the second
     * tab.
     */
    private PresenterFragment getCurrentPresenter() {
        if (!isFirstVisible())
            return null;
        final int index = presenter.pager.getCurrentItem();
        return (PresenterFragment) presenter.tabsAdapter.getFragment(index);
    }

    public static HomePagerPresenter newInstance() {
        return new HomePagerPresenter();
    }

    private void setupPageListener() {
        presenter.tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int pos) {
                // The page change is ignored until isFirstVisible() holds. After that, the tab
                // fragments are refreshed before code 33 is dispatched, so the dispatch reaches
                // the newly current tab.
                if (!isFirstVisible())
                    return;
                presenter.refreshTabFragments();
                HomeActivity activity = (HomeActivity) getActivity();
                // getActivity() can be null while the fragment is detached.
                if (null != activity) {
                    activity.setBottomBarVisible(pos == 0);
                }
                dispatchMessage(33);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void onPresenterCreated() {
        super.onPresenterCreated();
        // The child fragment manager is used because the tab fragments are nested inside this
        // fragment.
        presenter.setupPager(getChildFragmentManager());
        setupPageListener();
    }

    @Override
    protected Class<MusicTabsFragment> getPresenterClass() {
        return MusicTabsFragment.class;
    }

    @Override
    public boolean isLazy() {
        // Lets the visible tab decide laziness and falls back to the base class when there is no
        // tab yet.
        PresenterFragment currentPresenter = getCurrentPresenter();
        if (null != currentPresenter)
            return currentPresenter.isLazy();

        return super.isLazy();
    }

    @Override
    protected void handleMessage2(Message msg) {
        super.handleMessage2(msg);
        if (!isFirstVisible())
            return;
        // After base handling, every message code is passed on unchanged to the current tab.
        dispatchMessage(msg.what);
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        if (isFirstVisible()) {
            presenter.showTabGuide();
        }
    }

    public void dispatchMessage(int what) {
        PresenterFragment currentPresenter = getCurrentPresenter();
        if (null != currentPresenter) {
            // The message is queued on the tab's own handler, so it is handled asynchronously.
            // Nothing is sent when there is no current tab.
            currentPresenter.getHandler().sendEmptyMessage(what);
        }
    }
}
