/*
 * Hosts the app manager screen: init titles a multi-select bar, wraps the bottom layout in a
 * BottomActionBar and casts the host to AppActivity. No fragment shows until initFragmentManager
 * supplies a FragmentManager and opens AppManagerFragment. After that, showFragment swaps
 * fragments into fl_content_layout and records the one showing.
 */
package com.pelnemex.airmorenew.activity;

import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.airmore.R;
import com.pelnemex.airmorenew.home.FragmentUtils;
import com.pelnemex.airmorenew.mvp.home.presenter.AppManagerFragment;
import com.pelnemex.airmorenew.ui.activity.file.AppActivity;
import com.pelnemex.airmorenew.g.i.titlebar.BottomActionBar;
import com.pelnemex.airmorenew.g.i.titlebar.MultiSelectBarHolder;
import com.pelnemex.mvpframe.presenter.PresenterFragment;

public class AppManagerActivity extends BaseActivity {

    private AppActivity activity;
    public MultiSelectBarHolder titleBar;
    public RelativeLayout bottomLayout;
    public BottomActionBar bottomActionBar;
    public FragmentManager fragmentManager;
    public PresenterFragment currentFragment;

    @Override
    public int getLayoutId() {
        return R.layout.activity_file_base;
    }

    @Override
    public void init() {
        super.init();

        // The host activity must be an AppActivity, or this cast throws ClassCastException.
        activity = (AppActivity) getActivity();

        titleBar = new MultiSelectBarHolder(getRootView());
        titleBar.setTitle(activity.getString(R.string.app_manager));

        bottomLayout = (RelativeLayout) findView(R.id.rl_bottom_layout);
        bottomActionBar = new BottomActionBar(bottomLayout);

        FrameLayout contentLayout = (FrameLayout) findView(R.id.fl_content_layout);
    }

    /**
     * Must be called before showFragment, because showFragment reads fragmentManager.
     */
    public void initFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        showFragment(AppManagerFragment.class);
    }

    /**
     * Reuses or creates the fragment of cls through FragmentUtils. A null result leaves
     * currentFragment unchanged, and any fragment found must be a PresenterFragment for the cast
     * to hold.
     */
    public void showFragment(Class cls) {
        Fragment fragment = FragmentUtils.getOrCreateFragment(fragmentManager, cls);
        if (fragment != null) {
            FragmentUtils.switchFragment(fragmentManager, fragment, R.id.fl_content_layout);
            this.currentFragment = (PresenterFragment) fragment;
        }
    }
}
