/*
 * Callbacks for player transport events: play, pause, stop, next and previous.
 */
package com.pelnemex.airmorenew.listener;

public interface PlayerCallback {
    void onPlay();
    void onPause();
    void onStop();
    void onNext();
    void onPrevious();
}
