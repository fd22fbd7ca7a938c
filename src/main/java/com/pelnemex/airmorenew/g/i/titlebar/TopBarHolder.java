/*
 * Drives the home title bar through a few fixed layouts: a tab bar, a selecting state and an
 * all-selected state. setTab picks the title and starting layout for each tab, and each show
 * method sets the visibility of every view it manages, so one state never leaks into the next.
 * Taps on select, cancel, select-all and cancel-all go to the single ViewCallback set by
 * setListener, so a screen must register itself to receive them. tab and selectedCount are plain
 * fields that screens read and write.
 */
package com.pelnemex.airmorenew.g.i.titlebar;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.airmore.R;
import com.pelnemex.airmorenew.listener.ViewCallback;

/**
 * 标题栏Holder
 */
public class TopBarHolder {
    private RelativeLayout titleBar;
    private RelativeLayout leftArea;
    private RelativeLayout rightArea;
    private TextView titleText;
    public ImageView menuIcon, backIcon;
    public TextView selectAllText, cancelAllText;
    public ImageView moreIcon, settingIcon;
    public TextView selectText, cancelText;
    /**
     * Current tab index as set by setTab; AlbumListFragment only reacts when it is 1.
     */
    private int tab = 0;
    /**
     * Changed only through setSelectedCount; AlbumListFragment uses a value of 1 as its condition
     * for taking over the bar.
     */
    private int selectedCount = 0;
    /**
     * Only one receiver at a time: each setListener replaces the previous one, and taps are
     * ignored while it is null.
     */
    private ViewCallback listener;

    /**
     * Starts in the reset layout with tab 0, which shows the app name as the title.
     */
    public TopBarHolder(View root) {
        root.getContext();
        bindViews(root);
        resetBar();
        setTab(0);
    }

