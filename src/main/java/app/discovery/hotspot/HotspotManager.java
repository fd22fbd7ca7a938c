/*
 * Starts a Wi-Fi hotspot under a fixed name, or reports it as already on when the device holds the
 * hotspot gateway address, signalling success through the given listener.
 */
package app.discovery.hotspot;

import android.content.Context;
import android.util.Log;

import com.pelnemex.common.logger.Logger;
import com.pelnemex.common.network.NetworkUtils;
import com.pelnemex.transfer.function.wifi.WifiApAdmin;
import com.pelnemex.transfer.function.wifi.WifiApListener;

public class HotspotManager {
    /**
     * Empty until openHotspot sets it.
     */
    public String hotspotName = "";

    private static class InstanceHolder {
        public static final HotspotManager instance = new HotspotManager();
    }

    public static HotspotManager getInstance() {
        return InstanceHolder.instance;
    }

    private HotspotManager() {

    }

    public String defaultHotspotName() {
        return "PhoneShare";
    }

    public void openHotspot(Context context, WifiApListener listener) {
        hotspotName = defaultHotspotName();
        Log.v("StartHotspotServer", "openHotspot mHotspotName:" + hotspotName);
        WifiApAdmin mWifiApAdmin = new WifiApAdmin(context, listener);
        //检测热点wifi状态
         String currentIp = NetworkUtils.getIpAddress(context);
        if ("192.168.43.1".equals(currentIp)) {
            Logger.debug("StartHotspotServer", "热点已经开启了");
            listener.onApEnabled();
        }else {
            mWifiApAdmin.startAp(hotspotName, "");
        }
    }
}
