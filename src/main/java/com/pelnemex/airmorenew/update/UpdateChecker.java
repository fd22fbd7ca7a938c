/*
 * Asks the configured server whether a newer version exists. On success it caches the version
 * string and shows a dialog with the changelog. On confirmation it downloads the APK into the
 * app's external files folder and starts installing it. Every step after the request comes back
 * through one UpdateListener made per check, which also carries the APK name from the confirm
 * click to the completion callback. silent suppresses the failure and up-to-date toasts.
 */
package com.pelnemex.airmorenew.update;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.airmore.R;
import com.pelnemex.airmorenew.dialog2.UpdateDialog;
import com.pelnemex.airmorenew.helper.ToastUtil;
import com.pelnemex.common.LanguageUtil;
import com.pelnemex.common.PackageUtils;

import app.config.ServerFacade;
import app.params.ReportBuilder;
import app.update.UpdateInfo;
import app.update.UpdateListener;

import java.io.File;
import java.util.Map;

/**
 * 应用升级：向服务器检查新版本，有新版本时弹出UpdateDialog，确认后下载并安装
 */
public class UpdateChecker {
    /**
     * The shared instance holds no activity. Calling init on it sets the static context that every
     * instance and cacheLatestVersion read.
     */
    private static final UpdateChecker instance = new UpdateChecker(null);
    private static Context appContext;

    private final Activity activity;

    public static UpdateChecker getInstance() {
        return instance;
    }

    public UpdateChecker(Activity activity) {
        this.activity = activity;
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * 静默检查：只有新版本时才提示
     */
    public static void checkUpdate(Activity activity) {
        new UpdateChecker(activity).checkVersion(true);
    }

    /**
     * @return 服务器上次给出的最新版本，没有时为defaultVersion
     */
    public static String cacheLatestVersion(String defaultVersion) {
        // Before init, the cache cannot be read, so the default comes back.
        if (appContext == null) {
            return defaultVersion;
        }
        return appContext.getSharedPreferences("update_info", Context.MODE_PRIVATE).getString("LatestVersion", defaultVersion);
    }

    public void checkVersion(final boolean silent) {
        // One engine is made per check, and the confirm click reuses it, so the download runs on
        // the engine that made the check.
        final app.update.UpdateChecker engine = new app.update.UpdateChecker(activity);
        final String apkDir = activity.getExternalFilesDir(null).getAbsolutePath();
        engine.setListener(new UpdateListener() {
            private String apkName;

            @Override
            public void onCheckStart() {
            }

            @Override
            public void onResult(int routeFlag, Object data) {
                // Any flag other than 1 counts as a failed check; only a manual check reports it.
                if (routeFlag != 1) {
                    if (!silent) {
                        ToastUtil.showToast(activity, R.string.update_check_failed);
                    }
                    return;
                }
                final UpdateInfo info = (UpdateInfo) data;
                // The version is cached before the finishing check, so it is stored even when no
                // dialog can be shown.
                if (appContext != null) {
                    appContext.getSharedPreferences("update_info", Context.MODE_PRIVATE).edit().putString("LatestVersion", info.version).apply();
                }
                if (activity.isFinishing()) {
                    return;
                }
                final UpdateDialog dialog = new UpdateDialog(activity);
                dialog.setContent(activity.getString(R.string.update_new_version, info.version), getChangelog(info));
                dialog.setNoListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setYesListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Set here and read in onDownloadComplete, which builds the install path
                        // from the same folder and name.
                        apkName = "AirMore_" + info.version + ".apk";
                        engine.downloadUpdate(info, apkDir, apkName);
                    }
                });
                dialog.show();
            }

            @Override
            public void onDownloadStart() {
                ToastUtil.showToast(activity, R.string.update_downloading);
            }

            @Override
            public void onProgress(int cur, int total) {
            }

            @Override
            public void onDownloadCancelled() {
            }

            @Override
            public void onDownloadComplete() {
                PackageUtils.installApk(activity, apkDir + File.separator + apkName);
            }

            @Override
            public void onError() {
                ToastUtil.showToast(activity, R.string.update_download_failed);
            }

            @Override
            public void onNoUpdate() {
                if (!silent) {
                    ToastUtil.showToast(activity, R.string.update_latest);
                }
            }
        });
        Map<String, String> params = ReportBuilder.buildUpdateCheck(LanguageUtil.getLanguage());
        engine.checkUpdate(ServerFacade.getServerUrl(), params);
    }

    /**
     * Picks the changelog for the current language, then English, then the first entry in the
     * map's iteration order. For example, language fr with en and zh entries gives the en text.
     * Returns null when there is no changelog at all.
     */
    private static String getChangelog(UpdateInfo info) {
        if (info.changelog == null || info.changelog.isEmpty()) {
            return null;
        }
        String log = info.changelog.get(LanguageUtil.getLanguage());
        if (log == null) {
            log = info.changelog.get("en");
        }
        return log != null ? log : info.changelog.values().iterator().next();
    }
}
