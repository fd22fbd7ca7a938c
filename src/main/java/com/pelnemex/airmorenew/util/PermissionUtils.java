package com.pelnemex.airmorenew.util;

import android.Manifest;

/**
 * Build metadata read from the manifest, and the permission groups the app asks for.
 */
public class PermissionUtils {

    public static String buildDate;
    public static String category;
    public static boolean debugSwitch;

    public static class PermissionGroups {

        // asked for at the first start
        public static final String[] REQUIRED = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
        };

        // everything the browser and the phone transfer use
        public static final String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_SMS,
                Manifest.permission.SEND_SMS,
                Manifest.permission.READ_CALL_LOG,
                Manifest.permission.CALL_PHONE
        };
    }
}
