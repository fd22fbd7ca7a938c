/*
 * Describes one device on a connection as a plain data holder and converts it to and from JSON
 * messages. createFromCurrent copies this device's details from the PersistDataManager singleton's
 * selfInfo, first asking it to initialise when that is missing or has no display name. parseJson
 * fills the fields from a received object and also builds portraitUrl from the parsed ip, port and
 * portrait. Equality matches on the unique id or, failing that, the wifi name, while ordering uses
 * only the unique id.
 */
package app.connect.model;

import android.text.TextUtils;

import app.AppContext;
import app.transfer.manager.PersistDataManager;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息数据结构
 */
public class ConnectInfo implements Comparable<ConnectInfo> {
    /**
     * Portrait identifier; parseJson places it URL-encoded in the headPath query value of
     * portraitUrl.
     */
    public String portrait = "1";
    /** 唯一ID */
    public String uniqueId;
    public String md5 = "";
    public String ip;
    public String port;
    public String showName;
    public String portraitUrl;
    public int connectType = 1;
    public int deviceType = 2;
    /**
     * Neither createFromCurrent nor a fresh instance sets this, so it stays 0 until parseJson
     * reads ActionType or a caller assigns it.
     */
    public int actionType = 0;
    /** wifi名称 */
    private String wifiName = "";

    public long updateTime;
    public int versionNumber;
    public String packageName;

    public ConnectInfo() {
    }

    /**
     * 根据本机信息生成连接信息
     */
    public static ConnectInfo createFromCurrent() {
        ConnectInfo info = new ConnectInfo();
        // Initialises selfInfo when it is absent and a context exists, or when it exists but has
        // an empty showName; with neither, the copy below uses whatever is present.
        if ((PersistDataManager.getInstance().selfInfo == null && AppContext.getInstance().getContext() != null)
                || (PersistDataManager.getInstance().selfInfo != null && TextUtils.isEmpty(PersistDataManager.getInstance().selfInfo.showName))) {
            PersistDataManager.getInstance().initSelfInfo();
        }
        // selfInfo can still be null after initialisation, in which case the defaults above are
        // returned; actionType and updateTime are never copied from it.
        if (PersistDataManager.getInstance().selfInfo != null) {
            info.ip = PersistDataManager.getInstance().selfInfo.ip;
            info.wifiName = PersistDataManager.getInstance().selfInfo.wifiName;
            info.showName = PersistDataManager.getInstance().selfInfo.showName;
            info.port = PersistDataManager.getInstance().selfInfo.port;
            info.portrait = PersistDataManager.getInstance().selfInfo.portrait;
            info.uniqueId = PersistDataManager.getInstance().selfInfo.uniqueId;
            info.connectType = PersistDataManager.getInstance().selfInfo.connectType;
            info.deviceType = PersistDataManager.getInstance().selfInfo.deviceType;

            info.md5 = PersistDataManager.getInstance().selfInfo.md5;
            info.versionNumber = PersistDataManager.getInstance().selfInfo.versionNumber;
            info.packageName = PersistDataManager.getInstance().selfInfo.packageName;
        }
        return info;
    }

    public void setWifiName(String name) {
        this.wifiName = name;
    }

    public String getWifiName() {
        return this.wifiName;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof ConnectInfo) {
            ConnectInfo info = (ConnectInfo) obj;
            // The other object's id must be non-empty to match, so two infos whose ids are both
            // empty never match on the id and fall through to the wifi check.
            if (info.uniqueId != null && !"".equals(info.uniqueId) && info.uniqueId.equals(uniqueId)) {
                result = true;
            } else if (info.getWifiName() != null && !"".equals(info.getWifiName()) && info.getWifiName().equals(wifiName)) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // equal infos may share only the unique id or only the wifi name, so neither can be hashed
        return 0;
    }


    @Override
    public String toString() {
        return "ConnectInfo{" + "uniqueID='" + uniqueId + '\'' + ", showName='" + showName + '\'' + ", wifiName='" + wifiName + '\''
                + ", ip='" + ip + '\'' + ", port=" + port + ", portrait='" + portrait + '\'' + ", actionType="
                + actionType + ", deviceType=" + deviceType + ", versionNumber=" + versionNumber + ", connectType="
                + connectType + '}';
    }

    /**
     * 将java对象封装成json对象
     *
     * @throws JSONException
     */
    public JSONObject toJson() throws JSONException {
        // Writes every field except updateTime and portraitUrl; parseJson reads back the same key
        // names.
        JSONObject obj = new JSONObject();
        obj.put("IP", ip);
        obj.put("ShowName", showName);
        obj.put("Port", port);
        obj.put("Portrait", portrait);
        obj.put("UniqueID", uniqueId);
        obj.put("ActionType", actionType);
        obj.put("DeviceType", deviceType);
        obj.put("ConnectType", connectType);
        obj.put("WifiName", wifiName);
        obj.put("MD5", md5);
        obj.put("VersionNumber", versionNumber);
        obj.put("PackageName", packageName);
        return obj;
    }

    /**
     * 从json数据中提取UserObject，填写到java对象中
     */
    public void parseJson(JSONObject json) {
        // optString returns an empty string for a missing key, so absent fields become "" rather
        // than null.
        ip = json.optString("IP");
        wifiName = json.optString("WifiName");
        showName = json.optString("ShowName");
        port = json.optString("Port");
        portrait = json.optString("Portrait");
        // Trimmed so surrounding spaces in a received id do not stop equals and compareTo from
        // matching it.
        uniqueId = json.optString("UniqueID").trim();
        actionType = json.optInt("ActionType");
        deviceType = json.optInt("DeviceType");
        connectType = json.optInt("ConnectType", 1);
        md5 = json.optString("MD5", "");
        versionNumber = json.optInt("VersionNumber", 0);
        packageName = json.optString("PackageName", "com.pelnemex.phone.transfer");

        try {
            // 拼接的时候进行编码
            String portraitUrlA = "?Key=" + URLEncoder.encode("GetUserPortrait", "UTF-8");
            portraitUrlA += "&headPath=" + URLEncoder.encode(portrait, "UTF-8");
            portraitUrl = "http://" + ip + ":" + port + portraitUrlA;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int compareTo(ConnectInfo another) {
        // A null id makes this instance sort before any other, including another with a null id.
        if (uniqueId == null) {
            return -1;
        }
        if (another.uniqueId == null) {
            return 1;
        }

        return uniqueId.compareTo(another.uniqueId);
    }


}
