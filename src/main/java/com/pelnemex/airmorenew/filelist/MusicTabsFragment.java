/*
 * Builds a screen with a two-tab music pager: a sliding tab strip above a swipeable view pager
 * whose adapter supplies an audio category page and a song collection page. The calls must come in
 * order. onViewInit caches the host activity, its display metrics and both views. setupPager then
 * attaches the adapter and styles the strip. refreshTabFragments and showTabGuide dereference the
 * adapter and the strip's tabs, so they belong after setupPager. refreshTabFragments resets the
 * editing state of whichever pages already exist, and showTabGuide overlays a one-off hint on the
 * second tab.
 */
package com.pelnemex.airmorenew.filelist;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.airmore.R;
import com.pelnemex.airmorenew.activity.BaseActivity;
import com.pelnemex.airmorenew.home.FragmentPagerAdapterBase;
import com.pelnemex.airmorenew.presenter.AudioPresenter;
import com.pelnemex.airmorenew.presenter.SongPresenter;
import com.pelnemex.airmorenew.ui.widget.GuideView;
import com.pelnemex.airmorenew.ui.widget.PagerSlidingTabStrip;
import com.pelnemex.airmorenew.ui.widget.ViewPagerPlus;
import app.util2.UnitFormat;

import lib.app.mvp.view.BaseView;

public class MusicTabsFragment<T> extends BaseActivity {

    /**
     * Used as the context for the adapter's titles, for inflating the guide layout and for
     * dp-to-pixel conversion.
     */
    private Activity activity;
    /**
     * Used by configureTabStrip to turn dip sizes into pixels.
     */
    private DisplayMetrics displayMetrics;

    public PagerSlidingTabStrip tabStrip;

    public ViewPagerPlus pager;
    /**
     * Null until setupPager runs, and refreshTabFragments reads it without a check.
     */
    public MusicTabsAdapter tabsAdapter;


    @Override
    public int getLayoutId() {
        // This layout must contain the psts_tabs and vpp_pager views that onViewInit looks up.
        return R.layout.fragment_photo_wrap;
    }


    @Override
    public void onViewInit() {
        super.onViewInit();

        // The activity and the metrics are cached here, before any dp conversion in
        // configureTabStrip needs them.
        activity = getHostActivity();
        displayMetrics = activity.getResources().getDisplayMetrics();

        tabStrip = (PagerSlidingTabStrip) findView(R.id.psts_tabs);

        pager = (ViewPagerPlus) findView(R.id.vpp_pager);

    }

