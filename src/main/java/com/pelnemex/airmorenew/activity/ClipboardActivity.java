/*
 * Shows the clipboard screen: init titles the bar, hides its right-hand clear action and adds a
 * new ClipboardFragment into fl_content_layout through the host's support FragmentManager.
 */
package com.pelnemex.airmorenew.activity;

import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.airmore.R;
import com.pelnemex.airmorenew.g.i.titlebar.TitleBarHolder;
import com.pelnemex.airmorenew.mvp.home.presenter.ClipboardFragment;

/**
 * 剪贴板
 */
public class ClipboardActivity extends BaseActivity {

    /**
     * Host activity, cast in findViews; it must be an AppCompatActivity.
     */
    private AppCompatActivity activity;

    public TitleBarHolder titleBar;
    public Fragment fragment;

    @Override
    public int getLayoutId() {
        return R.layout.activity_clipboard;
    }

    @Override
    public void init() {
        super.init();
        findViews();

    }

    private void addFragment(FragmentManager fragmentManager) {
        // Each call creates and adds a fresh fragment, so running init again adds a second one to
        // the container.
        fragment = ClipboardFragment.newInstance();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fl_content_layout, fragment);
        transaction.show(fragment);
        // commitAllowingStateLoss does not throw if the activity state is already saved, but the
        // add may then be lost when that state is restored.
        transaction.commitAllowingStateLoss();
    }

    private void findViews() {
        activity = (AppCompatActivity) getActivity();
        FrameLayout contentLayout = (FrameLayout) findView(R.id.fl_content_layout);

        titleBar = new TitleBarHolder(getRootView());
        titleBar.setRightVisible(false);
        titleBar.setTitle(R.string.clipboard_text);
        // The clear label is set while the right control stays hidden by the
        // setRightVisible(false) call above.
        titleBar.setRightText(R.string.clipboard_clear);

        addFragment(activity.getSupportFragmentManager());
    }
}
