/*
 * Turns Wi-Fi on through the system WifiManager from any Context, and leaves it alone when it is
 * already enabled.
 */
package com.pelnemex.transfer.function.wifi;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * 开Wifi
 */

public abstract class WifiSwitcher {
    public static void enableWifi(Context context) {
        WifiManager localWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!localWifiManager.isWifiEnabled()) {
            localWifiManager.setWifiEnabled(true);
        }
    }
}
