/*
 * Repeatedly sends this device's ConnectInfo JSON as one UDP datagram to broadcastAddress on port
 * 4446, the port the multicast client listens on. init creates the socket and must come before
 * startSend. startSend builds the packet once and starts a single sending thread, which sends
 * every sleepIntervalMs while the app state allows. stopSend clears the shared running flag and
 * drops the thread reference. Because the packet is built only at start, later changes to this
 * device's info are not sent until sending is stopped and started again.
 */
package app.discovery.multicast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import app.AppContext;
import app.connect.model.ConnectInfo;
import app.transfer.manager.PersistDataManager;

import com.pelnemex.common.logger.Logger;
import com.pelnemex.transfer.function.wifi.WifiApAdmin;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

import org.json.JSONException;

public class MulticastServer implements Runnable {
    private DatagramSocket socket;
    /**
     * Both this and packet are filled by buildPacket and reused for every send.
     */
    private byte[] packetData = null;
    private Thread sendThread = null;
    private DatagramPacket packet;
    private Context context = null;
    private boolean running = true;
    public int sleepIntervalMs = 5000;
    // 广播地址（系统属性 airmore.broadcast 可改，本机上的运行与测试用环回地址）
    public static String broadcastAddress = System.getProperty("airmore.broadcast", "255.255.255.255");

    private static class InstanceHolder {
        public static final MulticastServer instance = new MulticastServer();
    }

    public void buildPacket() throws Exception {
        String json = "";
        try {
            ConnectInfo info = ConnectInfo.createFromCurrent();
            // With no address it posts message 2 and clears running, so startSend returns without
            // starting a thread; the handler shown acts only on message 1.
            if ("".equals(info.ip) || "0:0:0:0".equals(info.ip)) {
                messageHandler.sendEmptyMessage(2);
                running = false;
                return;
            }
            Log.i("MulticastServer", "ConnectInfo:" + info.toString());
            json = info.toJson().toString();
        } catch (JSONException e) {
            Log.e("MulticastServer", "ConnectInfo JSON 初始化出错：" + e.getMessage());
        }

        packetData = json.toString().getBytes();
        packet = new DatagramPacket(packetData, packetData.length, new InetSocketAddress(broadcastAddress, 4446));
    }

    public static MulticastServer getInstance() {
        return InstanceHolder.instance;
    }

    public void init(Context context) throws Exception {
        this.context = context;

        try {
            socket = new DatagramSocket();
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    private MulticastServer() {
        Log.d("MulticastServer", "######## MulticastServer ##########");
    }

    /**
     * Bound to the main looper so the toast for message 1, whose obj must be a non-empty String,
     * is shown on the UI thread.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.obj == null) {
                        return;
                    }
                    String message = (String) msg.obj;
                    if (TextUtils.isEmpty(message)) {
                        return;
                    }
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    public boolean isSending() {
        // Reports whether a thread reference is held, which stopSend clears, not whether the
        // thread is still alive.
        return sendThread != null;
    }

    public void startSend() throws Exception {
        Logger.debug("MulticastServer", "startSend");
        this.running = true;
        // If a thread is already held, a second call only sets running back to true.
        if (sendThread == null) {
            buildPacket();
            if (!running) {
                return;
            }
            sendThread = new Thread(this);
            sendThread.start();
        }
    }

    public void stopSend() {
        Logger.debug("MulticastServer", "stopSend");
        this.running = false;
        // Dropping the reference lets the next startSend rebuild the packet and start a new
        // thread; the old one exits after its current sleep.
        sendThread = null;
    }

    @Override
    public void run() {
        Logger.debug("MulticastServer", "run");
        while (running) {
            //处于后台且没有连接上时跳过
            if (AppContext.getInstance().isBackground() && !AppContext.getInstance().isConnected() || !PersistDataManager.getInstance().isPaused) {
                continue;
            }
            sendOnce();

        }
    }

    private void sendOnce() {
        try {
            // No broadcast while this device's own hotspot is on, but the sleep still runs; with
            // 5000 ms that gives at most one send every 5 seconds.
            if (!WifiApAdmin.isApEnabled(context)) {
                socket.send(packet);
            }
            Thread.sleep(sleepIntervalMs);
        } catch (Exception e) {

        }
    }
}
