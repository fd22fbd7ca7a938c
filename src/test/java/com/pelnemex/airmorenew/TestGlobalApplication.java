package com.pelnemex.airmorenew;

import android.os.Environment;

import java.io.File;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Robolectric creates this in place of the manifest's GlobalApplication (its Test- prefix asks for that), so that
 * the phone's external storage is mounted, and both storages have room on them, before the application starts, as on
 * a device.
 */
public class TestGlobalApplication extends GlobalApplication {

    @Override
    public void onCreate() {
        // Mounting comes before super.onCreate because the application reads storage as it starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (File storage : new File[]{Environment.getDataDirectory(), Environment.getExternalStorageDirectory()}) {
            // 1,048,576 blocks per storage, half of them free and available.
            ShadowStatFs.registerStats(storage, 1 << 20, 1 << 19, 1 << 19);
        }
        super.onCreate();
    }
}
