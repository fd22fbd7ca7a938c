/*
 * Starts the app process: onCreate calls initApplication, which stores the static context and
 * instance, initializes the utility library, reads manifest metadata into PermissionUtils, and
 * then runs initModules. initModules sets up the remaining singletons: core and context modules, a
 * dated running log, optional analytics and crash reporting, the music service, update checking,
 * Wi-Fi Direct and hotspot state, and the foreground notification, and it starts AppContext last.
 * The metadata fields it reads must be filled before initModules runs. exitApp tears these down,
 * finishes every open activity and ends the process. reinitModules resets storage paths and
 * constants and then runs the whole module setup again.
 */
package com.pelnemex.airmorenew;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import app.core.AppCore;
import app.cache.ListenerRegistry;
import app.connect.AuthFlow;
import app.connect.MusicNotifier;
import app.base.crash.CrashReporter;
import app.base.module.ModuleCore;
import app.AppContext;
import app.stat.AnalyticsManager;
import app.channel2.ChannelStore;
import lib.common.app.stack.ActivityStack;

import com.pelnemex.airmorenew.helper.HotspotConfig;
import com.pelnemex.airmorenew.ui.activity.MicrosdHostActivity;
import com.pelnemex.airmorenew.ui.broadcast.WifiDirectBroadcastReceiver;
import com.pelnemex.airmorenew.ui.frame.SimpleImageLoader;
import com.pelnemex.airmorenew.update.SettingsManager;
import com.pelnemex.airmorenew.update.UpdateChecker;
import com.pelnemex.airmorenew.util.AppConstants;
import com.pelnemex.airmorenew.util.PermissionUtils;
import com.pelnemex.common.LanguageUtil;
import com.pelnemex.audioplayer.service.MusicServiceClient;
import com.pelnemex.common.logger.LogConfig;
import com.pelnemex.common.logger.Logger;
import com.pelnemex.common.date.DateFormatter;
import com.pelnemex.common.storage.MicrosdUtil;
import com.pelnemex.common.storage.StoragePath;
import com.pelnemex.transfer.service.ObserverService;
import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class GlobalApplication extends Application {

    /**
     * Bound to the main looper, so work posted here runs on the UI thread; exitApp uses it to
     * delay System.exit. handleMessage only delegates to the default.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private CrashReporter crashLogger;

    /**
     * Set in initApplication and null until then, so static getters called earlier see null.
     */
    private static Context appContext;

    private static GlobalApplication instance;

    public static boolean enabled = true;

    public static Context getAppContext() {
        return appContext;
    }

    public static GlobalApplication getInstance() {
        return instance;
    }

    /**
     * 构造运行日志文件路径
     * @return 运行日志文件路径
     */
    private String getRunningLogPath() {
        String dateStr = DateFormatter.today();
        String logDir = AppConstants.logDir + File.separator + dateStr;
        AppConstants.createDir(logDir);

        String logPath = logDir + File.separator + "running_log.txt";

        File file = new File(logPath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return logPath;
    }


    /**
     * Any failure, including a null context before initApplication runs (the NullPointerException
     * is an Exception), gives 0 instead of throwing.
     */
    public static int getVersionCode() {
        try {
            PackageInfo packageInfo = GlobalApplication.getAppContext()
                    .getPackageManager()
                    .getPackageInfo(GlobalApplication.getAppContext().getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns null on failure, so concatenating callers such as the version log line print the
     * text "null".
     */
    public static String getVersionName() {
        try {
            PackageInfo packageInfo = GlobalApplication.getAppContext()
                    .getPackageManager()
                    .getPackageInfo(GlobalApplication.getAppContext().getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed in attachBaseContext, before onCreate, so classes from secondary
        // dex files can load during initialization.
        androidx.multidex.MultiDex.install(this);
    }

    public void initApplication() {
        // Both statics are assigned first because initMetaData and initModules call
        // getAppContext().
        appContext = getApplicationContext();
        instance = this;

        Utils.init(this);
        // Must come before initModules, which reads PermissionUtils.debugSwitch, category and
        // buildDate.
        initMetaData();
        initScreenMetrics();

        // A failure inside module setup is logged and swallowed, so the app keeps running with
        // whatever was initialized before the failing step.
        try {
            initModules();
        } catch (Exception e) {
            Logger.error(e, "GlobalApplication initModel ex");
        }
    }

    private void setupLogger(String logPath) {
        Logger.getLogger("airmore").setConfig(new LogConfig(logPath, true, true));
    }

    private void initMetaData() {
        try {
            // A missing key gives null from getString and false from getBoolean. A null metaData
            // bundle throws, is caught, and leaves the remaining fields unset.
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);

            PermissionUtils.buildDate = appInfo.metaData.getString("build_date");
            PermissionUtils.category = appInfo.metaData.getString("category");
            PermissionUtils.debugSwitch = appInfo.metaData.getBoolean("debug_switch");

            String channelName = ChannelStore.getChannel(getAppContext());
            Log.e("initMetaData",PermissionUtils.buildDate + PermissionUtils.category + PermissionUtils.debugSwitch + channelName);
            // A stored channel (null or "" counts as missing) wins over the manifest category. On
            // the first run the manifest category is saved, and on later runs the saved value
            // replaces PermissionUtils.category.
            if (TextUtils.isEmpty(channelName)) {
                ChannelStore.setChannel(getAppContext(), PermissionUtils.category);
            } else {
                PermissionUtils.category = channelName;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initModules() {
        final AppCore appCore = AppCore.getInstance();
        appCore.init(this);
        appCore.setStorageCallback(hostListener);

        final AppContext appContext = AppContext.getInstance();
        appContext.init(this);

        // The file logger is configured here, before the first Logger.info calls below.
        String logPath = getRunningLogPath();
        setupLogger(logPath);
        Logger.info("logPath:" + logPath);

        Logger.info(getVersionName() + " code=" + getVersionCode() + PermissionUtils.buildDate);
        Logger.info(StoragePath.describeStorage(this));

        // Analytics starts only when LanguageUtil.isDomestic reports false.
        if (!LanguageUtil.isDomestic(this)) {
            initAnalytics();
        }

        // The crash reporter runs only when the manifest debug switch is false. Its log is deleted
        // first if older than 4 * 24 * 3600 * 1000 = 345,600,000 ms (four days), which still fits
        // in an int.
        if (!PermissionUtils.debugSwitch) {
            crashLogger = CrashReporter.getInstance();
            String crashLogPath = AppConstants.logDir + "/crash_log.txt";
            AppConstants.deleteIfOlderThan(crashLogPath, 4 * 24 * 3600 * 1000);
            crashLogger.init(getApplicationContext(), crashLogPath);
        }

        AuthFlow.getInstance().registerCallbacks(this);

        // The core is started only after the auth callbacks are registered, and the storage
        // callback is set again after start.
        appCore.start();
        appCore.setStorageCallback(hostListener);

        final ModuleCore moduleManager = ModuleCore.getInstance();
        moduleManager.init(this);
        moduleManager.setNotification(MusicNotifier.getInstance().getNotification(this));

        //注册音乐播放service
        MusicServiceClient.getInstance().init(this);
        MusicServiceClient.getInstance().bindService();
        MusicNotifier.getInstance().registerReceivers(getAppContext());

        UpdateChecker.getInstance().init(getAppContext());

        SimpleImageLoader.setup(3, SimpleImageLoader.Type.LIFO);

        // Registers only on API level 16 and above.
        if (android.os.Build.VERSION.SDK_INT > 15) {
            WifiDirectBroadcastReceiver.register(getAppContext());
        }

        HotspotConfig.getInstance().loadApInfo(this);

        // Uses notification id 19999 for the foreground notification.
        appContext.setForegroundNotification(MusicNotifier.getInstance().initNotificationHolder(getAppContext()).notification, 19999);
        // Both callbacks query ListenerRegistry and SettingsManager on each call, so they report
        // current values rather than values captured at setup.
        appContext.setCallbacks(new AppContext.ConnectionChecker() {
            @Override
            public boolean isConnected() {
                return ListenerRegistry.getInstance().isConnected();
            }
        }, new AppContext.UserInfoProvider() {
            @Override
            public String getUserName() {
                return SettingsManager.getInstance().getUserName();
            }

            @Override
            public String getUserPortraitKey() {
                return SettingsManager.getInstance().getUserPortraitKey();
            }

            @Override
            public boolean isTransferNeedCheck() {
                return SettingsManager.getInstance().isTransferNeedCheck();
            }
        });
        // Mode and flags are set before start() is called.
        AppContext.setMode(1);
        appContext.setDebugEnabled(true);
        appContext.setAutoReconnect(true);

        appContext.start();
    }

    /**
     * getRealMetrics exists only from API 17, which is why older levels use getMetrics and the
     * lint check is suppressed.
     */
    @SuppressLint("NewApi")
    private void initScreenMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT < 17) {
            windowManager.getDefaultDisplay().getMetrics(dm);
        } else {
            windowManager.getDefaultDisplay().getRealMetrics(dm);
        }
    }

    /**
     * Teardown runs in this order: receivers, core, observer service, context, then every activity
     * that is not null and not already finishing.
     */
    public void exitApp() {
        MusicNotifier.getInstance().unregisterReceivers(getAppContext());

        AppCore.getInstance().shutdown();
        ObserverService.stop(getAppContext());

        AppContext.getInstance().release();

        List<Activity> activities = ActivityStack.getInstance().getActivities();
        if (null != activities) {
            for (Activity activity : activities) {
                if (null == activity || activity.isFinishing()) {
                    continue;
                }
                activity.finish();
            }
        }
        // System.exit runs on the main thread 500 ms later, after the finish calls above have been
        // issued.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                System.exit(0);
            }
        }, 500);
    }

    /**
     * Passes PermissionUtils.category and buildDate, so it is only meaningful after initMetaData
     * has filled them.
     */
    public void initAnalytics() {
        AnalyticsManager core = AnalyticsManager.getInstance();
        core.init(this);
        core.start("54", PermissionUtils.category, PermissionUtils.buildDate);
    }

    /**
     * As an instance field initializer this runs at construction, before onCreate, so it is
     * non-null when initModules passes it to AppCore. It forwards authorization checks and
     * requests to MicrosdHostActivity.
     */
    private MicrosdUtil.MicrosdAuthListener hostListener = new MicrosdUtil.MicrosdAuthListener() {
        @Override
        public void onAuthRequested() {
            MicrosdHostActivity.openAuthPage();
        }

        @Override
        public boolean hasAuthorization() {
            return MicrosdHostActivity.hasAuthPermission();
        }
    };

    /**
     * Resets storage paths and constants first so the rerun of initModules, including the log path
     * and crash log path, uses the new values.
     */
    public void reinitModules() {
        StoragePath.initStorage();
        AppConstants.reset();
        initModules();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initApplication();
    }
}
