/*
 * Keeps a registry of discovered peer devices keyed by uniqueId and passes add and remove events
 * on to every registered listener. Receivers call addDevice for each announcement, which refreshes
 * the stored entry's updateTime. A periodic caller runs clearExpiredData, which drops connectType
 * 1 devices not refreshed for more than 15 seconds unless their type and version exempt them.
 * Removals go through removeDevice, and listeners hear about them even when the id was never
 * stored.
 */
package app.discovery;

import androidx.collection.SimpleArrayMap;

import android.util.Log;

import app.AppContext;
import app.connect.model.ConnectInfo;
import app.transfer.manager.NotifyManager;

import java.util.ArrayList;
import java.util.List;

public class DiscoverManager {
    /**
     * Maps uniqueId to the first ConnectInfo stored for it; later adds for the same id only copy
     * their updateTime into that entry.
     */
    private SimpleArrayMap<String, ConnectInfo> devices;
    private List<DeviceListener> listeners;

    private static class InstanceHolder {
        public static final DiscoverManager instance = new DiscoverManager();
    }

    public static DiscoverManager getInstance() {
        return InstanceHolder.instance;
    }

    public DiscoverManager() {
        devices = new SimpleArrayMap<>();
        listeners = new ArrayList<>();
    }

    public void addListener(DeviceListener listener) {
        // Registering the same listener twice (by equals) is ignored, so each listener gets each
        // event once.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    // 清除过期的设备
    public void clearExpiredData() {
        // Expiry runs only under one of these two package names; under any other package this
        // method removes nothing.
        if (AppContext.getInstance().getContext().getPackageName().equals("com.pelnemex.phone.transfer")
                ||AppContext.getInstance().getContext().getPackageName().equals("com.pelnemex.overseas.phone.transfer")) {
            // Expired entries are collected first and removed after the scan, because removing by
            // key while indexing with valueAt(i) would shift later entries and skip some.
            List<ConnectInfo> expiredDevices = new ArrayList<ConnectInfo>();
            for (int i = 0; i < devices.size(); i++) {
                ConnectInfo info = devices.valueAt(i);
                if (info == null) {
                    continue;
                }
                boolean isCurrentClient = false;
                // 达到指定版本的类型2、类型1设备不按超时清除
                if ((info.versionNumber >= 311 && info.deviceType == 2) || (info.versionNumber >= 146 && info.deviceType == 1)) {
                    isCurrentClient = true;
                }

                if (!isCurrentClient && info.connectType == 1) {
                    // Example: updateTime 10000 and now 25001 gives 15001 > 15000, so the device
                    // expires; a gap of exactly 15000 keeps it.
                    if ((System.currentTimeMillis() - info.updateTime) > 15000) {
                        Log.d("DiscoverManager", "clearExpireData 过期数据:" + info.toString());
                        expiredDevices.add(info);
                    }
                }
            }

            // 如果设备没有响应，则清除之
            if (expiredDevices.size() > 0)  {
                for (ConnectInfo info : expiredDevices) {
                    Log.d("DiscoverManager", "clearExpireData id:" + info.uniqueId);
                    removeDevice(info);
                    Log.d("DiscoverManager", "clearExpireData 包含:" + devices.containsKey(info.uniqueId));
                }
                // Fires once per sweep, and only when at least one device was removed.
                NotifyManager.getInstance().notifyGroupChanged();
            }
        }

    }

    public void removeDevice(ConnectInfo info) {
        // An unknown id still produces onDeviceRemoved, so listeners are told of removals
        // regardless of registry contents.
        if (!devices.containsKey(info.uniqueId)) {
            for(DeviceListener listener : listeners) {
                listener.onDeviceRemoved(info);
            }
            return;
        }

        devices.remove(info.uniqueId);
        for (DeviceListener listener : listeners) {
            listener.onDeviceRemoved(info);
        }
    }

    public void addDevice(ConnectInfo info) {
        // The timestamp is set before the lookup so a stored entry and the incoming object carry
        // the same time.
        info.updateTime = System.currentTimeMillis();
        if (devices.containsKey(info.uniqueId)) {
            ConnectInfo stored = devices.get(info.uniqueId);
            if (stored != null) {
                stored.updateTime = info.updateTime;
            }
            // For a known id the stored object is kept, but listeners receive the new incoming
            // object.
            for (DeviceListener listener : listeners) {
                listener.onDeviceAdded(info);
            }
            return;
        }

        devices.put(info.uniqueId, info);
        for (DeviceListener listener : listeners) {
            listener.onDeviceAdded(info);
        }
    }

    public interface DeviceListener {
        void onDeviceAdded(ConnectInfo info);

        void onDeviceRemoved(ConnectInfo info);
    }
}
