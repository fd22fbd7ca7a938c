/*
 * Callbacks for a download's start and each item, with a sort callback.
 */
package com.pelnemex.airmorenew.listener;

public interface DownloadCallback {
    void onDownloadStart();

    void onDownloadItem(int size, SortCallback mCurrentSortCallback);
}
