/*
 * Builds the file manager screen's views and shows fragments in its content frame. setupViews
 * attaches a bottom action bar and a storage title panel to the root view. initFragments then
 * stores the activity's fragment manager and shows the file presenter fragment. showFragment reads
 * that stored manager, so initFragments must run before any other showFragment call. Each
 * successful switch records the shown fragment in currentPresenter.
 */
package com.pelnemex.airmorenew.activity;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.airmore.R;
import com.pelnemex.airmorenew.g.i.titlebar.BottomActionBar;
import com.pelnemex.airmorenew.g.i.titlebar.MultiSelectBarHolder;
import com.pelnemex.airmorenew.home.FragmentUtils;
import com.pelnemex.airmorenew.presenter.FilePresenter;
import com.pelnemex.mvpframe.presenter.PresenterFragment;

/**
 * Container delegate for the file manager screen.
 */
public class FileBaseDelegate extends BaseActivity {
    private Activity activity;
    public BottomActionBar bottomActionBar;
    public RelativeLayout bottomLayout;
    public MultiSelectBarHolder storagePanel;
    public FragmentManager fragmentManager;
    public PresenterFragment currentPresenter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_file_base;
    }

    @Override
    public void setupViews() {
        super.setupViews();

        activity = getActivity();

        bottomActionBar = new BottomActionBar(getRootView());
        bottomLayout = (RelativeLayout) findView(R.id.rl_bottom_layout);

        storagePanel = new MultiSelectBarHolder(getRootView());
        // The title string is read through the activity assigned just above, so that assignment
        // has to come first.
        storagePanel.setTitle(activity.getString(R.string.storage_manager));

        FrameLayout flContentLayout = (FrameLayout) findView(R.id.fl_content_layout);
    }

    /**
     * Show the initial file list fragment.
     *
     * @param fragmentManager Fragment manager from the hosting Activity.
     */
    public void initFragments(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        showFragment(FilePresenter.class);
    }

    public void showFragment(Class presenterClass) {
        // This yields an existing fragment for the class or a new one; when it is null nothing is
        // switched and currentPresenter keeps its previous value.
        Fragment fragment = FragmentUtils.getOrCreateFragment(fragmentManager, presenterClass);
        if (fragment != null) {
            FragmentUtils.switchFragment(fragmentManager, fragment, R.id.fl_content_layout);
            // The cast requires every class passed in to yield a PresenterFragment; any other
            // fragment type throws here, after the switch has already happened.
            currentPresenter = (PresenterFragment) fragment;
        }
    }
}
