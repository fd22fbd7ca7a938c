/*
 * Builds the home screen: a reside layout whose menu pane sits beside a home frame, a five-page
 * pager, a starting overlay, and the menu, top bar, left panel and bottom bar holders. setupViews
 * must run first, because it fills every view field and creates the holders. initPagerAdapter then
 * attaches the adapter that getCurrentFragment reads. The menu icon toggles the reside pane. The
 * starting overlay depends on the shared GlobalApplication.enabled flag, which the first
 * showStartingPage call clears.
 */
package com.pelnemex.airmorenew.activity;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.airmore.R;
import com.pelnemex.airmorenew.GlobalApplication;
import com.pelnemex.airmorenew.home.ConnectionPresenter;
import com.pelnemex.airmorenew.home.DeviceListPresenter;
import com.pelnemex.airmorenew.home.FragmentPagerAdapterBase;
import com.pelnemex.airmorenew.g.i.titlebar.BottomActionBar;
import com.pelnemex.airmorenew.g.i.titlebar.HomeLeftPanel;
import com.pelnemex.airmorenew.g.i.titlebar.MenuPanel;
import com.pelnemex.airmorenew.g.i.titlebar.TopBarHolder;
import com.pelnemex.airmorenew.presenter.FilesFragment;
import com.pelnemex.airmorenew.presenter.HomePagerPresenter;
import com.pelnemex.airmorenew.presenter.VideoPresenter;
import com.pelnemex.airmorenew.ui.activity.HomeActivity;
import com.pelnemex.airmorenew.ui.widget.ResideLayout;
import com.pelnemex.airmorenew.ui.widget.ViewPagerPlus;
import com.pelnemex.airmorenew.util.DensityUtil;
import app.util2.UnitFormat;
import com.pelnemex.mvpframe.presenter.PresenterFragment;

/**
 * Main home screen.
 */

public class HomeDelegate<T> extends BaseActivity {
    private HomeActivity homeActivity;

    // Starting page shown on launch
    public RelativeLayout rlStarting;

    private ResideLayout resideLayout;

    private RelativeLayout menuFrame;
    private RelativeLayout homeFrame;

    public MenuPanel menuPanel;
    public TopBarHolder homeTopBar;
    public HomeLeftPanel homeLeftPanel;
    public BottomActionBar homeTitleBar;

    public ViewPagerPlus viewPager;
    public HomeDelegate<T>.HomePagerAdapter pagerAdapter;

    /**
     * The early return after closing matters: without it the pane would be reopened at once, and
     * the icon could never close the menu.
     */
    private View.OnClickListener menuToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (resideLayout.isOpen()) {
                resideLayout.closePane();
                return;
            }
            resideLayout.openPane();
        }
    };

    /**
     * Adapter for the main 5-page pager.
     */
    public class HomePagerAdapter extends FragmentPagerAdapterBase {
        /**
         * The context argument is ignored; only the fragment manager is passed on to the base
         * adapter.
         */
        public HomePagerAdapter(Context context, FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // A fragment already cached for the position is reused, and a new instance is created
            // only when none is held. The pages are 0 connection, 1 files, 2 home pager, 3 video
            // and 4 device list; any other position yields null.
            Fragment fragment = getCachedFragment(position);
            switch (position) {
                case 0:
                    return (fragment == null) ? ConnectionPresenter.newInstance() : fragment;
                case 1:
                    return (fragment == null) ? FilesFragment.newInstance() : fragment;
                case 2:
                    return (fragment == null) ? HomePagerPresenter.newInstance() : fragment;
                case 3:
                    return (fragment == null) ? VideoPresenter.newInstance() : fragment;
                case 4:
                    return (fragment == null) ? DeviceListPresenter.newInstance() : fragment;
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            // This count has to match the five cases in getItem; a sixth page needs both changed
            // together.
            return 5;
        }
    }

    public void initPagerAdapter(FragmentManager fragmentManager) {
        HomePagerAdapter adapter = new HomePagerAdapter(homeActivity, fragmentManager);
        pagerAdapter = adapter;
        viewPager.setAdapter(adapter);
    }

    public void showStartingPage() {
        // The overlay is shown only while the shared flag is true, and the flag is then cleared in
        // every case. A second call in the same process therefore leaves the overlay as it is
        // unless something sets the flag again.
        if (GlobalApplication.enabled) {
            rlStarting.setVisibility(View.VISIBLE);
        }
        GlobalApplication.enabled = false;
    }

    public void hideStartingPage() {
        rlStarting.setVisibility(View.GONE);
    }

    public PresenterFragment getCurrentFragment() {
        // getItem is called directly, so this returns the cached fragment for the current page
        // when one is held; otherwise it returns a fresh instance that the pager does not show.
        // The cast requires that page's fragment to be a PresenterFragment.
        int currentItem = viewPager.getCurrentItem();
        return (PresenterFragment) pagerAdapter.getItem(currentItem);
    }

    @Override
    public void setupViews() {
        super.setupViews();
        // The cast means this delegate works only when hosted by HomeActivity; any other host
        // throws ClassCastException here.
        homeActivity = (HomeActivity) getActivity();

        rlStarting = (RelativeLayout) findView(R.id.rl_starting);
        resideLayout = (ResideLayout) findView(R.id.reside_layout);
        menuFrame = (RelativeLayout) findView(R.id.rl_menu_frame);
        homeFrame = (RelativeLayout) findView(R.id.rl_home_frame);
        viewPager = (ViewPagerPlus) findView(R.id.vpp_pager);
        viewPager.setCanScroll(false);

        int statusBarHeight = DensityUtil.getStatusBarHeight(getActivity());
        resideLayout.setUpperViewTopOffset(statusBarHeight);
        // The three shadow sizes, 24, 26 and 18 dp, are converted to pixels for this device
        // through UnitFormat before being handed to the reside layout.
        resideLayout.setShadow(R.drawable.shadow, UnitFormat.dpToPx(homeActivity, 24.0f),
                UnitFormat.dpToPx(homeActivity, 26.0f), UnitFormat.dpToPx(homeActivity, 18.0f));
        resideLayout.setPanelRightFlingType(ResideLayout.ScrollType.FIXED);

        menuPanel = new MenuPanel(homeActivity, menuFrame);
        homeTopBar = new TopBarHolder(homeFrame);
        // The toggle listener needs resideLayout, which is found above, so the pane exists before
        // the icon can be tapped.
        homeTopBar.menuIcon.setOnClickListener(menuToggleListener);
        homeLeftPanel = new HomeLeftPanel(homeFrame);
        homeTitleBar = new BottomActionBar(homeFrame);

        FrameLayout flAboveLayout = (FrameLayout) findView(R.id.fl_above_layout);

        // This runs after rlStarting is found, since showStartingPage may change its visibility.
        showStartingPage();
        menuPanel.setupMenu();
    }

    public ResideLayout getResideLayout() {
        return this.resideLayout;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }
}
