/*
 * WebSocket client to a device found on the radar, using its find endpoint and DeviceConnection's
 * shared client factory. setConnectionCallback starts the connection on a background task.
 * requestUserInfo sends ActionType 12; a reply of ActionType 14 that carries HeadData is
 * Base64-decoded and saved as the peer's portrait. requestAuthorization sends ActionType 40, then
 * blocks on a queue that onMessage fills with the Result of an ActionType 42 reply.
 */
package app.connect.link;

import android.text.TextUtils;
import android.util.Base64;

import app.connect.model.ConnectInfo;
import app.file.util.Md5Util;
import app.file.util.StorageUtil;
import app.transfer.data.UserBiz;
import app.transfer.manager.NotifyManager;

import com.pelnemex.common.logger.Logger;
import com.pelnemex.common.thread.TaskExecutor;
import com.pelnemex.transfer.function.db.bean.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.websocket.WebSocket;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 到雷达上发现的设备 /find.do 的连接：取对方头像（ActionType 12/14），请求连接授权（ActionType 40/42）
 */
public class DeviceConnection2 implements WebSocket.OnTextMessage, WebSocket.OnBinaryMessage {

    public interface ConnectionCallback {
        void onConnected(DeviceConnection2 connection);

        void onConnectFailed();

        void onDisconnected(DeviceConnection2 connection);
    }

    public ConnectInfo connectInfo;
    private ConnectionCallback callback;
    private volatile Connection connection;
    /**
     * Carries the Result of a 42 reply from the thread that delivers messages to the thread
     * waiting in requestAuthorization.
     */
    private final BlockingQueue<Integer> authResults = new LinkedBlockingQueue<>();

    public DeviceConnection2(ConnectInfo connectInfo) {
        this.connectInfo = connectInfo;
    }

    /**
     * 设置回调并开始连接
     */
    public void setConnectionCallback(ConnectionCallback callback) {
        this.callback = callback;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    URI uri = new URI("ws://" + connectInfo.ip + ":" + connectInfo.port + "/find.do");
                    DeviceConnection.newClient().open(uri, DeviceConnection2.this).get(10, TimeUnit.SECONDS);
                    DeviceConnection2.this.callback.onConnected(DeviceConnection2.this);
                } catch (Exception e) {
                    Logger.error(e, "DeviceConnection2 connect " + connectInfo.ip);
                    DeviceConnection2.this.callback.onConnectFailed();
                }
            }
        });
    }

    public void requestUserInfo() {
        send("{\"ActionType\":12,\"DeviceType\":2}");
    }

    /**
     * 请求对方授权连接，等待对方用户的选择：1 同意，2 拒绝，4 设备已满；没有回复时 3
     */
    public int requestAuthorization(int connectType) {
        // Clearing first discards results that came in after an earlier request had stopped
        // waiting.
        authResults.clear();
        try {
            JSONObject json = new JSONObject();
            json.put("ActionType", 40);
            json.put("DeviceType", 2);
            json.put("ShowName", ConnectInfo.createFromCurrent().showName);
            json.put("ConnectType", connectType);
            send(json.toString());
            // Waits at most 20 seconds. A timeout yields null, which maps to 3, the same value
            // returned on a JSON error or an interrupt.
            Integer result = authResults.poll(20, TimeUnit.SECONDS);
            return result == null ? 3 : result;
        } catch (JSONException | InterruptedException e) {
            return 3;
        }
    }

    public void stop() {
        if (connection != null) {
            connection.close();
        }
    }

    private void send(String msg) {
        try {
            if (connection != null && connection.isOpen()) {
                connection.sendMessage(msg);
            }
        } catch (IOException e) {
            Logger.error(e, "DeviceConnection2 send");
        }
    }

    // 保存对方头像，更新用户信息并刷新雷达
    private void saveHead(String headData) throws IOException {
        // The file is named after the peer's uniqueId, so a new head from the same device
        // overwrites the previous file.
        String path = StorageUtil.portraitPath + File.separator + connectInfo.uniqueId + ".png";
        FileOutputStream out = new FileOutputStream(path);
        try {
            out.write(Base64.decode(headData, Base64.DEFAULT));
        } finally {
            out.close();
        }
        // connectInfo gets the path and the MD5 of the saved file even when no stored user
        // matches; a stored user, if found, gets the same two values.
        connectInfo.portrait = path;
        connectInfo.md5 = Md5Util.md5File(path);
        UserInfo user = UserBiz.getInstance().getUser(connectInfo.uniqueId);
        if (user != null) {
            user.setPortrait(path);
            user.setMd5(connectInfo.md5);
            UserBiz.getInstance().updateUser(user);
        }
        NotifyManager.getInstance().notifyGroupChanged();
    }

    @Override
    public void onOpen(Connection connection) {
        this.connection = connection;
    }

    @Override
    public void onClose(int closeCode, String message) {
        // Reported for every close, including one asked for through stop.
        callback.onDisconnected(this);
    }

    @Override
    public void onMessage(String data) {
        try {
            JSONObject json = new JSONObject(data);
            int actionType = json.getInt("ActionType");
            if (actionType == 42) {
                authResults.offer(json.getInt("Result"));
            } else if (actionType == 14 && !TextUtils.isEmpty(json.optString("HeadData"))) {
                saveHead(json.getString("HeadData"));
            }
        } catch (JSONException | IOException e) {
            Logger.error(e, "DeviceConnection2 onMessage");
        }
    }

    @Override
    public void onMessage(byte[] data, int offset, int length) {
        // Binary frames are decoded with the platform default charset and handled as text.
        onMessage(new String(data, offset, length));
    }
}
