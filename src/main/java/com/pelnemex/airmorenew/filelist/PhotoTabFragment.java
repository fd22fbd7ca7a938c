/*
 * Hosts a two-tab photo screen: a pager over two fragments, with a styled tab strip. onViewCreated
 * finds the views and reads the display metrics, and setupPager must run after it, because it
 * builds the adapter and styles the strip in dp converted with those metrics. refreshTabs reaches
 * only into tab fragments that already exist, asking the first to leave edit mode if it is empty
 * and the second to reload its folder page.
 */
package com.pelnemex.airmorenew.filelist;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.airmore.R;
import com.pelnemex.airmorenew.home.FragmentPagerAdapterBase;
import com.pelnemex.airmorenew.presenter.FileTabFragment;
import com.pelnemex.airmorenew.presenter.PhotoAllPresenter;
import com.pelnemex.airmorenew.activity.BaseActivity;
import com.pelnemex.airmorenew.ui.widget.PagerSlidingTabStrip;
import com.pelnemex.airmorenew.ui.widget.ViewPagerPlus;

import lib.app.mvp.view.BaseView;

public class PhotoTabFragment<T> extends BaseActivity {
    /**
     * Set in onViewCreated and used by setupTabStrip to turn dp into pixels.
     */
    private DisplayMetrics displayMetrics;
    public PagerSlidingTabStrip tabStrip;
    public ViewPagerPlus viewPager;
    public TabPagerAdapter pagerAdapter;
    private Activity activity;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_photo_wrap;
    }

    private void setupTabStrip() {
        tabStrip.setShouldExpand(true);
        tabStrip.setDividerColor(Color.TRANSPARENT);
        // applyDimension turns dp into pixels and the cast truncates; e.g. 1 dp at density 2.0
        // gives 2 px.
        tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics));
        tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, displayMetrics));
        tabStrip.setIndicatorPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, displayMetrics));
        // The text size is also passed as pixels, converted from 15 dp.
        tabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, displayMetrics));
        tabStrip.setAllCaps(false);
        tabStrip.setIndicatorColorResource(R.color.text_dominantColor);
        tabStrip.setUnderlineColor(Color.parseColor("#c7c7c7"));
        tabStrip.setTextColorResource(R.color.top_tab_text_normal);
        tabStrip.setSelectedTextColorResource(R.color.text_dominantColor);
        tabStrip.setTabBackground(R.drawable.tab_bg_selector);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        activity = getHostActivity();
        displayMetrics = activity.getResources().getDisplayMetrics();
        tabStrip = (PagerSlidingTabStrip) findView(R.id.psts_tabs);
        viewPager = (ViewPagerPlus) findView(R.id.vpp_pager);
    }

    /**
     * Uses getExistingFragment so that no fragment is created here; a missing fragment or
     * presenter is skipped. The casts match the classes that getItem creates for positions 0 and
     * 1.
     */
    public void refreshTabs() {
        Fragment curFragment = pagerAdapter.getExistingFragment(0);
        if (curFragment != null) {
            BaseView containerView = ((PhotoAllPresenter) curFragment).presenter;
            if (containerView != null) {
                ((PhotoAllFragment) containerView).exitEditModeIfEmpty();
            }
        }

        curFragment = pagerAdapter.getExistingFragment(1);
        if (curFragment != null) {
            BaseView containerView = ((FileTabFragment) curFragment).presenter;
            if (containerView != null) {
                ((AlbumListFragment) containerView).refreshFolderPage();
            }
        }
    }

    /**
     * Needs onViewCreated to have run, because it uses activity, viewPager and tabStrip.
     */
    public void setupPager(FragmentManager fragmentManager) {
        pagerAdapter = new TabPagerAdapter(activity,fragmentManager);
        viewPager.setCanScroll(true);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps both pages alive once they are created, so refreshTabs can usually
        // find both.
        viewPager.setOffscreenPageLimit(2);
        tabStrip.setViewPager(viewPager);
        setupTabStrip();
    }


    /**
     * Has a fixed count of 2; titles come from a string array indexed by position, so the array
     * needs at least two entries.
     */
    public class TabPagerAdapter extends FragmentPagerAdapterBase {
        private int tabCount = 2;
        private String[] tabTitles;

        public TabPagerAdapter(Context context,FragmentManager fm) {
            super(fm);
            tabTitles = context.getResources().getStringArray(R.array.photo_sliding_tabs);
        }

        @Override
        public int getCount() {
            return tabCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // A fragment the manager already holds is reused; new ones are created only when none
            // is found, and any position other than 0 or 1 returns null.
            Fragment fragment = findFragment(position);
            switch (position) {
                case 0:
                    return fragment == null ? PhotoAllPresenter.newInstance() : fragment;
                case 1:
                    return fragment == null ? FileTabFragment.newInstance() : fragment;
            }
            return null;
        }

        public Fragment getExistingFragment(int position) {
            return findFragment(position);
        }
    }
}
