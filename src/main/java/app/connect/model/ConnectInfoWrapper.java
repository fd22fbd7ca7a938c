/*
 * Holds a device's identity, address, type and version, plus a link handle and remark, for use on
 * the connecting side. toConnectInfo copies only the identity, address, type and version fields
 * into a new ConnectInfo, and equals matches instances by uniqueId alone.
 */
package app.connect.model;

import android.text.TextUtils;

import app.connect.link.DeviceConnection;

public class ConnectInfoWrapper {
    public String uniqueId;
    public String showName;
    public String ip;
    public String port;
    public String portrait;
    public DeviceConnection transferInfo;
    public int deviceType;
    public int versionNumber;
    public String remark;

    /**
     * 转换为连接信息
     */
    public ConnectInfo toConnectInfo() {
        // transferInfo and remark are not copied, so the returned ConnectInfo carries no link
        // handle or remark.
        ConnectInfo info = new ConnectInfo();
        info.uniqueId = uniqueId;
        info.showName = showName;
        info.deviceType = deviceType;
        info.ip = ip;
        info.portrait = portrait;
        info.port = port;
        info.versionNumber = versionNumber;
        return info;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ConnectInfoWrapper) {
            ConnectInfoWrapper wrapper = (ConnectInfoWrapper) obj;
            // If the other side's id is null or empty, the result is false whatever this
            // instance's id is.
            if (TextUtils.isEmpty(wrapper.uniqueId)) {
                return false;
            } else if (wrapper.uniqueId.equals(this.uniqueId)) {
                return true;
            }
        }
        return false;
    }
}
