/*
 * Application entry point that runs once per process start and wires up shared services before any
 * activity appears. onCreate stores the application context in a static field first, so getContext
 * works for every later step. It then prepares the app directories and attaches a per-launch log
 * file to the logger before the first Logger.info call. It records manifest metadata and the real
 * screen size in static fields, starts the service and crash helpers, and hands one microSD
 * listener to both the storage monitor and the file explorer.
 */
package com.pelnemex.airmore;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.pelnemex.airmore.helper.CommandSender;
import com.pelnemex.airmore.manager.ServiceManager;
import com.pelnemex.airmore.util.AppDirs;
import com.pelnemex.airmore.util.BuildInfo;
import com.pelnemex.airmore.ui.activity.MicrosdHostActivity;
import com.pelnemex.airmore.ui.broadcast.WifiDirectBroadcastReceiver;
import com.pelnemex.common.logger.FileAppender;
import com.pelnemex.common.logger.Logger;
import com.pelnemex.common.storage.SdCardMonitor;
import com.pelnemex.common.storage.SdCardUtils;
import com.pelnemex.common.time.TimeFormatter;
import com.pelnemex.crash.CrashReporter;
import com.melvovan.fileexplorer.FileExplorer;

import java.io.File;
import java.io.IOException;

public class GlobalApplication extends Application {

    private static Context appContext;
    private static GlobalApplication instance;
    private CrashReporter crashReporter;

    public static int screenWidth;
    public static int screenHeight;
    
    /**
     * One listener object is given to two sources in onCreate, so a storage change reported by
     * either leads to the same MicrosdHostActivity calls.
     */
    private SdCardMonitor.Listener microSdListener = new SdCardMonitor.Listener() {

		@Override
		public boolean isMounted() {
			return MicrosdHostActivity.hasAccess();
		}

		@Override
		public void onChanged() {
			MicrosdHostActivity.start();
		}
	};

    public static Context getContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();
        instance = this;

        // The manager is kept because its monitor receives the microSD listener further down.
        AppManager appManager = AppManager.getInstance().init(this);
        AppDirs.ensureDir(AppDirs.rootDir);

        String logPath = createLogPath();
        initLogger(logPath);
        Logger.info("logPath:" + logPath);

        String sdCardDesc = SdCardUtils.describe(this);
        Logger.info(sdCardDesc);

        initMetaData2();
        initScreenMetrics();

        ServiceManager.getInstance().init(this);

        appManager.getMonitor().setListener(microSdListener);
        FileExplorer.getInstance().attach(this).setListener(microSdListener);

        crashReporter = CrashReporter.getInstance();
        String crashLog = AppDirs.logDir + "/crash_log.txt";
        // The age passed is 2 * 24 * 60 * 60 * 1000 = 172,800,000 ms, two days, applied to the
        // same path before the reporter is given it.
        AppDirs.cleanOld(crashLog, 2 * 24 * 60 * 60 * 1000L);
        crashReporter.init(getApplicationContext(), crashLog);

        CommandSender.init();

        // Runs only on API levels above 15.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            WifiDirectBroadcastReceiver.register(appContext);
        }
    }

    /**
     * Each launch gets its own directory under the log dir, named by the current formatted time.
     * If the file cannot be created, the stack trace is printed and the path is still returned.
     */
    private String createLogPath() {
        String timeName = TimeFormatter.now();
        String dirpath = AppDirs.logDir + File.separator + timeName;
        AppDirs.createDir(dirpath);

        String filepath = dirpath + File.separator + "running_log.txt";
        File file = new File(filepath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return filepath;
    }

    private void initLogger(String logPath) {
        FileAppender appender = new FileAppender(logPath, true, true);
        Logger.getLogger("airmore").addAppender(appender);
    }

    /**
     * Copies the build_date and category manifest meta-data into static BuildInfo fields. If the
     * package lookup fails, they keep their previous values.
     */
    private void initMetaData2() {
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            BuildInfo.buildDate = ai.metaData.getString("build_date");
            BuildInfo.category = ai.metaData.getString("category");

            Logger.info("initMetaData() " + "build_date : " + BuildInfo.buildDate + ", " + "category : " + BuildInfo.category);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * getRealMetrics exists only from API 17, hence the lint suppression and the branch; from 17
     * on the size covers the whole display.
     */
    @SuppressLint("NewApi")
    private void initScreenMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT < 17) {
            wm.getDefaultDisplay().getMetrics(dm);
        } else {
            wm.getDefaultDisplay().getRealMetrics(dm);
        }

        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * Returns null when the package lookup throws; AboutActivity checks for an empty value before
     * showing it.
     */
    public static String getVersionName() {
        String versionName = null;
        try {
            versionName = getContext().getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

}
