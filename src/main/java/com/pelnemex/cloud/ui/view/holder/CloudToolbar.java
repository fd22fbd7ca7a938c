/*
 * Holds a cloud list's selection bar and its four action buttons. The caller stores counts with
 * setCounts and then calls refresh, which shows or hides the bar and enables or disables all four
 * buttons together. reset zeroes both counts and refreshes, which hides the bar.
 */
package com.pelnemex.cloud.ui.view.holder;

import android.view.View;

import com.airmore.R;

/**
 * The bar of a cloud list for its selected items (download, delete, copy, move); shown while items are selected.
 */
public class CloudToolbar {
    public View downloadButton;
    public View deleteButton;
    public View copyButton;
    public View moveButton;

    private final View barView;
    private int selectedCount;
    private int totalCount;

    public CloudToolbar(View barView) {
        this.barView = barView;
        downloadButton = barView.findViewById(R.id.tv_cloud_download);
        deleteButton = barView.findViewById(R.id.tv_cloud_delete);
        copyButton = barView.findViewById(R.id.tv_cloud_copy);
        moveButton = barView.findViewById(R.id.tv_cloud_move);
    }

    /**
     * This only stores the counts; nothing changes on screen until refresh() is called.
     */
    public void setCounts(int selected, int total) {
        selectedCount = selected;
        totalCount = total;
    }

    public void refresh() {
        // Both counts must be above zero; for example, 3 selected out of 0 total still hides the
        // bar.
        boolean hasSelection = selectedCount > 0 && totalCount > 0;
        barView.setVisibility(hasSelection ? View.VISIBLE : View.GONE);
        downloadButton.setEnabled(hasSelection);
        deleteButton.setEnabled(hasSelection);
        copyButton.setEnabled(hasSelection);
        moveButton.setEnabled(hasSelection);
    }

    public void reset() {
        setCounts(0, 0);
        refresh();
    }
}
