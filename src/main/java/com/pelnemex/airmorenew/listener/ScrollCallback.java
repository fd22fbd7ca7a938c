/*
 * Callback contract for scroll start, scroll end, and selected-versus-total count updates.
 */
package com.pelnemex.airmorenew.listener;

public interface ScrollCallback {
    void onScrollStart();

    void onScrollEnd();

    void onScrollTo(int selectedCount, int totalCount);
}
