/*
 * Binds the music page's tab bar views and keeps the selected tab and the chosen sort type. Clicks
 * on sort and search are forwarded to the DownloadCallback set with setListener. The sort click
 * also passes the current sort type and a callback whose only effect is to store the newly picked
 * type. A click before any listener is set does nothing.
 */
package com.pelnemex.airmorenew.view.page.holder;

import android.view.View;

import butterknife.ButterKnife;

import com.airmore.R;
import com.pelnemex.airmorenew.listener.DownloadCallback;
import com.pelnemex.airmorenew.listener.SortCallback;

/**
 * 音乐页的分类条：歌曲(1)、歌手(2)、专辑(3) 三个标签，以及搜索和排序按钮（排序只对歌曲列表）
 */
public class TabBarHolder {
    public View audioTab;
    public View artistTab;
    public View albumTab;
    public View sortView;
    public View searchView;

    private DownloadCallback listener;
    private int currentTab = 1;
    private int sortType = 0;

    public TabBarHolder(View root) {
        audioTab = ButterKnife.findById(root, R.id.tv_tab_song);
        artistTab = ButterKnife.findById(root, R.id.tv_tab_artist);
        albumTab = ButterKnife.findById(root, R.id.tv_tab_album);
        sortView = ButterKnife.findById(root, R.id.iv_sort);
        searchView = ButterKnife.findById(root, R.id.rl_search_box);
        sortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDownloadItem(sortType, sortChangeCallback);
                }
            }
        });
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDownloadStart();
                }
            }
        });
    }

    public void setListener(DownloadCallback listener) {
        this.listener = listener;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * Any value outside 1–3 leaves all three tabs unselected.
     */
    public void setCurrentTab(int tab) {
        currentTab = tab;
        audioTab.setSelected(tab == 1);
        artistTab.setSelected(tab == 2);
        albumTab.setSelected(tab == 3);
    }

    public boolean isAudioTab() {
        return currentTab == 1;
    }

    public boolean isArtistTab() {
        return currentTab == 2;
    }

    public boolean isAlbumTab() {
        return currentTab == 3;
    }

    public int getSortType() {
        return sortType;
    }

    // 歌曲列表：可以排序
    public void refreshTabs() {
        sortView.setVisibility(View.VISIBLE);
    }

    // 歌手、专辑列表：分类条上不显示排序按钮
    public void showSortBar() {
        sortView.setVisibility(View.GONE);
    }

    /**
     * Field initializers run before the constructor body, so this callback already exists when the
     * sort click listener reads it.
     */
    private SortCallback sortChangeCallback = new SortCallback() {
        @Override
        public void onSortSelected(int type) {
            sortType = type;
        }
    };
}
