/*
 * Wraps ContextCompat permission checks. A permission counts as denied unless the check returns
 * PERMISSION_GRANTED, even on versions older than runtime permissions.
 */
package com.pelnemex.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class PermissionChecker {

    // Runtime permissions exist from Android 6.0 (API 23) on.
    public static boolean isRuntimeSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isPermissionDenied(Context context, String permission) {
        return !checkPermission(context, permission);
    }

    /**
     * Returns true at the first permission that is not granted. An empty array returns false.
     */
    public static boolean lacksPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (isPermissionDenied(context, permission)) {
                return true;
            }
        }
        return false;
    }
}
