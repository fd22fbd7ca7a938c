/*
 * Sets up the full-screen gallery view: init reads which screen opened it, looks up the title bar,
 * count label, ViewPager and bottom areas, and chooses which bottom controls show. It then makes
 * the status and navigation bars translucent, sizes the status spacer to the status bar and lifts
 * the bottom bar above a navigation bar when one exists. hideSystemBars and showSystemBars switch
 * the system bars for immersive viewing, while the layout keeps extending behind them.
 */
package com.pelnemex.airmorenew.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airmore.R;
import com.pelnemex.airmorenew.g.i.titlebar.BottomActionBar;
import androidx.viewpager.widget.ViewPager;
import com.pelnemex.airmorenew.util.DensityUtil;

import app.core.transfer.ui.file.bar.BackBarHost;
import lib.app.mvp.view.BaseView;

public class GalleryActivity extends BaseView {

    private Activity activity;
    /**
     * Read from the "from_where" intent extra; it is 0 when the extra is absent.
     */
    public int fromWhere;

    public View statusBarView;
    public RelativeLayout titleBar;
    public TextView backText;
    public TextView tvCount;
    public ViewPager viewPager;
    public FrameLayout bottomBar;
    public FrameLayout topRightLayout;
    public ImageView radioIcon;
    public ImageView menuIcon;

    public BottomActionBar bottomBarController;
    public BackBarHost bottomMenuController;

    @Override
    public int getLayoutId() {
        return R.layout.activity_gallery;
    }

    @Override
    public void init() {
        super.init();

        activity = getActivity();
        Intent intent = activity.getIntent();
        fromWhere = intent.getIntExtra("from_where", 0);
        // fromWhere is read first because findViews branches on it. findViews then runs before
        // setupWindowFlags, which uses statusBarView and bottomBar.
        findViews();

        setupWindowFlags();

    }

    private void findViews() {
        FrameLayout rootLayout = (FrameLayout) findView(R.id.fl_root);
        statusBarView = findView(R.id.statusBar);
        titleBar = (RelativeLayout) findView(R.id.rl_title_bar);
        backText = (TextView) findView(R.id.tv_back);
        tvCount = (TextView) findView(R.id.tv_count);

        viewPager = (ViewPager) findView(R.id.viewPager);

        bottomBar = (FrameLayout) findView(R.id.fl_bottom_bar);
        topRightLayout = (FrameLayout) findView(R.id.fl_top_right);
        radioIcon = (ImageView) findView(R.id.iv_radio);
        menuIcon = (ImageView) findView(R.id.iv_menu);

        // Both controllers wrap the same fl_bottom_bar frame.
        bottomBarController = new BottomActionBar(bottomBar);
        bottomMenuController = new BackBarHost(bottomBar);

        // A value of 0 shows the action bar and the back control. A value of 2 hides the action
        // bar but keeps back. Any other value hides both and binds the menu instead.
        if (fromWhere == 0) {
            bottomBarController.root.setVisibility(View.VISIBLE);
            bottomMenuController.showBack();
        } else if (fromWhere == 2) {
            bottomBarController.root.setVisibility(View.GONE);
            bottomMenuController.showBack();
        } else {
            bottomBarController.root.setVisibility(View.GONE);
            bottomMenuController.hideBack();
            bottomMenuController.bindMenu();
        }
    }

    private void setupWindowFlags() {
        // All of these window changes apply only on API 19 (KitKat) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getActivity().getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            //导航栏透明 transparent navigation bar
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            WindowManager.LayoutParams params = window.getAttributes();

            params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            int statusHeight = DensityUtil.getStatusBarHeight(activity);

            // The layout must contain a statusBar view, or this line throws NullPointerException.
            statusBarView.getLayoutParams().height = statusHeight;

            statusBarView.setBackgroundResource(R.color.dominantColor_80);

            // bottomBar's parent must be a RelativeLayout for the cast below to succeed. For
            // example, with a 48 px navigation bar the bottom bar sits 48 px above the screen
            // bottom instead of under the translucent bar.
            if (DensityUtil.hasNavigationBar(activity)) {
                //有导航栏时，底部栏上移导航栏的高度
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
                layoutParams.bottomMargin = DensityUtil.getNavigationBarHeight(activity);
                bottomBar.setLayoutParams(layoutParams);
            }
        }
    }

    public void hideSystemBars() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // The LAYOUT_ flags keep content laid out behind the bars, so hiding them does not
            // resize it. IMMERSIVE keeps the bars hidden until the user swipes from an edge.
            getRootView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
            );

        } else {
            getRootView().setSystemUiVisibility(View.INVISIBLE);
        }
    }

    public void showSystemBars() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // Drops FULLSCREEN, HIDE_NAVIGATION and IMMERSIVE so the bars return, but keeps the
            // same LAYOUT_ flags so the content does not shift.
            getRootView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            getRootView().setSystemUiVisibility(View.VISIBLE);
        }
    }
}
