/*
 * Callbacks for a view being shown, hidden, refreshed or dismissed.
 */
package com.pelnemex.airmorenew.listener;

public interface ViewCallback {
    void onShow();

    void onHide();

    void onRefresh();

    void onDismiss();
}
