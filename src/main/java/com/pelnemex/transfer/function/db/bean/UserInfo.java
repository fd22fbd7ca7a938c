/*
 * Holds one transfer user's identity, display name, portrait, MD5, device type and IP, stored as a
 * LitePal row through DataSupport and exchanged with the other device as JSON. parse reads the
 * same six keys that toJson writes, so a field added to one must also be added to the other, or it
 * will not survive the round trip.
 */
package com.pelnemex.transfer.function.db.bean;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 传输用户（本机或对方设备）的名称与头像
 */
public class UserInfo extends DataSupport {
    /**
     * Row id kept by LitePal. It is not one of the JSON keys, so parse never changes it and toJson
     * never sends it.
     */
    private int id;
    private String uniqueId;
    private String showName;
    private String portrait;
    private String md5;
    private int deviceType;
    private String ip;

    public int getId() {
        return id;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setIP(String ip) {
        this.ip = ip;
    }

    /**
     * 解析对方发来的用户信息（ActionType 5）
     */
    public void parse(JSONObject json) throws JSONException {
        // UniqueID is the only required key, because getString throws JSONException when it is
        // absent. The other keys fall back to optString's empty string or optInt's 0, so a bare
        // {"UniqueID":"a"} parses with deviceType 0.
        uniqueId = json.getString("UniqueID");
        showName = json.optString("ShowName");
        portrait = json.optString("Portrait");
        md5 = json.optString("MD5");
        deviceType = json.optInt("DeviceType");
        ip = json.optString("IP");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // On Android, put with a null value removes the key. A null field is therefore left out of
        // the JSON, and the receiving side reads it back as "", except uniqueId, whose absence
        // makes parse throw.
        json.put("UniqueID", uniqueId);
        json.put("ShowName", showName);
        json.put("Portrait", portrait);
        json.put("MD5", md5);
        json.put("DeviceType", deviceType);
        json.put("IP", ip);
        return json;
    }

    @Override
    public String toString() {
        return "UserInfo{id=" + id + ", uniqueId='" + uniqueId + "', showName='" + showName + "', portrait='" + portrait
                + "', md5='" + md5 + "', deviceType=" + deviceType + ", ip='" + ip + "'}";
    }
}
