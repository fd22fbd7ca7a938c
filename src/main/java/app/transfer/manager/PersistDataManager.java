/*
 * Holds process-wide state for the transfer code in one singleton: status flags, the ids of tasks
 * that peers cancelled, this device's unique id and its ConnectInfo. initUniqueId loads the id
 * from shared preferences, or creates and stores one. initSelfInfo then builds selfInfo from that
 * id, the current network address, the web service port and the app's profile, and writes a
 * matching user record. Call initUniqueId before initSelfInfo, since selfInfo copies the id.
 */
package app.transfer.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.AppContext;
import app.connect.model.ConnectInfo;
import app.discovery.hotspot.HotspotManager;
import app.file.util.Md5Util;
import app.transfer.data.UserBiz;

import com.pelnemex.common.logger.Logger;
import com.pelnemex.common.network.NetworkUtils;
import com.pelnemex.transfer.function.db.bean.UserInfo;
import com.pelnemex.transfer.function.jetty.server.TransferWebService;
import com.pelnemex.transfer.function.wifi.WifiApAdmin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PersistDataManager {

    public boolean isActive = false;
    public boolean isLinked = false;
    public boolean isPaused = false;
    public boolean isBusy = false;
    public boolean isWakeLocked = false;
    public int retryCount = 0;

    /**
     * Task ids that OrderManager adds when a peer reports a task as cancelled.
     */
    public List<String> cancelledTaskIds = new ArrayList<>();

    private String uniqueId;

    /**
     * This device's own connection details. The field is null until initSelfInfo runs, and
     * OrderManager reads its portrait when it answers report requests.
     */
    public ConnectInfo selfInfo;

    public static PersistDataManager getInstance() {
        return InstanceHolder.a;
    }

    /**
     * 初始化自身UID
     *
     * @return uid
     */
    public static String generateUniqueId() {
        // The device part is "35" followed by 13 digits, each the length mod 10 of one Build
        // field; a MODEL of length 7 gives the digit 7. The same build values give the same
        // string, so the id repeats on the same device.
        final String dev = "35"
                + Build.BOARD.length() % 10
                + Build.BRAND.length() % 10
                + Build.CPU_ABI.length() % 10
                + Build.DEVICE.length() % 10
                + Build.DISPLAY.length() % 10
                + Build.HOST.length() % 10
                + Build.ID.length() % 10
                + Build.MANUFACTURER.length() % 10
                + Build.MODEL.length() % 10
                + Build.PRODUCT.length() % 10
                + Build.TAGS.length() % 10
                + Build.TYPE.length() % 10
                + Build.USER.length() % 10;
        try {
            // The serial is read by reflection. Its hash fills the low 64 bits of the UUID and the
            // device string's hash fills the high bits. If the field cannot be read, a fixed
            // number takes the serial's place.
            final String serial = Build.class.getField("SERIAL").get(null).toString();
            return new UUID(dev.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            return new UUID(dev.hashCode(), 861240461).toString();
        }
    }

    /**
     * 保存uid
     */
    private void saveUniqueId(Context c, String uniqueId) {
        SharedPreferences shPre = c.getSharedPreferences("Mobile_Transfer", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shPre.edit();
        editor.putString("uniqueIdKey", uniqueId);
        // commit writes synchronously, so the id is on disk before it is cached in the field.
        editor.commit();
        this.uniqueId = uniqueId;
    }

    /**
     * 获取uid.
     */
    public String getUniqueId() {
        return uniqueId;
    }

    public void initUniqueId(Context c) {
        SharedPreferences shpre = c.getSharedPreferences("Mobile_Transfer", Context.MODE_PRIVATE);
        uniqueId = shpre.getString("uniqueIdKey", "");

        // An empty stored value means there is no id yet. A new one is generated and saved, with a
        // random UUID used only if generation returned empty.
        if (TextUtils.isEmpty(uniqueId)) {
            final String id = generateUniqueId();
            saveUniqueId(c, TextUtils.isEmpty(id) ? UUID.randomUUID().toString() : id);
        }

        Logger.info("init UID:" + uniqueId);

        shpre.getBoolean("have_new_transfer", false);

    }

    public void initSelfInfo() {
        PersistDataManager.getInstance().selfInfo = new ConnectInfo();
        PersistDataManager.getInstance().selfInfo.uniqueId = PersistDataManager.getInstance().getUniqueId();
        String ip = NetworkUtils.getIpAddress(AppContext.getInstance().getContext());
        Logger.debug("PersistDataMgr", "initSelfInfo IP : " + ip + "UID:" + PersistDataManager.getInstance().selfInfo.uniqueId);
        //获取wifi情况
        if (ip == null || "".equals(ip) || "0.0.0.0".equals(ip)) {
            if (WifiApAdmin.isApEnabled(AppContext.getInstance().getContext())) {
                PersistDataManager.getInstance().selfInfo.connectType = 1;
                PersistDataManager.getInstance().selfInfo.setWifiName(HotspotManager.getInstance().hotspotName.trim());
                ip = "192.168.43.1";
            } else {
                PersistDataManager.getInstance().selfInfo.connectType = 3;
                Log.d("PersistDataMgr", "无连接");
            }
        } else if ("192.168.43.1".equals(ip)) {
            Log.d("PersistDataMgr", "热点连接");
            PersistDataManager.getInstance().selfInfo.connectType = 1;
            PersistDataManager.getInstance().selfInfo.setWifiName(HotspotManager.getInstance().hotspotName.trim());
        } else {
            Log.d("PersistDataMgr", "wifi连接");
            PersistDataManager.getInstance().selfInfo.connectType = 1;
        }

        PersistDataManager.getInstance().selfInfo.ip = ip;
        PersistDataManager.getInstance().selfInfo.showName = AppContext.getInstance().getShowName();
        PersistDataManager.getInstance().selfInfo.port = "" + TransferWebService.port;
        PersistDataManager.getInstance().selfInfo.portrait = AppContext.getInstance().getPortrait();

        UserInfo userInfo = new UserInfo();

        // The MD5 is computed only when the portrait file exists, so a missing file leaves both
        // MD5 fields unset.
        if (!TextUtils.isEmpty(AppContext.getInstance().getPortrait()) && new File(AppContext.getInstance().getPortrait()).exists()) {
            PersistDataManager.getInstance().selfInfo.md5 = Md5Util.md5File(AppContext.getInstance().getPortrait());
            userInfo.setMd5(PersistDataManager.getInstance().selfInfo.md5);
        }

        userInfo.setUniqueId(PersistDataManager.getInstance().selfInfo.uniqueId);
        userInfo.setShowName(PersistDataManager.getInstance().selfInfo.showName);
        userInfo.setDeviceType(PersistDataManager.getInstance().selfInfo.deviceType);
        userInfo.setIP(PersistDataManager.getInstance().selfInfo.ip);
        userInfo.setPortrait(PersistDataManager.getInstance().selfInfo.portrait);

        // The user record for this id is updated if it exists and created otherwise.
        if (UserBiz.getInstance().getUser(userInfo.getUniqueId()) != null) {
            UserBiz.getInstance().updateUser(userInfo);
        } else {
            UserBiz.getInstance().saveUser(userInfo);
        }

        // These fields are set after the user record is written. The record therefore keeps the
        // deviceType that a new ConnectInfo starts with, not 2.
        PersistDataManager.getInstance().selfInfo.versionNumber = AppContext.getInstance().getVersionNumber();
        PersistDataManager.getInstance().selfInfo.deviceType = 2;
        PersistDataManager.getInstance().selfInfo.packageName = AppContext.getInstance().getContext().getPackageName();

        Log.d("PersistDataMgr", "mSelfInfo:" + PersistDataManager.getInstance().selfInfo.toString());
    }

    private static class InstanceHolder {
        public static final PersistDataManager a = new PersistDataManager();
    }
}
