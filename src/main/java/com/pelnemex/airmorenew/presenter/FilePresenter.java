/*
 * Connects a StorageFragment to the host's numbered messages and to the default EventBus, joined
 * in onPresenterCreated and left in onDestroy. isLazy returns true after leaving selection mode or
 * after loading the path bar's parent path, and false when neither applies. Delete events with
 * fileType 20 remove the item from the adapter after a 50 ms delay.
 */
package com.pelnemex.airmorenew.presenter;

import android.os.Message;
import android.text.TextUtils;

import com.pelnemex.airmorenew.model.TaggedValue;
import com.pelnemex.airmorenew.filelist.StorageFragment;
import com.pelnemex.mvpframe.presenter.PresenterFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FilePresenter extends PresenterFragment<StorageFragment> {
    @Override
    protected void onPresenterCreated() {
        super.onPresenterCreated();
        EventBus.getDefault().register(this);
    }

    @Override
    protected Class<StorageFragment> getPresenterClass() {
        return StorageFragment.class;
    }

    @Override
    public boolean isLazy() {
        if (!isFirstVisible())
            return false;

        // Until the fragment reports viewReady, its adapter and path bar are not touched.
        if (!presenter.viewReady)
            return false;

        if (presenter.fileAdapter.isSelectMode()) {
            presenter.exitSelectionIfActive();
            return true;
        }

        String path = presenter.pathBar.getParentPath();
        // TextUtils.isEmpty treats null and "" alike, so both return false without resetting the
        // pull layout.
        if (TextUtils.isEmpty(path))
            return false;

        presenter.pullLayout.resetState();
        presenter.loadPath(path);

        return true;
    }

    @Override
    protected void handleMessage2(Message msg) {
        super.handleMessage2(msg);
        if (!isFirstVisible())
            return;

        switch (msg.what) {
            case 5:
                presenter.exitSelectionIfActive();
                break;
            case 7:
                presenter.shareSelected();
                break;
            // Code 33 rebinds the fragment and then runs case 3, so it also exits selection mode.
            case 33:
                presenter.bindPresenter();
                // falls through: hides as for message 3
            case 3:
                presenter.exitSelectionIfActive();
                break;
        }
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        // Unlike the other calls here, binding does not check isFirstVisible().
        presenter.bindPresenter();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onModelDeletedEvent(final TaggedValue event) {
        // Visibility and adapter checks are made when the event arrives; the delayed task does not
        // repeat them.
        if (20 == event.fileType && isFirstVisible() && presenter.fileAdapter != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Removal matches the value by equals(); when the list ends up empty,
                    // refresh() reloads it.
                    presenter.fileAdapter.getData().remove(event.value);
                    presenter.fileAdapter.notifyDataSetChanged();
                    if (presenter.fileAdapter.getCount() == 0) {
                        FilePresenter.this.presenter.refresh();
                    }

                }
            }, 50);
        }
    }
}
