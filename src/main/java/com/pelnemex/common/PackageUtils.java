/*
 * Helpers that check whether a package is installed and open a local file, including an APK to
 * install, in whichever app handles its MIME type.
 */
package com.pelnemex.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public class PackageUtils {

    // Authority of the app's FileProvider (declared in the manifest).
    public static String getFileProviderAuthority(Context context) {
        // This must match the authority that the manifest's FileProvider declares, or
        // getUriForFile throws IllegalArgumentException.
        return context.getPackageName() + ".fileprovider";
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package it cannot find, which is
            // the false case; flags 0 asks for no extra details.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void installApk(Context context, String path) {
        openFile(context, new File(path), "application/vnd.android.package-archive");
    }

    // Opens the file with the app the system picks for its MIME type.
    public static void openFile(Context context, File file, String mimeType) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, getFileProviderAuthority(context), file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        // NEW_TASK lets a context that is not an activity start the activity, and the read grant
        // lets the receiving app open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
