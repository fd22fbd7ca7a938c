/*
 * Drives the all-photos view through its lifecycle. It registers with the default EventBus on
 * creation and unregisters on destroy, and loads data on first visibility. Handler message codes
 * 3, 5, 7 and 33 become view actions. An IndexedValue event with index 5 and an ImageModel value
 * removes that image from the list after a short delay.
 */
package com.pelnemex.airmorenew.presenter;

import android.os.Message;
import android.util.Log;

import com.pelnemex.airmorenew.filelist.PhotoAllFragment;
import com.melvovan.odbc.model.ImageModel;
import com.pelnemex.airmorenew.model.IndexedValue;
import com.pelnemex.mvpframe.presenter.PresenterFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PhotoAllPresenter extends PresenterFragment<PhotoAllFragment> {
    /**
     * Used only as the log tag.
     */
    private String tag = "PhotoAllFragment";

    public static PhotoAllPresenter newInstance() {
        return new PhotoAllPresenter();
    }

    @Override
    protected void onPresenterCreated() {
        super.onPresenterCreated();
        EventBus.getDefault().register(this);
    }

    @Override
    protected Class<PhotoAllFragment> getPresenterClass() {
        return PhotoAllFragment.class;
    }

    @Override
    public boolean isLazy() {
        // Returns true only when all three conditions hold, and in that case it first calls
        // exitEditModeIfEmpty; in every other case it returns false.
        if (isFirstVisible() && presenter.isPageLoaded() && presenter.adapter.isGroupSelectable()) {
            presenter.exitEditModeIfEmpty();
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
                    presenter.exitEditModeIfEmpty();
                    break;
                case 7:
                    presenter.deleteSelected();
                    break;
                case 33:
                    presenter.updateViews(true);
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
        // Pairs with the register call in onPresenterCreated and runs before the base teardown.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEventMainThread(final IndexedValue event) {
        Log.d(tag, "onEventMainThread ImageGalleryEvent");
        // The work is deferred 50 ms on the handler, so visibility and the adapter are checked
        // again inside the runnable, at the moment it runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFirstVisible())
                    return;
                if (presenter.adapter == null)
                    return;

                if (event.index == 5) {
                    // Only ImageModel values are removed; for a null value, instanceof is false
                    // anyway.
                    if (null != event.value && event.value instanceof ImageModel) {
                        final ImageModel imageModel = (ImageModel) event.value;
                        presenter.removeItem(imageModel);
                    }
                }
            }
        }, 50);
    }
}
