/*
 * Reports whether the device looks rooted by checking five system directories for an su binary,
 * then two root-manager APKs under /system/app. The first answer is cached in a static field for
 * the life of the process.
 */
package app.util;

import java.io.File;

public class RootChecker {

    /**
     * -1 means not yet checked, 1 means rooted and 0 means not rooted.
     */
    private static int cachedResult = -1;

    public static boolean isRooted() {
        if (cachedResult == 1) return true;
        if (cachedResult == 0) return false;
        try {
            String[] suPaths = {
                "/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"
            };
            for (String path : suPaths) {
                if (new File(path + "su").exists()) {
                    cachedResult = 1;
                    return true;
                }
            }
            String[] rootApps = {"Superuser", "Kinguser"};
            for (String app : rootApps) {
                if (new File("/system/app/" + app + ".apk").exists()) {
                    cachedResult = 1;
                    return true;
                }
            }
        } catch (Exception e) {
        }
        // Reached when no file is found or a check throws, and both cases cache "not rooted".
        cachedResult = 0;
        return false;
    }
}
