/*
 * Hosts the storage file fragments that FileBaseDelegate sets up, and forwards user actions to the
 * current fragment as handler message codes through sendHandlerMessage. As the ScrollCallback, it
 * also shows or hides the bottom action bar by selection count.
 */
package com.pelnemex.airmorenew.ui.activity.file;

import android.os.Bundle;
import android.view.View;

import com.airmore.R;

import lib.common.app.stack.ActivityStack;

import com.pelnemex.airmorenew.activity.FileBaseDelegate;
import com.pelnemex.airmorenew.g.i.titlebar.MultiSelectBarHolder;
import com.pelnemex.airmorenew.listener.ScrollCallback;
import com.pelnemex.mvpframe.presenter.PresenterActivity;
import com.pelnemex.mvpframe.presenter.PresenterFragment;

public class StorageActivity extends PresenterActivity<FileBaseDelegate> implements ScrollCallback {
    private void closeWithTransition() {
        finish();
        overridePendingTransition(R.anim.no_change, R.anim.translate_right_out);
    }

    /**
     * Returns null when the presenter is not ready; otherwise it returns the delegate's current
     * fragment, which may itself be null.
     */
    private PresenterFragment getPresenterHelper() {
        if (hasPresenter()) {
            return presenter.currentPresenter;
        }
        return null;
    }

    @Override
    protected Class<FileBaseDelegate> getPresenterClass() {
        return FileBaseDelegate.class;
    }

    @Override
    protected void onPresenterReady() {
        super.onPresenterReady();
        presenter.initFragments(getSupportFragmentManager());
        presenter.storagePanel.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWithTransition();
            }
        });
        presenter.bottomActionBar.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete button only sends code 7; the current fragment's handler does the
                // work.
                sendHandlerMessage(7);
            }
        });

        // Sent after initFragments, so a current fragment can exist to receive it.
        sendHandlerMessage(33);
    }

    public MultiSelectBarHolder getTitleBar() {
        if (hasPresenter()) {
            return presenter.storagePanel;
        } else {
            return null;
        }
    }

    /**
     * The local presenter is the fragment and shadows the activity's field. The message is dropped
     * when no fragment is current.
     */
    public void sendHandlerMessage(int what) {
        PresenterFragment presenter = getPresenterHelper();
        if(presenter != null) {
            presenter.getHandler().sendEmptyMessage(what);
        }
    }

    @Override
    public void onScrollStart() {
        if (hasPresenter()) {
            presenter.bottomLayout.setVisibility(View.GONE);
            presenter.bottomActionBar.reset();
        }
    }

    @Override
    public void onScrollEnd() {
    }

    @Override
    public void onScrollTo(int selectedCount, int totalCount) {

        if (hasPresenter()) {
            presenter.bottomActionBar.setSelectCount(selectedCount, totalCount);
            // The counts are updated and show is called either way, but the bottom layout is
            // visible only while something is selected: 0 of 10 hides it, and 2 of 10 shows it.
            presenter.bottomLayout.setVisibility(selectedCount > 0 ? View.VISIBLE : View.GONE);
            presenter.bottomActionBar.show();
        }
    }

    @Override
    public void onBackPressed() {
        PresenterFragment presenter = getPresenterHelper();
        // Back is ignored while the current fragment reports isLazy; otherwise the activity closes
        // with its slide-out animation.
        if (null != presenter && presenter.isLazy()) {
            return;
        }
        closeWithTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityStack.getInstance().add(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }
}
