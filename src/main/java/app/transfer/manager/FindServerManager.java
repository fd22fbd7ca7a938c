/*
 * Starts and stops LAN discovery through the multicast client and server singletons, and exposes
 * the device map that DeviceManager keeps. init must run before the start and stop calls so both
 * multicast objects are set up. Sending (finding servers) and receiving (mutual discovery) are
 * switched separately, so a caller can run either or both.
 */
package app.transfer.manager;

import android.content.Context;

import androidx.collection.SimpleArrayMap;

import app.connect.manager.DeviceManager;
import app.connect.model.ConnectInfo;
import app.discovery.multicast.MulticastClient;
import app.discovery.multicast.MulticastServer;

import com.pelnemex.common.logger.Logger;

public class FindServerManager {

    public static FindServerManager getInstance() {
        return InstanceHolder.a;
    }

    /**
     * 初始化局域网查找手机电脑服务及广播寻找服务机。
     *
     * @param mContext 上下文
     */
    public void init(Context mContext) {
        // An exception from either init is logged, not rethrown, so a failure in the client init
        // also skips the server init.
        try {
            MulticastClient.getInstance().init(mContext);
            MulticastServer.getInstance().init(mContext);

        } catch (Exception e) {
            Logger.exception(e, "FindServerManager init");
        }
    }

    /**
     * 获取服务机
     */
    public SimpleArrayMap<String, ConnectInfo> getServerMap() {
        // Returns DeviceManager's device map itself, keyed by String, so readers see whatever
        // DeviceManager currently holds.
        return DeviceManager.getInstance().getDevices();
    }

    /**
     * 开启查询服务器
     */
    public void startFindServer() {
        try {
            MulticastServer.getInstance().startSend();
        } catch (Exception e) {
            Logger.exception(e, "FindServerManager startFindServer");
        }
    }

    /**
     * 停止相互发现
     */
    public void stopFindServerLink() {
        // Unlike the sender methods, the receiver start and stop are not wrapped in try, so any
        // exception reaches the caller.
        MulticastClient.getInstance().stopReceive();
    }

    /**
     * 关闭查询服务器
     */
    public void stopFindServer() {
        try {
            MulticastServer.getInstance().stopSend();
        } catch (Exception e) {
            Logger.exception(e, "FindServerManager stopFindServer");
        }
    }

    /**
     * 开启相互发现
     */
    public void startFindServerLink() {
        // Starts the receive side that stopFindServerLink ends.
        MulticastClient.getInstance().startReceive();
    }

    private static class InstanceHolder {
        public static final FindServerManager a = new FindServerManager();
    }
}
