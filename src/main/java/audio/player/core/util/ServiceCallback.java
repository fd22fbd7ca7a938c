/*
 * Receives the music service interface once a connection is made.
 */
package audio.player.core.util;

import audio.player.core.aidl.IMusicService;

public interface ServiceCallback {
    void onConnected(IMusicService service);
}
