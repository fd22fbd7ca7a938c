/*
 * Callbacks fired when the playlist changes or is cleared, taking no arguments.
 */
package com.pelnemex.airmorenew.listener;

public interface PlaylistCallback {
    void onPlaylistChanged();

    void onPlaylistCleared();
}
