/*
 * Binds the five tab views found under a root layout to one click listener and marks one tab as
 * selected. A click only reports its tab index, with null data, to the listener; the highlight
 * moves only through setCurrentTab, so a listener that wants the highlight to follow the click
 * must call it.
 */
package com.pelnemex.airmorenew.g.i.titlebar;

import android.view.View;

import com.airmore.R;

/**
 * The tab bar of the home screen's five pages (connect, photos, music, videos, tools).
 */
public class HomeLeftPanel {

    public interface OnTabClickListener {
        void onTabClick(int index, Object data);
    }

    private static final int[] TAB_IDS = new int[]{
            R.id.tv_tab_connect, R.id.tv_tab_photo, R.id.tv_tab_music, R.id.tv_tab_video, R.id.tv_tab_tools
    };

    private final View[] tabs = new View[TAB_IDS.length];
    private int currentTab = 0;
    private OnTabClickListener listener;

    /**
     * Every id in TAB_IDS must exist under root, or setOnClickListener throws on the null view.
     */
    public HomeLeftPanel(View root) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            final int index = i;
            tabs[i] = root.findViewById(TAB_IDS[i]);
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTabClick(index, null);
                    }
                }
            });
        }
        setCurrentTab(0);
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * An index outside 0..4, such as 7, is still stored but leaves no tab selected.
     */
    public void setCurrentTab(int index) {
        currentTab = index;
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
        }
    }
}
