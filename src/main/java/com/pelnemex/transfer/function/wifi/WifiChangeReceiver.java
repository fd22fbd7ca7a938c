/*
 * Listens for Wi-Fi broadcasts and keeps the shared PersistDataManager connection flag in step
 * with the Wi-Fi network state. When that state flips, it starts or stops server discovery through
 * FindServerManager.
 */
package com.pelnemex.transfer.function.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.util.Log;

import app.transfer.manager.FindServerManager;
import app.transfer.manager.PersistDataManager;

import com.pelnemex.common.logger.Logger;

public class WifiChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // This state is only logged; a missing extra reads as 0.
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            Logger.log("WifiChangeReceiver", "wifi change wifiState " + state);
        }
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            Parcelable networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (networkInfo != null) {
                boolean isConnected = ((NetworkInfo) networkInfo).getState() == NetworkInfo.State.CONNECTED;
                // Repeated broadcasts with an unchanged connection state return here. The actions
                // below therefore run only on a real change from disconnected to connected or
                // back.
                if (isConnected == PersistDataManager.getInstance().isActive) {
                    return;
                }
                Logger.log("WifiChangeReceiver", "wifi change isConnected " + isConnected);
                PersistDataManager.getInstance().isActive = isConnected;
                if (isConnected) {
                    //重连服务，初始化
                    Log.d("WifiChangeReceiver", "PersistDataMgr.getInstance().isActive:" + PersistDataManager.getInstance().isPaused);
                    PersistDataManager.getInstance().initSelfInfo();
                    // Self info is refreshed on every reconnect, but discovery restarts only when
                    // isPaused is set.
                    if (PersistDataManager.getInstance().isPaused) {
                        FindServerManager.getInstance().startFindServer();
                    }
                } else {
                    // Any change to disconnected stops discovery.
                    FindServerManager.getInstance().stopFindServer();
                }
            }
        }
    }
}
