/*
 * Connects a MusicCategoryFragment to the host's numbered messages and to the default EventBus,
 * which it joins in onPresenterCreated and leaves in onDestroy. Most calls into the fragment are
 * gated on isFirstVisible(), so the fragment gets no message, load or resume work before that
 * returns true. Delete events for audio are applied to the adapter after a short delay.
 */
package com.pelnemex.airmorenew.presenter;

import android.os.Message;

import com.pelnemex.airmorenew.model.TaggedValue;
import com.pelnemex.airmorenew.filelist.MusicCategoryFragment;
import com.pelnemex.audioplayer.service.MusicServiceClient;
import com.pelnemex.mvpframe.presenter.PresenterFragment;
import com.melvovan.odbc.model.AudioModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Audio Presenter
 */
public class AudioPresenter extends PresenterFragment<MusicCategoryFragment> {

    public static AudioPresenter newInstance() {
        return new AudioPresenter();
    }

    @Override
    protected void onPresenterCreated() {
        super.onPresenterCreated();
        EventBus.getDefault().register(this);
    }

    @Override
    protected Class<MusicCategoryFragment> getPresenterClass() {
        return MusicCategoryFragment.class;
    }

    @Override
    public boolean isLazy() {
        // Returns true only when the page is loaded and every adapter item is selected, after
        // refreshing the edit state; otherwise it returns false and changes nothing.
        if (isFirstVisible() && presenter.isPageLoaded() && presenter.audioAdapter.isAllSelected()) {
            presenter.refreshEditState();
            return true;
        }
        return false;
    }

    @Override
    protected void handleMessage2(Message msg) {
        super.handleMessage2(msg);
        if (isFirstVisible()) {
            // Codes other than 3, 5, 7, 9 and 33 are ignored; code 33 passes true to
            // updateBottomBar.
            switch (msg.what) {
                case 3:
                    presenter.onHide();
                    break;
                case 5:
                    presenter.refreshEditState();
                    break;
                case 7:
                    presenter.deleteSelected();
                    break;
                case 9:
                    presenter.openMenu();
                    break;
                case 33:
                    presenter.updateBottomBar(true);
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

    @Override
    public void onDestroy() {
        if (isFirstVisible())
            if (presenter.playerBar != null)
                presenter.playerBar.destroy();
        // Unregistering pairs with the registration in onPresenterCreated, so a destroyed
        // presenter receives no further TaggedValue events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onModelDeletedEvent(final TaggedValue event) {
        // Only fileType 3 is handled, and the work runs 50 ms later, so the guards below check
        // state at run time rather than when the event was posted.
        if (3 == event.fileType) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!AudioPresenter.this.isFirstVisible())
                        return;
                    if (presenter.audioAdapter == null)
                        return;

                    // The value is either an ArrayList of models or a single AudioModel, which is
                    // wrapped in a one-element list so removeAudios gets a List either way.
                    if (event.value instanceof ArrayList)
                        presenter.removeAudios((List) event.value);
                    else
                        presenter.removeAudios(Arrays.asList((AudioModel) event.value));

                    // Deleting the last remaining item triggers reloadAsync instead of leaving an
                    // empty adapter.
                    if (presenter.audioAdapter.getCount() == 0)
                        AudioPresenter.this.presenter.reloadAsync();

                }
            }, 50);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resyncs the player bar's play-mode icon with MusicServiceClient and its info with the
        // current item count.
        if (isFirstVisible()) {
            if (presenter.playerBar != null)
                presenter.playerBar.updatePlayModeIcon(MusicServiceClient.getInstance().getPlayMode());
            if (presenter.audioAdapter != null)
                presenter.playerBar.refreshMusicInfo(presenter.audioAdapter.getCount());
        }
    }
}
