/*
 * Records or clears the address of the last remote client, keeping the base_info preferences, the
 * static fields on WebService and the registry's connected flag in step. Preferences are committed
 * first, and then the in-memory copies are updated.
 */
package app.prefs;

import android.content.SharedPreferences;

import app.cache.ListenerRegistry;

import com.pelnemex.airmore.iJetty.server.WebService;
import com.pelnemex.common.storage.PreferenceStore;

public class RemoteAddressStore {
    public static void clearRemoteAddress() {
        SharedPreferences.Editor editor = PreferenceStore.getInstance().getEditor("base_info");
        editor.putString("Last_RemoteAddress", "");
        editor.putLong("Last_RequestTime", 0L);
        PreferenceStore.getInstance().commitEditor(editor);
        WebService.remoteAddress = "";
        WebService.lastRequestTime = 0L;
        ListenerRegistry.getInstance().setConnected(false);
    }

    public static void saveRemoteAddress(String remoteAddress) {
        SharedPreferences.Editor editor = PreferenceStore.getInstance().getEditor("base_info");
        editor.putString("Last_RemoteAddress", remoteAddress);
        editor.putLong("Last_RequestTime", System.currentTimeMillis());
        PreferenceStore.getInstance().commitEditor(editor);
        WebService.remoteAddress = remoteAddress;
        // The time is read again here, so the stored and in-memory times can differ by a few
        // milliseconds.
        WebService.lastRequestTime = System.currentTimeMillis();
        ListenerRegistry.getInstance().setConnected(true);
    }
}
