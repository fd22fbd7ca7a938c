/*
 * Turns Wi-Fi and the portable hotspot on and off, and reads the hotspot's name and password.
 * Hotspot calls go through WifiManager methods looked up by name with reflection; any exception is
 * logged and becomes null or false. Enabling a hotspot switches Wi-Fi off first.
 */
package com.pelnemex.airmorenew.wifi;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.pelnemex.common.logger.Logger;
import com.pelnemex.transfer.function.wifi.WifiApAdmin;

/**
 * 便携热点（AP）的开关与配置，通过 WifiManager 的隐藏接口 setWifiApEnabled / getWifiApConfiguration
 */
public class WifiHelper {

    private Context context;
    private WifiManager wifiManager;

    public WifiHelper(Activity activity) {
        // Only the application context is kept, so the helper does not hold on to the activity.
        context = activity.getApplicationContext();
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public void enableWifi() {
        wifiManager.setWifiEnabled(true);
    }

    public boolean isHotspotEnabled() {
        return WifiApAdmin.isApEnabled(context);
    }

    /** 正在使用的热点名称与密码，取不到时为null */
    public String[] getHotspotCredentials() {
        try {
            WifiConfiguration config = (WifiConfiguration) wifiManager.getClass().getMethod("getWifiApConfiguration").invoke(wifiManager);
            // Returns {SSID, preSharedKey}, or null when the platform gives no configuration.
            return config == null ? null : new String[]{config.SSID, config.preSharedKey};
        } catch (Exception e) {
            Logger.error(e, "getHotspotCredentials");
            return null;
        }
    }

    /** 开关一个不加密的热点 */
    public boolean setHotspotEnabledSimple(String ssid, boolean enabled) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid;
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        return setWifiApEnabled(config, enabled);
    }

    /**
     * 以新的名称与密码（WPA2）开关热点；开启时先关掉名为 oldSsid 的正在运行的热点
     */
    public boolean setHotspotEnabled(String oldSsid, String ssid, String pwd, boolean enabled) {
        // The running hotspot is stopped with an open configuration named oldSsid before the new
        // one starts; the result of stopping it is ignored.
        if (enabled && isHotspotEnabled()) {
            setHotspotEnabledSimple(oldSsid, false);
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid;
        config.preSharedKey = pwd;
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA2_PSK);
        return setWifiApEnabled(config, enabled);
    }

    private boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
        // Turning the hotspot off leaves Wi-Fi as it is; Wi-Fi is not switched back on.
        if (enabled && wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false); // 热点与Wifi不能同时开启
        }
        try {
            // The Boolean is unboxed inside the try, so a null result also ends as false.
            return (Boolean) wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class)
                    .invoke(wifiManager, config, enabled);
        } catch (Exception e) {
            Logger.error(e, "setWifiApEnabled " + enabled);
            return false;
        }
    }
}
