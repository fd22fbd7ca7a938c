/*
 * Connects a VideoListFragment to the host's numbered messages and to the default EventBus, joined
 * in onPresenterCreated and left in onDestroy. Message handling, data loading and the isLazy check
 * act only while isFirstVisible() is true. Delete events with fileType 4 remove the matching item
 * from the adapter after a 50 ms delay.
 */
package com.pelnemex.airmorenew.presenter;

import android.os.Message;

import com.pelnemex.airmorenew.model.TaggedValue;
import com.pelnemex.airmorenew.filelist.VideoListFragment;
import com.pelnemex.mvpframe.presenter.PresenterFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Video Presenter
 */
public class VideoPresenter extends PresenterFragment<VideoListFragment> {
    public static VideoPresenter newInstance() {
        return new VideoPresenter();
    }

    @Override
    protected void onPresenterCreated() {
        super.onPresenterCreated();
        EventBus.getDefault().register(this);
    }

    @Override
    protected Class<VideoListFragment> getPresenterClass() {
        return VideoListFragment.class;
    }

    @Override
    public boolean isLazy() {
        // Returns true only when the page is loaded and the adapter is in edit mode, after calling
        // refreshIfSelecting; otherwise returns false and changes nothing.
        if (isFirstVisible() && presenter.isPageLoaded() && presenter.adapter.isEditMode()) {
            presenter.refreshIfSelecting();
            return true;
        }
        return false;
    }

    @Override
    protected void handleMessage2(Message msg) {
        super.handleMessage2(msg);
        if (isFirstVisible()) {
            switch (msg.what) {
                case 3:
                    presenter.onHide();
                    break;
                case 5:
                    presenter.refreshIfSelecting();
                    break;
                case 7:
                    presenter.deleteSelected();
                    break;
                // Code 33 sets the fragment's refreshing state to true; codes other than 3, 5, 7
                // and 33 are ignored.
                case 33:
                    presenter.setRefreshing(true);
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
        // Unregistering pairs with the registration in onPresenterCreated, so no events arrive
        // after destruction.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onModelDeletedEvent(final TaggedValue event) {
        // Only fileType 4 is handled, and the removal runs 50 ms later, so visibility and the
        // adapter are checked at run time.
        if (4 == event.fileType) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFirstVisible())
                        return;
                    if (presenter.adapter == null)
                        return;
                    // The value is removed by equals() matching; if that empties the list,
                    // refreshData reloads it.
                    presenter.adapter.getData().remove(event.value);
                    presenter.adapter.notifyDataSetChanged();

                    if (presenter.adapter.getCount() == 0)
                        VideoPresenter.this.presenter.refreshData();

                }
            }, 50);
        }
    }
}
