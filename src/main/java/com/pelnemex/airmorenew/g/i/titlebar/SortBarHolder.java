/*
 * Search-and-sort bar that forwards search box and sort icon taps to a DownloadCallback. The sort
 * tap also hands over a callback, so the chosen order comes back through updateSortIcon. sortType
 * holds the current order, 0 to 2, and each order has its own icon.
 */
package com.pelnemex.airmorenew.g.i.titlebar;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.airmore.R;
import com.pelnemex.airmorenew.listener.DownloadCallback;
import com.pelnemex.airmorenew.listener.SortCallback;

public class SortBarHolder {

    public RelativeLayout searchBar;
    public RelativeLayout searchBox;
    public ImageView sortIcon;

    private DownloadCallback sortListener;
    private int sortType = 0;

    public SortBarHolder(View root) {
        this(root, 0);
    }

    /**
     * The range check guards only the early assignment; updateSortIcon then stores currentSortType
     * as given, and values outside 0-2 leave the icon at its layout default. initViews must run
     * first because updateSortIcon needs sortIcon.
     */
    public SortBarHolder(View root, int currentSortType) {
        if (currentSortType >= 0 && currentSortType <= 2) {
            sortType = currentSortType;
        }
        initViews(root);
        updateSortIcon(currentSortType);
    }

    public void initViews(View root) {
        searchBar = (RelativeLayout) ButterKnife.findById(root, R.id.rl_all_search);
        searchBox = (RelativeLayout) ButterKnife.findById(searchBar, R.id.rl_search_box);
        sortIcon = (ImageView) ButterKnife.findById(searchBar, R.id.iv_sort);

        searchBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("TTTEST", "rlSearch");
                if (sortListener != null) {
                    sortListener.onDownloadStart();
                }
            }
        });

        sortIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("TTTEST", "ivSort sortType:" + sortType);
                if (sortListener != null) {
                    // Passes the current type and sortChangeCallback; when the listener reports a
                    // choice through it, the icon and the stored type update.
                    sortListener.onDownloadItem(sortType, sortChangeCallback);
                }
            }
        });
    }

    public int getSortType() {
        return sortType;
    }

    /**
     * Hides only the sort icon; the search box stays usable.
     */
    public void hide() {
        sortIcon.setVisibility(View.GONE);
    }

    public void setSortListener(DownloadCallback listener) {
        sortListener = listener;
    }

    public void updateSortIcon(int sortType) {
        this.sortType = sortType;
        switch (sortType) {
            case 0:
                sortIcon.setImageResource(R.mipmap.asc_sort_date_dark);
                break;
            case 1:
                sortIcon.setImageResource(R.mipmap.asc_sort_name_dark);
                break;
            case 2:
                sortIcon.setImageResource(R.mipmap.asc_sort_size_dark);
                break;
        }
    }

    private SortCallback sortChangeCallback = new SortCallback() {
        public void onSortSelected(int sortType) {
            updateSortIcon(sortType);
        }
    };
}
