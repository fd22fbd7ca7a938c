/*
 * Turns installed packages into AppInfo records through the PackageManager. getInstalledApps lists
 * every package that has application info. getAppInfo looks up a single package and returns null
 * when it is not installed. toAppInfo turns the flags into the location and type codes that
 * AppInfo documents.
 */
package app.packages;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 扫描手机上已安装的应用
 */
public class PackageScanner {
    private final PackageManager pm;

    public PackageScanner(Context context) {
        pm = context.getPackageManager();
    }

    public List<AppInfo> getInstalledApps() {
        List<AppInfo> list = new ArrayList<>();
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            AppInfo app = toAppInfo(info);
            if (app != null) list.add(app);
        }
        return list;
    }

    public AppInfo getAppInfo(String packageName) {
        try {
            return toAppInfo(pm.getPackageInfo(packageName, 0));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private AppInfo toAppInfo(PackageInfo info) {
        ApplicationInfo appInfo = info.applicationInfo;
        if (appInfo == null) return null;
        AppInfo app = new AppInfo();
        app.packageName = info.packageName;
        app.label = appInfo.loadLabel(pm).toString();
        app.versionName = info.versionName;
        app.versionCode = info.versionCode;
        app.appPath = appInfo.sourceDir;
        // FLAG_EXTERNAL_STORAGE set gives 2 (SD card); otherwise the value is 1 (phone memory).
        app.appLocation = (appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0 ? 2 : 1;
        // The size is read from the apk file; File.length() returns 0 if that file is missing or
        // cannot be read.
        app.apkSize = app.appPath == null ? 0 : new File(app.appPath).length();
        // The system flag gives 1; every other package gets 2.
        app.appType = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ? 1 : 2;
        app.lastModified = info.lastUpdateTime;
        return app;
    }
}