    private void bindViews(View root) {
        titleBar = ButterKnife.findById(root, R.id.rl_title_bar);
        leftArea = ButterKnife.findById(titleBar, R.id.rl_left);
        rightArea = ButterKnife.findById(titleBar, R.id.rl_right);
        titleText = ButterKnife.findById(titleBar, R.id.tv_title);
        menuIcon = ButterKnife.findById(leftArea, R.id.iv_menu);
        backIcon = ButterKnife.findById(leftArea, R.id.iv_back);
        selectAllText = ButterKnife.findById(leftArea, R.id.tv_select_all);
        cancelAllText = ButterKnife.findById(leftArea, R.id.tv_cancel_all);
        moreIcon = ButterKnife.findById(rightArea, R.id.iv_more);
        settingIcon = ButterKnife.findById(rightArea, R.id.iv_setting);
        selectText = ButterKnife.findById(rightArea, R.id.tv_select);
        cancelText = ButterKnife.findById(rightArea, R.id.iv_cancel);

        // Select maps to onRefresh, cancel to onDismiss, select-all to onShow and cancel-all to
        // onHide.
        selectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });

        selectAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShow();
                }
            }
        });

        cancelAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHide();
                }
            }
        });
    }

    public int getTab() {
        return tab;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public void setSelectedCount(int count) {
        selectedCount = count;
    }

    public void setListener(ViewCallback listener) {
        this.listener = listener;
    }

    /**
     * Uses GONE, unlike the show methods, which use INVISIBLE, so the hidden button frees its
     * space until a later show call sets it again.
     */
    public void setSelectVisible(boolean visible) {
        selectText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows cancel-all only when every item is selected and there is at least one item: 3 of 3
     * gives the all-selected state, while 2 of 3 or 0 of 0 gives the selecting state.
     */
    public void updateSelectState(int selectedCount, int maxCount) {
        if (maxCount > 0 && selectedCount == maxCount) {
            showAllSelected();
        } else {
            showSelecting();
        }
    }

    public void setTitleRes(int id) {
        titleText.setText(id);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * Tabs 1 through 4 call showTabBar with refresh off, so the select button starts hidden until
     * a screen shows it. Any unknown value clears the title and leaves the views as they were.
     */
    public void setTab(int tab) {
        this.tab = tab;
        // tab indices: 0 home, 1 photo, 2 music, 3 video, 4 file server
        switch (tab) {
            case 0:
                setTitleRes(R.string.app_name);
                resetBar();
                break;
            case 1:
                setTitleRes(R.string.home_tab_photo);
                showTabBar(true, false);
                break;
            case 2:
                setTitleRes(R.string.home_tab_music);
                showTabBar(true, false);
                break;
            case 3:
                setTitleRes(R.string.home_tab_video);
                showTabBar(true, false);
                break;
            case 4:
                setTitleRes(R.string.home_tab_server);
                showTabBar(false, false);
                break;
            default:
                setTitle("");
                break;
        }
    }

    /**
     * Select mode while not everything is selected: select-all on the left, cancel on the right,
     * all else hidden.
     */
    public void showSelecting() {
        leftArea.setVisibility(View.VISIBLE);
        rightArea.setVisibility(View.VISIBLE);
        menuIcon.setVisibility(View.INVISIBLE);
        backIcon.setVisibility(View.INVISIBLE);
        selectAllText.setVisibility(View.VISIBLE);
        cancelAllText.setVisibility(View.INVISIBLE);
        moreIcon.setVisibility(View.INVISIBLE);
        settingIcon.setVisibility(View.INVISIBLE);
        selectText.setVisibility(View.INVISIBLE);
        cancelText.setVisibility(View.VISIBLE);
    }

    /**
     * Same as showSelecting, except the left side shows cancel-all instead of select-all.
     */
    public void showAllSelected() {
        leftArea.setVisibility(View.VISIBLE);
        rightArea.setVisibility(View.VISIBLE);
        menuIcon.setVisibility(View.INVISIBLE);
        backIcon.setVisibility(View.INVISIBLE);
        selectAllText.setVisibility(View.INVISIBLE);
        cancelAllText.setVisibility(View.VISIBLE);
        moreIcon.setVisibility(View.INVISIBLE);
        settingIcon.setVisibility(View.INVISIBLE);
        selectText.setVisibility(View.INVISIBLE);
        cancelText.setVisibility(View.VISIBLE);
    }

    /**
     * refreshEnabled decides whether the select button shows; every other view inside the two
     * areas is hidden.
     */
    public void showTabBar(boolean selectEnabled, boolean refreshEnabled) {
        leftArea.setVisibility(View.VISIBLE);
        rightArea.setVisibility(View.VISIBLE);
        menuIcon.setVisibility(View.INVISIBLE);
        backIcon.setVisibility(View.INVISIBLE);
        selectAllText.setVisibility(View.INVISIBLE);
        cancelAllText.setVisibility(View.INVISIBLE);
        moreIcon.setVisibility(View.INVISIBLE);
        settingIcon.setVisibility(View.INVISIBLE);
        selectText.setVisibility(refreshEnabled ? View.VISIBLE : View.INVISIBLE);
        cancelText.setVisibility(View.INVISIBLE);
    }

    /**
     * Tab bar with the select button visible, used when leaving select mode.
     */
    public void showTabWithSelect() {
        showTabBar(true, true);
    }

    /**
     * Hides every button and icon but keeps both areas visible.
     */
    public void resetBar() {
        leftArea.setVisibility(View.VISIBLE);
        rightArea.setVisibility(View.VISIBLE);
        menuIcon.setVisibility(View.INVISIBLE);
        backIcon.setVisibility(View.INVISIBLE);
        selectAllText.setVisibility(View.INVISIBLE);
        cancelAllText.setVisibility(View.INVISIBLE);
        moreIcon.setVisibility(View.INVISIBLE);
        settingIcon.setVisibility(View.INVISIBLE);
        selectText.setVisibility(View.INVISIBLE);
        cancelText.setVisibility(View.INVISIBLE);
    }
}
