package com.pelnemex.airmorenew.util;

import com.pelnemex.common.storage.PreferenceStore;

/**
 * Flags for things done only once (e.g. the first permission request), kept in the preferences.
 */
public class OneTimeFlags {

    private static final String PREFS_NAME = "one_time_flags";

    public static boolean isFirstTime(String key) {
        return PreferenceStore.getInstance().getBoolean2(PREFS_NAME, key, true);
    }

    public static void markDone(String key) {
        PreferenceStore.getInstance().putBoolean(PREFS_NAME, key, false);
    }
}
