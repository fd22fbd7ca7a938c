/*
 * Reads and writes the channel string under one key in a private preferences file. getChannel
 * returns null until setChannel has stored a value.
 */
package app.channel2;

import android.content.Context;

/**
 * Remembers the distribution channel the app was first installed from.
 */
public class ChannelStore {

    private static final String PREFS_NAME = "channel_info";
    private static final String KEY_CHANNEL = "channel";

    public static String getChannel(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_CHANNEL, null);
    }

    public static void setChannel(Context context, String channel) {
        // apply saves in the background, so the call returns before the write reaches disk.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_CHANNEL, channel).apply();
    }
}
