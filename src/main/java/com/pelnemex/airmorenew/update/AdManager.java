/*
 * Decides whether to show an ad bar and records when one was last shown. bindAdBar first checks
 * the loading flag, a live activity and a non-null bar, then attaches listeners that save the
 * current time on click or close. It stops there if the device is offline or the last show time is
 * under 30 days old. Otherwise it posts to the get-push-message URL, pulls a package name from the
 * JSON reply, checks whether that package is installed, and asks the bar to load the push-message
 * URL only if it is not. The last show time is read from preferences once, when the singleton is
 * built, and saveLastShowTime keeps the stored and in-memory values in step.
 */
package com.pelnemex.airmorenew.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.airmore.R;
import app.config.ServerFacade;
import com.pelnemex.airmorenew.ui.activity.LearnMoreActivity;
import com.pelnemex.airmorenew.ui.widget.AdBarLayout;
import com.pelnemex.common.PackageUtils;
import com.pelnemex.common.logger.Logger;
import com.pelnemex.common.network.NetworkUtils;
import com.pelnemex.common.storage.PreferenceStore;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Locale;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdManager {

    //广告配置
    public static String sendPushMessageUrl = ServerFacade.getServerUrl() + "?type=17&action=push-message&template=2&product_name=Android%20Airmore&lang=" + Locale.getDefault().getLanguage();
    /**
     * Both URLs are built once, when the class is initialized, so the lang parameter keeps the
     * locale that was active at that moment.
     */
    public static String getPushMessageUrl = ServerFacade.getServerUrl() + "?type=6&action=get-push-message&product_name=Android%20Airmore&lang=" + Locale.getDefault().getLanguage();
    private String logTag = "AdManager";
    /**
     * Set to true by the first bindAdBar call that gets past the activity and bar checks; nothing
     * in this class sets it back, so later calls return at once.
     */
    private boolean adLoading = false;
    //广告数据存取
    private PreferenceStore storage;
    //上次显示广告时间
    private long lastShowTime;

    /**
     * The holder class is initialized only on first access, and the JVM does this once, so every
     * caller shares one instance.
     */
    public static AdManager getInstance() {
        return AdManagerHolder.instance;
    }

    private static class AdManagerHolder {
        public static final AdManager instance = new AdManager();
    }

    private AdManager() {
        storage = PreferenceStore.getInstance();
        // Must run after storage is assigned, because it reads through storage.
        loadLastShowTime();
    }

    public interface AdCheckCallback {
        void onResult(boolean isAdInstalled);
    }

    /**
     * Passes the URL and title as intent extras; any exception from starting the activity is
     * logged, not thrown.
     */
    private void openLearnMore(Activity activity, String title, String url) {
        if (isActivityInvalid(activity)) {
            return;
        }

        try {
            Intent intent = new Intent(activity, LearnMoreActivity.class);
            intent.putExtra("URL_KEY", url);
            intent.putExtra("TITLE_KEY", title);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_out);
        } catch (Exception e) {
            Logger.e(logTag, "enteredAd ex: " + e.getLocalizedMessage());
        }
    }

    /**
     * 广告安装检查
     */
    public   void checkAdInstalled(final Context context, String url, final AdCheckCallback callback) {
        // 异步请求
        if (callback != null) {
            // Nothing is sent when callback is null.
            PostFormBuilder postRequestBuilder = OkHttpUtils.post().url(url);
            postRequestBuilder.build()
                    .execute(new StringCallback() {
                        // Only logs, and the callback is never invoked, so a failed request means
                        // bindAdBar loads no ad.
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            String message = "";
                            if (e != null) {
                                message = e.getMessage();
                            }
                            Logger.e(logTag, "asyncCheckAd onError: " + message);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // An empty body also ends here without calling the callback.
                            if (TextUtils.isEmpty(response)) {
                                return;
                            }

                            // packName is null when the reply lacks the expected structure or no
                            // item has type "message".
                            String packName = parseSetupGuid(response);
                            boolean isInstalled = PackageUtils.isAppInstalled(context, packName);
                            Logger.e(logTag, "asyncCheckAd packName: " + packName + ", isInstalled: " + isInstalled);
                            callback.onResult(isInstalled);
                        }
                    });
        }
    }

    /**
     * Walks data.push_message, then the array for the current language, and returns setup_guid
     * from the first item whose type is "message". If the language key is missing it tries "en".
     * For a "fr" locale where only "en" exists, the "en" array is used. If a "fr" key exists but
     * its array is empty, the method returns null and does not try "en".
     */
    private String parseSetupGuid(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            JSONObject data = obj.optJSONObject("data");
            if (data == null) {
                return null;
            }

            JSONObject pushMessage = data.optJSONObject("push_message");
            if (pushMessage == null) {
                return null;
            }

            // 配置本语言广告
            JSONArray JSONArray = pushMessage.optJSONArray(Locale.getDefault().getLanguage());
            if (JSONArray == null) {
                JSONArray = pushMessage.optJSONArray("en");
            }

            if (JSONArray == null || JSONArray.length() == 0) {
                return null;
            }

            int len = JSONArray.length();
            JSONObject item;
            for (int i = 0; i < len; i++) {
                // getJSONObject throws when an element is not an object; the catch below then
                // turns that into a null result.
                item = JSONArray.getJSONObject(i);
                if (item != null) {
                    String type = item.optString("type");
                    if (type == null) {
                        continue;
                    }

                    if (type.equals("message")) {
                        return item.optString("setup_guid");
                    }
                }
            }

        } catch (Exception e) {
            Logger.e(logTag, "getSetupGuid " + e.getLocalizedMessage());
        }
        return null;
    }

    // 30 days in milliseconds
    public boolean isAdShowExpired(long timestamp) {
        // With nothing stored, lastShowTime is 0, so the gap is huge and the result is true. A
        // show 10 days ago gives 864,000,000 ms, which is below the limit, so the result is false.
        // A negative gap, where the clock is earlier than the saved time, also counts as expired.
        long lastTime = timestamp - lastShowTime;
        return lastTime < 0 || lastTime > 2592000000L;
    }

    private void loadLastShowTime() {
        // Defaults to 0 when nothing is stored, so a fresh install counts as expired.
        lastShowTime = storage.getLong2("tip_info", "LastShowAdTime", 0L);
    }

    public void saveLastShowTime(long timestamp) {
        try {
            storage.putLong("tip_info", "LastShowAdTime", timestamp);
            // The field is updated only after the write succeeds, so a failed write leaves the old
            // time in memory.
            lastShowTime = timestamp;
        } catch (Exception e) {
            Logger.e(logTag, "setAdLastShowTime " + e.getLocalizedMessage());
        }
    }

    /**
     * 绑定
     * @param activity
     * @param adBar
     */
    public void bindAdBar(final Activity activity, final AdBarLayout adBar) {
        if (adLoading) {
            return;
        }

        if (isActivityInvalid(activity)) {
            return;
        }

        if (adBar == null) {
            return;
        }

        adLoading = true;

        // The listener is attached before the network and expiry checks, so a click or close still
        // records the time.
        adBar.setLoadingListener(new AdBarLayout.AdBarListener() {
            @Override
            public void onAdClick(final String adUrl) {
                openLearnMore(activity, " ", adUrl);
                // Recording the time restarts the 30-day wait before the bar is dismissed.
                saveLastShowTime(System.currentTimeMillis());
                adBar.dismiss();
            }

            @Override
            public void onClose() {
                saveLastShowTime(System.currentTimeMillis());
            }

            @Override
            public void onStateChanged(final boolean isCountDownStart) {
            }
        });

        final Context context = activity.getApplicationContext();
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }

        // The expiry check comes after the network check, so being offline ends the call before
        // the time is compared.
        if (!isAdShowExpired(System.currentTimeMillis())) {
            return;
        }

        //检查设备安装广告
        checkAdInstalled(context, getPushMessageUrl, new AdCheckCallback() {
            @Override
            public void onResult(boolean isAdInstalled) {
                // An installed package suppresses the ad. A check that never calls back leaves the
                // bar unloaded.
                if (!isAdInstalled) {
                    adBar.loadAd(sendPushMessageUrl);
                }
            }
        });
    }

    private boolean isActivityInvalid(Activity activity) {
        return activity == null || activity.isFinishing();
    }

}
