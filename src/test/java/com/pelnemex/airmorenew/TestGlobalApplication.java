package com.pelnemex.airmorenew;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Robolectric creates this in place of the manifest's GlobalApplication (its Test- prefix asks for that), so that
 * the phone's external storage is mounted, with room on it, before the application starts, as on a device.
 */
public class TestGlobalApplication extends GlobalApplication {

    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        super.onCreate();
    }
}
