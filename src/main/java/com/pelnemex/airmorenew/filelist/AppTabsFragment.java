/*
 * Hosts a two-tab pager of app pages, with music mode off on tab 0 and on on tab 1, titled from
 * the app_sliding_tabs array. bindViews finds the tab strip and the pager. setupViewPager must
 * come after it: it builds the adapter, attaches it to the pager and the strip, and styles the
 * strip. refreshCurrentTab reaches the first tab's page and tells its AppListFragment presenter to
 * leave edit mode.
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
import com.pelnemex.airmorenew.activity.BaseActivity;
import com.pelnemex.airmorenew.home.FragmentPagerAdapterBase;
import com.pelnemex.airmorenew.gui.home.presenter.AppPageFragment;
import com.pelnemex.airmorenew.ui.widget.PagerSlidingTabStrip;
import com.pelnemex.airmorenew.ui.widget.ViewPagerPlus;

public class AppTabsFragment<T> extends BaseActivity {
    public PagerSlidingTabStrip tabStrip;
    public ViewPagerPlus viewPager;
    private Activity activity;
    private DisplayMetrics displayMetrics;
    public TabPagerAdapter pagerAdapter;

    private void styleTabStrip() {
        tabStrip.setShouldExpand(true);
        tabStrip.setDividerColor(Color.TRANSPARENT);
        // Converts dp to pixels for the screen, e.g. at density 3.0 the 1dp underline is 3px and
        // the 3dp indicator is 9px; the int cast drops any fraction.
        tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics));
        tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, displayMetrics));
        tabStrip.setIndicatorPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, displayMetrics));
        tabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, displayMetrics));
        tabStrip.setAllCaps(false);
        tabStrip.setIndicatorColorResource(R.color.text_dominantColor);
        tabStrip.setUnderlineColor(Color.parseColor("#c7c7c7"));
        tabStrip.setTextColorResource(R.color.top_tab_text_normal);
        tabStrip.setSelectedTextColorResource(R.color.text_dominantColor);
        tabStrip.setTabBackground(R.drawable.tab_bg_selector);
    }

    @Override
    public void bindViews() {
        super.bindViews();
        activity = getActivity();
        displayMetrics = activity.getResources().getDisplayMetrics();

        tabStrip = (PagerSlidingTabStrip) findView(R.id.psts_tabs);
        viewPager = (ViewPagerPlus) findView(R.id.vpp_pager);
    }

    /**
     * Always targets position 0, whichever tab is showing. It returns quietly if that page or its
     * presenter does not exist yet, and it needs setupViewPager to have created pagerAdapter
     * first. The cast assumes the presenter is an AppListFragment.
     */
    public void refreshCurrentTab() {
        Fragment f = pagerAdapter.getCachedFragment(0);
        if (f == null) return;
        AppPageFragment fragment = (AppPageFragment) f;
        if (fragment.presenter == null) {
            return;
        }
        ((AppListFragment) fragment.presenter).refreshSelectionState();
    }

    public void setupViewPager(FragmentManager fragmentManager) {
        pagerAdapter = new TabPagerAdapter(activity, fragmentManager);
        viewPager.setCanScroll(true);
        viewPager.setAdapter(pagerAdapter);
        // Asks the pager to keep up to two pages on each side of the current one, which covers
        // both tabs.
        viewPager.setOffscreenPageLimit(2);
        tabStrip.setViewPager(viewPager);
        styleTabStrip();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_photo_wrap;
    }

    /**
     * getCount is fixed at 2, so the app_sliding_tabs array needs at least two titles for
     * getPageTitle to work.
     */
    public class TabPagerAdapter extends FragmentPagerAdapterBase {
        private String[] titles;

        public TabPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            titles = context.getResources().getStringArray(R.array.app_sliding_tabs);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // An existing fragment found for the position is returned as it is, so music mode is
            // set only on a newly created instance.
            AppPageFragment fragment = (AppPageFragment) findFragment(position);
            switch (position) {
                case 0:
                    if (fragment == null) {
                        fragment = AppPageFragment.newInstance();
                        fragment.setMusicMode(false);
                    }
                    return fragment;
                case 1:
                    if (fragment == null) {
                        fragment = AppPageFragment.newInstance();
                        fragment.setMusicMode(true);
                    }
                    return fragment;
                default:
                    return null;
            }
        }

        public Fragment getCachedFragment(int position) {
            return findFragment(position);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
