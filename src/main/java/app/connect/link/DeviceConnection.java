/*
 * WebSocket client to an authorized device's channel endpoint. setCallback both registers the
 * callback and starts the connection on a background task, which then reports onConnected or
 * onFailed. send drops a command silently unless the socket is open. Incoming text and binary
 * frames are ignored until startReceive is called; after that they go to OrderManager along with
 * the connection. close sets closed first, so the onClose that follows reports no error, while any
 * other close calls onError.
 */
package app.connect.link;

import app.connect.model.ConnectInfo;
import app.transfer.manager.OrderManager;

import com.pelnemex.common.logger.Logger;
import com.pelnemex.common.thread.TaskExecutor;

import java.io.IOException;
import java.net.URI;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.websocket.WebSocket;
import org.eclipse.jetty.websocket.WebSocketClient;
import org.eclipse.jetty.websocket.WebSocketClientFactory;

/**
 * 到已授权设备 /channel.do 的连接：发送指令，startReceive() 之后收到的指令交给 OrderManager
 */
public class DeviceConnection implements WebSocket.OnTextMessage, WebSocket.OnBinaryMessage {

    public interface ConnectionCallback {
        /** 已建立的连接被对方断开 */
        void onError();

        void onConnected();

        /** 连接建立失败 */
        void onFailed();
    }

    private static WebSocketClientFactory factory;

    private final ConnectInfo connectInfo;
    private ConnectionCallback callback;
    private volatile Connection connection;
    private volatile boolean receiving;
    private volatile boolean closed;

    public DeviceConnection(ConnectInfo connectInfo) {
        this.connectInfo = connectInfo;
    }

    /**
     * All clients share one factory that is created and started on first use. The method is
     * synchronized so that two first connections cannot create two factories. DeviceConnection2
     * also gets its clients here.
     */
    static synchronized WebSocketClient newClient() throws Exception {
        if (factory == null) {
            factory = new WebSocketClientFactory();
            factory.start();
        }
        WebSocketClient client = factory.newWebSocketClient();
        // 1600 * 1024 = 1,638,400 bytes, used as the frame limit for text and binary alike.
        client.setMaxTextMessageSize(1600 * 1024);
        client.setMaxBinaryMessageSize(1600 * 1024);
        return client;
    }

    /**
     * 设置回调并开始连接
     */
    public void setCallback(ConnectionCallback callback) {
        this.callback = callback;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    URI uri = new URI("ws://" + connectInfo.ip + ":" + connectInfo.port + "/channel.do");
                    // Blocks this worker for at most 10 seconds. A timeout throws, so it lands in
                    // the catch and is reported as onFailed.
                    newClient().open(uri, DeviceConnection.this).get(10, TimeUnit.SECONDS);
                    DeviceConnection.this.callback.onConnected();
                } catch (Exception e) {
                    Logger.error(e, "DeviceConnection connect " + connectInfo.ip);
                    DeviceConnection.this.callback.onFailed();
                }
            }
        });
    }

    public void startReceive() {
        receiving = true;
    }

    public boolean isConnected() {
        return connection != null && connection.isOpen();
    }

    public void send(String msg) {
        try {
            if (isConnected()) {
                connection.sendMessage(msg);
            }
        } catch (IOException e) {
            Logger.error(e, "DeviceConnection send");
        }
    }

    public void close() {
        closed = true;
        if (connection != null) {
            connection.close();
        }
    }

    @Override
    public void onOpen(Connection connection) {
        this.connection = connection;
        // Idle timeout of 3,600,000 ms, which is one hour.
        connection.setMaxIdleTime(3600000);
    }

    @Override
    public void onClose(int closeCode, String message) {
        Logger.debug("DeviceConnection", "onClose " + closeCode + " " + message);
        // The closed flag separates a close asked for through close() from one caused by the peer
        // or the network.
        if (!closed && callback != null) {
            callback.onError();
        }
    }

    @Override
    public void onMessage(String data) {
        if (receiving) {
            OrderManager.getInstance().handleMessage(connection, data);
        }
    }

    @Override
    public void onMessage(byte[] data, int offset, int length) {
        // Binary frames are decoded with the platform default charset and then handled exactly
        // like text.
        onMessage(new String(data, offset, length));
    }
}
