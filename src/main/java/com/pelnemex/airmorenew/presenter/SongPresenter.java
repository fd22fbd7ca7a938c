/*
 * Drives the collected-songs view. It loads data on first visibility and maps message codes 3, 5,
 * 7 and 33 to view actions. Placeholder and FileGroup events arrive on the main thread through the
 * default EventBus, and each refreshes the list. onResume updates the music control with the
 * service's play mode and the adapter's item count. onDestroy tears down the music control before
 * unregistering from the bus.
 */
package com.pelnemex.airmorenew.presenter;

import android.os.Message;

import com.pelnemex.airmorenew.model.FileGroup;
import com.pelnemex.airmorenew.model.Placeholder;
import com.pelnemex.airmorenew.filelist.MusicCollectFragment;
import com.pelnemex.audioplayer.service.MusicServiceClient;
import com.pelnemex.mvpframe.presenter.PresenterFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SongPresenter extends PresenterFragment<MusicCollectFragment> {

    public static SongPresenter newInstance() {
        SongPresenter fragment = new SongPresenter();
        return fragment;
    }

    @Override
    protected void onPresenterCreated() {
        super.onPresenterCreated();
        getActivity();
        EventBus.getDefault().register(this);
    }

    @Override
    protected Class<MusicCollectFragment> getPresenterClass() {
        return MusicCollectFragment.class;
    }

    @Override
    public boolean isLazy() {
        // Returns true only when the page is loaded and the adapter is in editing mode, and it
        // cancels editing before returning; otherwise it returns false.
        if (isFirstVisible() && presenter.isPageLoaded() && presenter.adapter.isEditable()) {
            presenter.cancelEditing();
            return true;
        }
        return false;
    }

    @Override
    protected void handleMessage2(Message msg) {
        super.handleMessage2(msg);
        if (isFirstVisible()) {
            // Codes not listed are ignored, and all codes are ignored before isFirstVisible()
            // holds.
            switch (msg.what) {
                case 3:
                    presenter.onHide();
                    break;
                case 5:
                    presenter.cancelEditing();
                    break;
                case 7:
                    presenter.deleteSelected();
                    break;
                case 33:
                    presenter.setBottomBarState(true);
                    break;
            }
        }
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        if (isFirstVisible())
            presenter.loadData();
    }

    /**
     * ThreadMode.MAIN makes EventBus call this on the main thread, so the view is refreshed
     * directly without going through the handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSongMenuChange(Placeholder event) {
        if (isFirstVisible())
            presenter.refreshList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCollectSongChange(FileGroup event) {
        if (isFirstVisible())
            presenter.refreshList();
    }

    @Override
    public void onDestroy() {
        // The music control is destroyed only when isFirstVisible() holds and the control exists,
        // but the bus is unregistered in every case.
        if (isFirstVisible()) {
            if (presenter.musicControl != null) {
                presenter.musicControl.destroy();
            }
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFirstVisible()) {
            if (presenter.musicControl != null) {
                // The play mode is read from the MusicServiceClient singleton.
                presenter.musicControl.updatePlayModeIcon(MusicServiceClient.getInstance().getPlayMode());
            }

            if (presenter.adapter != null) {
                // Passes the adapter's current item count to the music control.
                presenter.musicControl.refreshMusicInfo(presenter.adapter.getCount());
            }
        }
    }
}
