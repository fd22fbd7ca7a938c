/*
 * Hosts an AppListFragment presenter. It hands the presenter the music-mode flag once the
 * presenter exists, registers the bottom bar whenever the page becomes visible, and loads data
 * only the first time.
 */
package com.pelnemex.airmorenew.gui.home.presenter;

import com.pelnemex.airmorenew.filelist.AppListFragment;
import com.pelnemex.mvpframe.presenter.PresenterFragment;

/**
 * 一页应用列表（用户应用或系统应用）
 */
public class AppPageFragment extends PresenterFragment<AppListFragment> {

    private boolean musicMode;

    public static AppPageFragment newInstance() {
        return new AppPageFragment();
    }

    /**
     * The flag is only stored here and reaches the presenter in onPresenterCreated, so a call made
     * after that has no effect on the presenter.
     */
    public void setMusicMode(boolean musicMode) {
        this.musicMode = musicMode;
    }

    @Override
    protected Class<AppListFragment> getPresenterClass() {
        return AppListFragment.class;
    }

    @Override
    protected void onPresenterCreated() {
        super.onPresenterCreated();
        presenter.setMusicMode(musicMode);
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        presenter.registerBottomBar();
        presenter.loadData();
    }

    @Override
    protected void onUserVisible() {
        super.onUserVisible();
        presenter.registerBottomBar();
    }
}
