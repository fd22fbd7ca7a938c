package com.pelnemex.airmorenew.ui.callback;

/**
 * A screen whose content a presenter hides while it works and shows again, with progress in between.
 */
public interface ContentStateCallback {
    void hideContent();

    void showContent();

    void updateProgress(int progress, int total);
}
