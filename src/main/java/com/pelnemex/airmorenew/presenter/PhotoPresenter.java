/*
 * Controls a single photo folder view. It wires the toolbar back button and the delete button,
 * keeps the folder being shown, and keeps an optional CategoryListener. Both back clicks and
 * isLazy either step back out of group selection with onPrevious or notify the listener with null.
 * Delete events arriving on the default EventBus remove the matching image after a 50 ms delay.
 * setFolder and the click handlers use presenter, so they need the view to exist.
 */
package com.pelnemex.airmorenew.presenter;

import android.os.Message;
import android.util.Log;
import android.view.View;

import com.pelnemex.airmorenew.model.IndexedValue;
import com.pelnemex.airmorenew.filelist.PhotoFolderFragment;
import com.pelnemex.airmorenew.ui.model.ImageFolderModel;
import com.pelnemex.mvpframe.presenter.PresenterFragment;
import com.melvovan.odbc.model.ImageModel;
import common.base.event.callback.CategoryListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PhotoPresenter extends PresenterFragment<PhotoFolderFragment> {
    /**
     * Holds the folder last passed to setFolder; it is null until that call.
     */
    private ImageFolderModel folder;
    private String tag = "PhotoFragment";
    private EventBus eventBus;
    /**
     * Listener set through setCallback; it may stay null.
     */
    private CategoryListener callback;

    private void clearCallback() {
        if (null != callback) {
            // Notifies the listener with null and does nothing when no listener is set.
            callback.onChanged(null);
        }
    }

    public static PhotoPresenter newInstance() {
        return new PhotoPresenter();
    }

    @Override
    protected void onPresenterCreated() {
        super.onPresenterCreated();

        presenter.toolbar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When group selection is active, the back click first steps back; the listener is
                // cleared in both cases.
                if (presenter.adapter.isGroupSelectable())
                    presenter.onPrevious();
                clearCallback();
            }
        });

        presenter.bottomActionBar.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.deleteSelected();
            }
        });
        eventBus = EventBus.getDefault();
        eventBus.register(this);
    }

    @Override
    protected Class<PhotoFolderFragment> getPresenterClass() {
        return PhotoFolderFragment.class;
    }

    @Override
    public boolean isLazy() {
        // isLazy returns true on every path. Before first visibility or before the view has
        // loaded, it does nothing else.
        if (!isFirstVisible())
            return true;

        if (!presenter.viewLoaded)
            return true;

        // Once loaded, it notifies the listener with null when selection is off and steps back
        // when selection is on.
        if (!presenter.adapter.isGroupSelectable())
            clearCallback();
        else
            presenter.onPrevious();


        return true;
    }

    @Override
    protected void handleMessage2(Message msg) {
        super.handleMessage2(msg);
        if (isFirstVisible()) {
            // Codes not listed are ignored, and all codes are ignored before isFirstVisible()
            // holds.
            switch (msg.what) {
                case 3:
                    presenter.onPause();
                    break;
                case 5:
                    presenter.onPrevious();
                    break;
                case 7:
                    presenter.deleteSelected();
                    break;
            }
        }
    }


    public ImageFolderModel getFolder() {
        return folder;
    }

    @Override
    public void onDestroy() {
        // eventBus is assigned in onPresenterCreated, and this unregisters what was registered
        // there.
        eventBus.unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEventMainThread(final IndexedValue event) {
        Log.d(tag, "onEventMainThread ImageGalleryEvent");
        // The removal runs 50 ms later on the handler. Only index 5 with an ImageModel value
        // removes an item.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (event.index == 5) {
                    if (null != event.value && event.value instanceof ImageModel) {
                        final ImageModel imageModel = (ImageModel) event.value;
                        presenter.removeItem(imageModel);
                    }
                }
            }
        }, 50);
    }

    public void setFolder(ImageFolderModel folder) {
        this.folder = folder;
        // Hands the folder to the view straight away, so presenter must already exist.
        presenter.setData(this.folder);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both references are checked because onResume can run before the view or adapter exists.
        // When they do exist, every row is redrawn.
        if (null != presenter && null != presenter.adapter) {
            presenter.adapter.notifyDataSetChanged();
        }
    }

    public CategoryListener<ImageModel> imageCallback = new CategoryListener<ImageModel>() {
        @Override
        public void onChanged(ImageModel data) {
        }
    };


    /**
     * Replaces any earlier listener; null is accepted, and clearCallback skips a null listener.
     */
    public void setCallback(CategoryListener callback) {
        this.callback = callback;
    }
}