    /**
     * Runs only from setupPager, after the strip is bound to the pager. applyDimension returns a
     * float that the cast truncates: at density 1.5, the 1 dip underline is 1.5 px and becomes 1
     * px, and the 3 dip indicator is 4.5 px and becomes 4 px.
     */
    private void configureTabStrip() {
        tabStrip.setShouldExpand(true);
        tabStrip.setDividerColor(Color.TRANSPARENT);

        // Set height
        tabStrip.setUnderlineHeight((int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP,
                1, displayMetrics));
        tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                3, displayMetrics));
        tabStrip.setIndicatorPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                15, displayMetrics));

        // Text properties
        tabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  15,
                displayMetrics));
        tabStrip.setAllCaps(false);

        // Text colors
        tabStrip.setIndicatorColorResource(R.color.text_dominantColor);
        tabStrip.setUnderlineColor(Color.parseColor("#c7c7c7"));
        tabStrip.setTextColorResource(R.color.top_tab_text_normal);
        tabStrip.setSelectedTextColorResource(R.color.text_dominantColor);

        // Background selector
        tabStrip.setTabBackground(R.drawable.tab_bg_selector);
    }

    public void refreshTabFragments() {
        // Position 0 holds the AudioPresenter page. The page is null if it was never created, and
        // then it is skipped. Its presenter delegate is treated as a MusicCategoryFragment so its
        // edit state can be refreshed.
        Fragment categorizedFragment = tabsAdapter.getCachedFragment(0);
        if (categorizedFragment != null) {
            BaseView categorizedDelegate = ((AudioPresenter) categorizedFragment).presenter;
            if (categorizedDelegate != null) {
                ((MusicCategoryFragment) categorizedDelegate).refreshEditState();
            }
        }

        // Position 1 holds the SongPresenter page, whose delegate is treated as a
        // MusicCollectFragment.
        Fragment songGroupFragment = tabsAdapter.getCachedFragment(1);
        if (songGroupFragment != null) {
            BaseView collectDelegate = ((SongPresenter) songGroupFragment).presenter;
            if (collectDelegate != null) {
                // Cancel editing
                ((MusicCollectFragment) collectDelegate).cancelEditing();
            }
        }

    }


    /**
     * Guide pointing at the second music tab
     */
    public void showTabGuide() {
        // Child 0 of the strip is the row of tab views, and child 1 of that row is the second tab.
        // If that tab does not exist, no guide is shown.
        LinearLayout tabContainer = (LinearLayout) tabStrip.getChildAt(0);
        final View tab = tabContainer.getChildAt(1);
        if (tab == null) {
            return;
        }

        final View guideView = View.inflate(activity, R.layout.guide_music_tab, null);

        // The negative offset lifts the guide 45 dp, converted to pixels for this activity.
        int marginTop = UnitFormat.dpToPx(activity, -45);
        int corner = UnitFormat.dpToPx(activity, 3);
        final GuideView guide = GuideView.GuideViewBuilder.newInstance(activity)
                .setTargetView(tab)
                .setCustomGuideView(guideView)
                .setDirection(GuideView.Direction.BOTTOM)
                .setShape(GuideView.MyShape.RECTANGULAR)
                .setRadius(corner)
                .setOffset(marginTop, 0)
                .setCenter(0, 0)
                .setBgColor(activity.getResources().getColor(R.color.black_transparent_85))
                .setOnGuideClickListener(new GuideView.OnGuideClickListener() {
                    @Override
                    public void onGuideClick() {
                    }
                }).build();
        // placed once the home pager has scrolled to this page and laid it out
        tab.post(new Runnable() {
            @Override
            public void run() {
                guide.prepare();
                guide.show();
            }
        });

        // tv_ok lives inside the custom guide layout and hides the overlay when tapped.
        TextView guideText = (TextView) guideView.findViewById(R.id.tv_ok);
        guideText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guide.hide();
            }
        });
    }



    public void setupPager(FragmentManager fm) {
        // The activity is passed so the adapter can load its tab titles from resources.
        tabsAdapter = new MusicTabsAdapter(activity, fm);
        pager.setCanScroll(true);
        pager.setAdapter(tabsAdapter);

        // With only two pages, a limit of 2 keeps both attached once created, so switching tabs
        // does not destroy either page.
        pager.setOffscreenPageLimit(2);

        // Setup tab strip
        tabStrip.setViewPager(pager);
        configureTabStrip();
    }



    public class MusicTabsAdapter extends FragmentPagerAdapterBase {
        /**
         * getPageTitle indexes this array at positions 0 and 1, so it needs at least two entries.
         */
        private String[] titles;

        public MusicTabsAdapter(Context context, FragmentManager fm) {
            super(fm);
            titles = context.getResources().getStringArray(R.array.music_sliding_tabs2);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            Fragment page = null;

            // An existing fragment stored by the base class for this position is reused, and a new
            // page is created only when none exists.
            Fragment fragment = getFragment(position);
            // getCount keeps positions to 0 and 1, the only cases that produce a page.
            switch (position) {
                case 0:
                    if (fragment == null) {
                        page = AudioPresenter.newInstance();
                    } else {
                        page = fragment;
                    }
                    break;

                case 1:
                    if (fragment == null) {
                        page = SongPresenter.newInstance();
                    } else {
                        page = fragment;
                    }
                    break;
            }
            return page;
        }

        /**
         * Exposes the base class lookup for refreshTabFragments, and it can return null for a page
         * not yet created.
         */
        public Fragment getCachedFragment(int position) {
            return getFragment(position);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
