/*
 * Receives the chosen sort code; SortListPop sends 1 name, 2 size, 0 time.
 */
package com.pelnemex.airmorenew.listener;

public interface SortCallback {
    void onSortSelected(int sortType);
}
