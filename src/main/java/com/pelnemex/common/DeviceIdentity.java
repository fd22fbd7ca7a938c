/*
 * Reads the ANDROID_ID string from Settings.Secure through the context's content resolver, with no
 * caching.
 */
package com.pelnemex.common;

import android.content.Context;
import android.provider.Settings;

public class DeviceIdentity {

    // The device's own id (Settings.Secure.ANDROID_ID).
    public static String getDeviceSN(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
