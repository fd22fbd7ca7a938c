/*
 * Turns the device's Wi-Fi hotspot on and off through WifiManager methods reached by reflection,
 * and reports the outcome to a WifiApListener. startAp stores the name and password, switches off
 * the Wi-Fi client, and asks enableAp to request the hotspot. It then polls with a RetryTask until
 * the hotspot reports enabled and the device has an IP, or it gives up. The static helpers check
 * or close the hotspot for any Context without needing an instance.
 */
package com.pelnemex.transfer.function.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.pelnemex.common.logger.Logger;
import com.pelnemex.common.network.NetworkUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 作用：开关wifi ap热点
 */

public class WifiApAdmin {

    /**
     * Receives onApEnabled or onApFailed; when null, results are only logged.
     */
    WifiApListener listener;
    private WifiManager wifiManager = null;
    private Context context = null;
    private String ssid = "";
    private String password = "";

    /**
     * @param l listener
     */
    public WifiApAdmin(Context context, WifiApListener l) {
        this.context = context;
        this.listener = l;
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // Any hotspot left on is shut down as soon as an admin is built.
        closeWifiAp(wifiManager);
    }

    /**
     * ap是否打开
     */
    public static boolean isApEnabled(Context context) {
        if (context == null) {
            return false;
        }

        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return isWifiApEnabled(manager);
    }

    public static void closeAp(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        closeWifiAp(manager);
    }

    /**
     * 关闭热点
     */
    private static void closeWifiAp(WifiManager wifiManager) {
        Log.d("WifiApAdmin", "closeWifiAp");
        if (isWifiApEnabled(wifiManager)) {
            try {
                // The current hotspot configuration is fetched and passed back unchanged, so only
                // the enabled flag is switched to false.
                Method method = wifiManager.getClass().getMethod("getWifiApConfiguration");
                method.setAccessible(true);

                WifiConfiguration config = (WifiConfiguration) method.invoke(wifiManager);

                Method method2 = wifiManager.getClass().getMethod("setWifiApEnabled",
                        WifiConfiguration.class, boolean.class);
                method2.invoke(wifiManager, config, false);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false when the reflective call is missing or fails, so an unreadable state counts as
     * off.
     */
    private static boolean isWifiApEnabled(WifiManager wifiManager) {
        try {
            Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(wifiManager);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 开启热点
     *
     * @param ssid     热点名称
     * @param password 热点密码
     */
    public void startAp(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;

        if (wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }

        // A true result only means the request call returned, so success is confirmed by the
        // polling below.
        boolean isOk = enableAp();
        if (isOk) {
            // Checks once a second for up to 14 times. The callbacks run on the RetryTask thread,
            // so listener code runs off the caller's thread.
            new RetryTask() {
                //超时时返回
                @Override
                public void onTimeout() {
                    Logger.log("WifiApAdmin", "AP enabled fail! doTimeOutWork");
                    if (listener != null) {
                        listener.onApFailed();
                    }
                    // After reporting failure, the hotspot is closed and stop ends the loop, which
                    // would otherwise call onTimeout again at once.
                    closeWifiAp(wifiManager);
                    stop();
                }

                @Override
                public void onAttempt() {
                    String ip = NetworkUtils.getIpAddress(context);
                    Logger.log("WifiApAdmin", "开启热点后IP 为：" + ip);
                    // Both the hotspot flag and a non-empty IP from NetworkUtils are required.
                    // Otherwise this check returns, and the next one follows after the interval.
                    if (!isWifiApEnabled(wifiManager) || TextUtils.isEmpty(ip)) {
                        Logger.log("WifiApAdmin", "AP enabled failed!");
                        return;
                    }

                    Logger.log("WifiApAdmin", "AP enabled success!");
                    if (listener != null) {
                        listener.onApEnabled();
                    }
                    stop();
                }
            }.start(15, 1000);
        } else {
            // The listener hears onApFailed immediately when the request itself threw.
            if (listener != null) {
                listener.onApFailed();
            }
        }

    }

    /**
     * 开启热点
     */
    public boolean enableAp() {
        // Builds a fresh configuration from the stored ssid and password and passes it to
        // setWifiApEnabled with true. Returns true once that call returns without exception, and
        // false after logging any reflection or security failure.
        try {
            Method method = wifiManager.getClass().getMethod("setWifiApEnabled",
                    WifiConfiguration.class, boolean.class);
            WifiConfiguration wifiConf = new WifiConfiguration();
            wifiConf.SSID = ssid;
            wifiConf.preSharedKey = password;
            wifiConf.allowedAuthAlgorithms.set(0);
            wifiConf.allowedProtocols.set(1);
            wifiConf.allowedProtocols.set(0);
            // An empty or null password takes the first branch, with its own key-management,
            // cipher and status settings. Otherwise the password is used with the second branch's
            // key-management and cipher bits.
            if (TextUtils.isEmpty(password)) {
                wifiConf.allowedKeyManagement.set(0);
                wifiConf.allowedGroupCiphers.set(2);
                wifiConf.allowedAuthAlgorithms.set(0);
                wifiConf.allowedKeyManagement.set(0);
                wifiConf.status = 2;
            } else {
                wifiConf.allowedKeyManagement.set(1);
                wifiConf.allowedPairwiseCiphers.set(2);
                wifiConf.allowedPairwiseCiphers.set(1);
                wifiConf.allowedGroupCiphers.set(3);
                wifiConf.allowedGroupCiphers.set(2);
            }
            method.invoke(wifiManager, wifiConf, true);
            return true;
        } catch (IllegalArgumentException e) {
            Logger.logException(e, "开启热点失败");
        } catch (IllegalAccessException e) {
            Logger.logException(e, "开启热点失败");
        } catch (InvocationTargetException e) {
            Logger.logException(e, "开启热点失败");
        } catch (SecurityException e) {
            Logger.logException(e, "开启热点失败");
        } catch (NoSuchMethodException e) {
            Logger.logException(e, "开启热点失败");
        }
        return false;
    }
}
