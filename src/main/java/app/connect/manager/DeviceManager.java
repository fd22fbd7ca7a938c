/*
 * Keeps a map of nearby devices reported by discovery, keyed by unique id, and decides per device
 * whether to only record it as a user or to open a connection to it. Discovery additions flow
 * through the listener into addDevice. That method runs under the instance monitor, which also
 * guards the background portrait download. When running under one particular application package,
 * devices below certain type/version thresholds are saved through UserBiz and their portrait is
 * cached locally. All other devices get a DeviceConnection2 whose callbacks keep the device map
 * and the connection list in step, and every change ends with a group-changed notification.
 */
package app.connect.manager;

import androidx.collection.SimpleArrayMap;

import android.text.TextUtils;
import android.util.Log;

import app.AppContext;
import app.connect.link.DeviceConnection2;
import app.transfer.data.UserBiz;
import app.discovery.DiscoverManager;
import app.download.net.DownFileUtil;
import app.transfer.manager.NotifyManager;
import app.transfer.manager.PersistDataManager;
import app.connect.model.ConnectInfo;
import app.file.util.AppInfo;
import app.file.util.Md5Util;
import app.file.util.NumberUtil;
import app.file.util.StorageUtil;

import com.pelnemex.common.logger.Logger;
import com.pelnemex.common.thread.TaskExecutor;
import com.pelnemex.transfer.function.db.bean.UserInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DeviceManager {

    /**
     * Routes each discovery addition into onDeviceFound without a connect message; removals
     * reported by discovery are ignored here, and devices leave the map only through addDevice or
     * the connection callbacks.
     */
    DiscoverManager.DeviceListener listener = new DiscoverManager.DeviceListener() {

        @Override
        public void onDeviceAdded(ConnectInfo connectInfo) {
            onDeviceFound(connectInfo);
        }

        @Override
        public void onDeviceRemoved(ConnectInfo connectInfo) {

        }
    };
    /**
     * Keyed by ConnectInfo.uniqueId; entries are added and removed under this instance's monitor,
     * including from the portrait download task.
     */
    private SimpleArrayMap<String, ConnectInfo> devices = new SimpleArrayMap<>();
    /**
     * Allows only one portrait download at a time; while it is set, other devices with missing
     * portraits are recorded without starting a download.
     */
    boolean loadingPortrait = false;
    /**
     * Filled only when a connection reports onConnected and emptied by onDisconnected.
     */
    private List<DeviceConnection2> connections = new ArrayList<>();

    private DeviceManager() {
        // Registration happens once, when the lazily created singleton is first requested.
        registerListener();
    }

    public static DeviceManager getInstance() {
        return InstanceHolder.instance;
    }

    private void registerListener() {
        DiscoverManager.getInstance().addListener(listener);
    }

    /**
     * Returns false for an unknown device; for a known one, compares portrait, MD5 and display
     * name against the stored entry. A non-numeric incoming portrait is rewritten in place to its
     * local cache path, so the caller's object is modified.
     */
    public boolean hasChanged(final ConnectInfo connectInfo) {
        boolean isChanged;
        if (devices.containsKey(connectInfo.uniqueId)) {
            isChanged = !devices.get(connectInfo.uniqueId).portrait.equals(connectInfo.portrait);
            if (!NumberUtil.isNumeric(connectInfo.portrait)) {
                String strPath = connectInfo.portrait;
                int pos = strPath.lastIndexOf(".");
                if (pos < 0) {
                    pos = 0;
                    Logger.log("FoundDeviceManger", "收到老版本头像数据错误没有后缀。strPath：" + strPath);
                }
                // 将头像地址换成本地缓存路径后再比较
                connectInfo.portrait = StorageUtil.portraitPath + File.separator + connectInfo.uniqueId + connectInfo.portrait.substring(pos);
                // The portrait counts as changed only if both the raw value and the rewritten
                // cache path differ from the stored portrait.
                if (!devices.get(connectInfo.uniqueId).portrait.equals(connectInfo.portrait) && isChanged) {
                    isChanged = true;
                } else {
                    isChanged = false;
                }
            }
        } else {
            return false;
        }
        // The MD5 is compared only when the incoming one is non-empty, so a peer that sends no MD5
        // cannot trigger a change by that field alone.
        return isChanged ||
                ( !TextUtils.isEmpty(connectInfo.md5)
                        && !devices.get(connectInfo.uniqueId).md5.equals(connectInfo.md5))
                || !devices.get(connectInfo.uniqueId).showName.equals(connectInfo.showName);
    }

    /**
     * Canonical paths resolve ".." and links, so a portrait name cannot place the file outside the
     * cache directory. For example, with base /data/p the target /data/p/u1.png passes, /data/p
     * itself fails the length check, and /data/p2/x fails because the prefix ends with a
     * separator.
     */
    private static boolean isInPortraitDir(String path) {
        try {
            String base = new File(StorageUtil.portraitPath).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix) && target.length() > prefix.length();
        } catch (IOException e) {
            return false;
        }
    }

    public boolean hasAddressChanged(ConnectInfo info) {
        // True only for a known device whose port or IP differs from the stored entry.
        return devices.containsKey(info.uniqueId) && (!devices.get(info.uniqueId).port.equals(info.port) || !devices.get(info.uniqueId).ip.equals(info.ip));
    }

    public synchronized void onDeviceFound(ConnectInfo connectInfo) {
        addDevice(connectInfo, false);
    }

    public synchronized void addDevice(final ConnectInfo connectInfo, final boolean sendMsg) {
        if (null == connectInfo) {
            return;
        }
        if (TextUtils.isEmpty(connectInfo.uniqueId) || TextUtils.isEmpty(connectInfo.ip)) {
            return;
        }
        // Ignores announcements of this device's own id.
        if (connectInfo.uniqueId.equals(PersistDataManager.getInstance().getUniqueId())) {
            return;
        }

        if ("com.pelnemex.phone.transfer".equals(AppContext.getInstance().getContext().getPackageName())) {
            // 仅记录用户信息，不建立连接
            if ((connectInfo.versionNumber < 311 || connectInfo.deviceType != 2)
                    && (connectInfo.versionNumber < 146 || connectInfo.deviceType != 1)) {
                // A changed device is dropped here and from discovery so that it is recorded again
                // below with the new data.
                if (hasChanged(connectInfo) || hasAddressChanged(connectInfo)) {
                    devices.remove(connectInfo.uniqueId);
                    DiscoverManager.getInstance().removeDevice(connectInfo);
                }
                // An unchanged known device only has its timestamp refreshed.
                if (devices.containsKey(connectInfo.uniqueId)) {
                    devices.get(connectInfo.uniqueId).updateTime = System.currentTimeMillis();
                    return;
                }
                Log.d("FoundDeviceManger", "connectInfo.uniqueID:" + connectInfo.uniqueId);
                connectInfo.updateTime = System.currentTimeMillis();
                UserInfo userInfo = new UserInfo();
                userInfo.setIP(connectInfo.ip);
                userInfo.setDeviceType(connectInfo.deviceType);
                userInfo.setShowName(connectInfo.showName);
                userInfo.setUniqueId(connectInfo.uniqueId);
                userInfo.setPortrait(connectInfo.portrait);
                userInfo.setMd5("");


                if (!TextUtils.isEmpty(connectInfo.portrait)) {
                    if (!NumberUtil.isNumeric(connectInfo.portrait)) {
                        String strPath = connectInfo.portrait;
                        int pos = strPath.lastIndexOf(".");
                        if (pos < 0) {
                            pos = 0;
                        }
                        // Builds the cache name from the unique id plus the extension of the
                        // announced portrait. For example, "img/head.jpg" for id u1 becomes
                        // portraitPath/u1.jpg. With no dot, pos is 0 and the whole announced
                        // string is appended.
                        strPath = StorageUtil.portraitPath + File.separator + connectInfo.uniqueId + connectInfo.portrait.substring(pos);

                        Log.d("FoundDeviceManger", "addInfo strPath:-->" + strPath + "MD5:" + connectInfo.md5);

                        if (!isInPortraitDir(strPath)) {
                            Log.d("FoundDeviceManger", "addInfo 头像路径无效:" + strPath);
                        } else if (new File(strPath).exists() && !TextUtils.isEmpty(connectInfo.md5) && Md5Util.md5File(strPath).equals(connectInfo.md5)) {
                            String md5String = Md5Util.md5String(strPath);
                            userInfo.setPortrait(strPath);
                            userInfo.setMd5(md5String);
                            connectInfo.md5 = md5String;
                            connectInfo.portrait = strPath;

                        } else {
                            Log.d("FoundDeviceManger", "addInfo 头像不存在!!!!!");
                            if (loadingPortrait == false) {
                                loadingPortrait = true;
                                final String finalStrPath = strPath;
                                TaskExecutor.getInstance("GetUserHead").execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        DownFileUtil.downloadUserPortrait(connectInfo, finalStrPath);
                                        // Takes the same monitor as addDevice, so the map update
                                        // and the reset of loadingPortrait cannot interleave with
                                        // another addDevice call.
                                        synchronized (DeviceManager.this) {
                                        // If the device was removed during the download, the file
                                        // is left as is and nothing is notified, but the flag is
                                        // still cleared.
                                        if (devices.containsKey(connectInfo.uniqueId)) {
                                            if (new File(finalStrPath).exists()) {
                                                ConnectInfo temp = devices.get(connectInfo.uniqueId);
                                                temp.portrait = finalStrPath;
                                                String md5String = Md5Util.md5String(temp.portrait);
                                                temp.md5 = md5String;
                                                devices.put(connectInfo.uniqueId, temp);
                                                UserInfo user = UserBiz.getInstance().getUser(connectInfo.uniqueId);
                                                if (null != user) {
                                                    user.setPortrait(finalStrPath);
                                                    user.setMd5(md5String);
                                                    UserBiz.getInstance().updateUser(user);
                                                }
                                                NotifyManager.getInstance().notifyGroupChanged();
                                            }
                                        }
                                        loadingPortrait = false;
                                        }
                                    }
                                });
                            }
                        }
                    }

                }
                // Creates the user row on first sight and overwrites it on later announcements.
                if (UserBiz.getInstance().getUser(userInfo.getUniqueId()) == null) {
                    UserBiz.getInstance().saveUser(userInfo);
                } else {
                    UserBiz.getInstance().updateUser(userInfo);
                }

                Log.d("FoundDeviceManger", "addInfo strPath: connectInfo.portrait:" + connectInfo.portrait);

                // The device is stored even when its portrait is still downloading; the download
                // task updates this same entry later.
                devices.put(connectInfo.uniqueId, connectInfo);
                NotifyManager.getInstance().notifyGroupChanged();
                return;
            }
        }
        // Reached for connectable peers; an already known id is not connected twice.
        if (devices.containsKey(connectInfo.uniqueId)) {
            return;
        }
        if (TextUtils.isEmpty(connectInfo.ip)) {
            if (ConnectInfo.createFromCurrent().ip.startsWith("172.20.10")) {
                connectInfo.ip = "172.20.10.1";
            }
        }
        DeviceConnection2 deviceConnection2;

        if (!devices.containsKey(connectInfo.uniqueId)) {
            devices.put(connectInfo.uniqueId,connectInfo);
        }

        // The map entry is added before connecting, so repeated announcements during connection
        // setup return early above.
        deviceConnection2 = new DeviceConnection2(connectInfo);
        deviceConnection2.setConnectionCallback(new DeviceConnection2.ConnectionCallback() {
            @Override
            public void onConnected(DeviceConnection2 connection) {
                // Guards against adding the same connection twice if onConnected fires more than
                // once.
                if (!getConnections().contains(connection)) {
                    getConnections().add(connection);
                }

                NotifyManager.getInstance().notifyGroupChanged();
                // The connect message is sent off the callback thread and looks the device up in
                // ConnectedDeviceManager by unique id.
                if (sendMsg) {
                    AppInfo.ConfigHolder.getConfig().execute(new Runnable() {
                        @Override
                        public void run() {
                            ConnectedDeviceManager.getInstance().sendConnectMsg(ConnectedDeviceManager.getInstance().getDevice(connectInfo.uniqueId).transferInfo);
                        }
                    });
                }
            }

            @Override
            public void onConnectFailed() {
                // Dropping the device from both this map and discovery lets a later announcement
                // attempt a fresh connection.
                if (devices.containsKey(connectInfo.uniqueId)) {
                    devices.remove(connectInfo.uniqueId);
                }
                DiscoverManager.getInstance().removeDevice(connectInfo);
                NotifyManager.getInstance().notifyGroupChanged();
            }

            @Override
            public void onDisconnected(DeviceConnection2 connection) {
                if (devices.containsKey(connectInfo.uniqueId)) {
                    devices.remove(connectInfo.uniqueId);
                }
                DiscoverManager.getInstance().removeDevice(connectInfo);

                if (getConnections().contains(connection)) {
                    getConnections().remove(connection);
                }
                NotifyManager.getInstance().notifyGroupChanged();
            }
        });
    }

    public void stopAll() {
        // Iterates over a copy so that callbacks removing entries, such as onDisconnected, do not
        // modify the list being looped over.
        List<DeviceConnection2> list = new ArrayList<>();
        list.addAll(getConnections());
        for (DeviceConnection2 connection : list) {
            if (connection != null && connection.connectInfo != null
                    && connection.connectInfo.uniqueId != null
                    ) {
                connection.stop();
            }
        }
    }

    /**
     * Linear search over the live list that returns the first connection whose unique id matches;
     * returns null for an empty id or no match.
     */
    public DeviceConnection2 findConnection(final String sourceId) {
        if (TextUtils.isEmpty(sourceId)) {
            return null;
        }
        List<DeviceConnection2> set = getConnections();
        DeviceConnection2 connection2;
        for (DeviceConnection2 connection : set) {
            if (null != connection && connection.connectInfo != null
                    && connection.connectInfo.uniqueId != null
                    && connection.connectInfo.uniqueId.equals(sourceId)) {
                connection2 = connection;
                return connection2;
            }
        }
        return null;
    }

    /**
     * Returns the live list itself; the locks are held only while returning, not while callers
     * iterate or modify it.
     */
    public synchronized List<DeviceConnection2> getConnections() {
        synchronized (connections) {
            return connections;
        }
    }

    /**
     * Returns the live map, not a copy.
     */
    public SimpleArrayMap<String, ConnectInfo> getDevices() {
        return devices;
    }

    private static class InstanceHolder {
        public static final DeviceManager instance = new DeviceManager();
    }
}
