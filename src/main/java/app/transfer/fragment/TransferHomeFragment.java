/*
 * Hosts the phone-transfer screen: a title bar, two back-bar helpers, and a four-tab pager of
 * album, music, video and file presenters under a sliding tab strip. initViews binds the views,
 * keeps the activity and its display metrics, and configures and starts the share bar. setupPager
 * must run after initViews, because it uses the activity, pager and strip set there and styles the
 * tabs with those metrics. currentFragment reads the pager's current position, so it needs
 * setupPager to have created pagerAdapter first.
 */
package app.transfer.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.ui.media.presenter.AlbumPresenter;
import app.ui.media.presenter.FilePresenter;
import app.ui.media.presenter.MusicPresenter;
import app.ui.media.presenter.VideoPresenter;
import app.transfer.fragment.toolbar.BackBarController;
import app.core.transfer.ui.file.bar.BackBarHost;
import com.airmore.R;
import com.pelnemex.airmorenew.activity.BaseActivity;
import com.pelnemex.airmorenew.g.i.titlebar.ToolbarHolder;
import com.pelnemex.airmorenew.home.FragmentPagerAdapterBase;
import com.pelnemex.airmorenew.ui.widget.PagerSlidingTabStrip;
import com.pelnemex.airmorenew.ui.widget.ViewPagerPlus;
import com.pelnemex.mvpframe.presenter.PresenterFragment;

public class TransferHomeFragment<T> extends BaseActivity {

    public PagerSlidingTabStrip tabStrip;
    public TransferPagerAdapter pagerAdapter;
    public ViewPagerPlus pager;
    public BackBarController scanHelper;
    public BackBarHost shareHelper;
    private DisplayMetrics displayMetrics;
    private Activity activity;
    public ToolbarHolder titleBar;

    /**
     * Gives each tab its title from the sliding_tabs string array and its page from the presenter
     * matching that index.
     */
    public class TransferPagerAdapter extends FragmentPagerAdapterBase {
        private String[] tabTitles;
        /**
         * The tab count is fixed at four, so the sliding_tabs array needs at least four entries or
         * getTabTitle throws ArrayIndexOutOfBoundsException.
         */
        private int pageCount = 4;


        public TransferPagerAdapter(Context context, FragmentManager adapterManager) {
            super(adapterManager);
            this.tabTitles = context.getResources().getStringArray(R.array.sliding_tabs);
        }

        @Override
        public int getTabCount() {
            return this.pageCount;
        }

        @Override
        public CharSequence getTabTitle(int position) {
            return this.tabTitles[position];
        }

        @Override
        public Fragment getFragment(int index) {
            // A fragment cached for the index is returned as is; otherwise a new presenter is
            // created. For example, a cache miss at index 1 yields MusicPresenter.newInstance().
            // Any index outside 0 to 3 returns null.
            Fragment theFragment = getCachedFragment(index);
            switch (index) {
                case 0:
                    return null == theFragment ? AlbumPresenter.newInstance() : theFragment;
                case 1:
                    return null == theFragment ? MusicPresenter.newInstance() : theFragment;
                case 2:
                    return null == theFragment ? VideoPresenter.newInstance() : theFragment;
                case 3:
                    return null == theFragment ? FilePresenter.newInstance() : theFragment;
                default:
                    return null;
            }
        }

    }


    @Override
    public void initViews() {
        super.initViews();
        this.activity = getActivity();
        // The metrics are kept for styleTabs, which converts its dp sizes to pixels with them.
        this.displayMetrics = activity.getResources().getDisplayMetrics();
        tabStrip = findView(R.id.psts_tabs);
        pager = findView(R.id.vpp_pager);
        titleBar = new ToolbarHolder(getContentView());
        shareHelper = new BackBarHost(getContext());
        scanHelper = new BackBarController(getContext());
        titleBar.setTitleRes(R.string.phone_transfer);
        // Only the share bar is configured and started here; the scan bar is created but not set
        // up.
        shareHelper.setup();
        shareHelper.start();
        titleBar.redText.setVisibility(View.GONE);
        titleBar.redPointText.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_transfer_home;
    }

    public PresenterFragment currentFragment(){
        int index = pager.getCurrentItem();
        // The cast requires every page the adapter returns to be a PresenterFragment.
        return (PresenterFragment) pagerAdapter.getFragment(index);
    }


    private void styleTabs() {
        tabStrip.setShouldExpand(true);
        tabStrip.setDividerColor(Color.TRANSPARENT);
        // applyDimension multiplies dp by screen density and the int cast truncates the result. At
        // density 3.0, the 1dp underline becomes 3px, the 3dp indicator 9px, and both 15dp values
        // 45px.
        tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, this.displayMetrics));
        tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 3, this.displayMetrics));
        tabStrip.setIndicatorPadding((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 15, this.displayMetrics));
        tabStrip.setTextSize((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 15, this.displayMetrics));
        tabStrip.setAllCaps(false);
        tabStrip.setIndicatorColorResource(R.color.text_dominantColor);
        tabStrip.setUnderlineColor(Color.parseColor("#c7c7c7"));
        tabStrip.setTextColorResource(R.color.top_tab_text_normal);
        tabStrip.setSelectedTextColorResource(R.color.text_dominantColor);
        tabStrip.setTabBackground(R.drawable.tab_bg_selector);
    }

    public void setupPager(FragmentManager fragmentManager) {
        pagerAdapter = new TransferPagerAdapter(activity, fragmentManager);
        pager.setCanScroll(true);
        pager.setAdapter(pagerAdapter);
        // With four pages, a limit of 3 keeps all of them alive once created, so switching tabs
        // does not rebuild any page.
        pager.setOffscreenPageLimit(3);
        // The strip is bound only after the pager has its adapter, because the strip reads its
        // tabs from that adapter and refuses a pager without one.
        tabStrip.setViewPager(pager);
        styleTabs();
    }

}
