/*
 * Listens on UDP port 4446 for peer announcements in JSON, turns each accepted one into a
 * ConnectInfo and hands it to DiscoverManager, and can send this device's own info straight to one
 * peer. init must run first: it creates the send socket, binds a reusable receive socket and
 * creates the multicast lock. startReceive then runs two threads, the receive loop and a sweeper
 * that calls clearExpiredData every 500 ms. Both stop once stopReceive clears the shared running
 * flag, the receive loop only after its blocking receive returns.
 */
package app.discovery.multicast;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import app.AppContext;
import app.connect.model.ConnectInfo;
import app.discovery.DiscoverManager;
import app.transfer.manager.PersistDataManager;

import com.pelnemex.common.logger.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

import org.json.JSONException;
import org.json.JSONObject;

public class MulticastClient implements Runnable {
    private static class InstanceHolder {
        public static final MulticastClient instance = new MulticastClient();
    }

    public static MulticastClient getInstance() {
        return InstanceHolder.instance;
    }

    private WifiManager.MulticastLock multicastLock;
    private boolean running = false;
    private Context context;
    private Thread receiveThread = null;
    private Thread notifyThread = null;
    private DatagramSocket receiveSocket;
    private DatagramPacket receivedPacket = null;
    DatagramSocket sendSocket;
    /**
     * Pause after each accepted packet before the next receive.
     */
    public int sleepIntervalMs = 80;

    private MulticastClient() {
        this.context = null;
    }

    private void createMulticastLock() {
        // Needs the context stored by init, so this only works when called from init.
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        multicastLock = manager.createMulticastLock("MulticastLock");
    }

    public void init(Context context) throws IOException {
        this.context = context;

        Log.d("MulticastClient", "######## MulticastClient #########");
        try {
            sendSocket = new DatagramSocket();
        } catch (SocketException e2) {
            e2.printStackTrace();
        }
        //允许端口复用
        receiveSocket = new DatagramSocket(null);
        receiveSocket.setReuseAddress(true);
        receiveSocket.bind(new InetSocketAddress(4446));
        boolean reuseStatus = receiveSocket.getReuseAddress();
        Log.d("MulticastClient", "REUSEADDR is enabled: " + reuseStatus);
        // Fails init if the reuse option did not stick.
        if (!reuseStatus) {
            throw new IOException("bind socket error");
        }

        createMulticastLock();
    }


    public void receiveLoop() {
        try {
            // Holding the lock lets Wi-Fi deliver multicast and broadcast packets to this socket;
            // it is released once the loop ends.
            if (multicastLock != null) {
                multicastLock.acquire();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            while (this.running) {
                // A fresh 512-byte buffer each pass; a longer datagram is cut to 512 bytes by
                // DatagramPacket.
                byte[] data = new byte[512];
                receivedPacket = new DatagramPacket(data, data.length);
                receiveSocket.receive(receivedPacket);
                data = receivedPacket.getData();
                String jsonContent = new String(data);
                if (TextUtils.isEmpty(jsonContent)) continue;
                ConnectInfo info = new ConnectInfo();
                // A packet that does not parse as JSON is logged and skipped without stopping the
                // loop.
                try {
                    JSONObject jObject = new JSONObject(jsonContent);
                    info.parseJson(jObject);
                } catch (Exception e) {
                    Logger.error(e, "RECEIVE MSG :");
                    continue;
                }
                //过滤组播来自自己的消息,过滤无唯一标识的设备
                if (info.connectType == 5 || TextUtils.isEmpty(info.uniqueId) || info.uniqueId.equals(PersistDataManager.getInstance().getUniqueId()))
                    continue;
                //过滤非本产品的信息
                if (!AppContext.getInstance().getContext().getPackageName().equals(info.packageName)) {
                    continue;
                }
                //本机开启了热点时，直接回复热点网段内的设备
                if (info.ip.startsWith("192.168.43.") && "192.168.43.1".equals(PersistDataManager.getInstance().selfInfo.ip) && PersistDataManager.getInstance().isPaused
                        && (!AppContext.getInstance().isBackground() || AppContext.getInstance().isConnected())) {
                    sendConnectInfo(info.ip);
                }

                //如果有返回，添加设备
                DiscoverManager.getInstance().addDevice(info);
                Thread.sleep(sleepIntervalMs);
            }
        } catch (Exception e) {
            Logger.error(e, "RECEIVE MSG :");
        }

        try {
            if (multicastLock != null) {
                multicastLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendConnectInfo(String ip) throws Exception {
        String json = "";

        try {
            ConnectInfo info = ConnectInfo.createFromCurrent();
            // 如果没有连接上网络，不需要发送信息
            if ("".equals(info.ip) || "0:0:0:0".equals(info.ip)) {
                return;
            }
            json = info.toJson().toString();
        } catch (JSONException e) {
            Log.e("MulticastClient", "ConnectInfo JSON 初始化出错：" + e.getMessage());
        }

        byte[] packetData = json.toString().getBytes();
        DatagramPacket packet = new DatagramPacket(packetData, packetData.length, new InetSocketAddress(ip, 4446));
        sendSocket.send(packet);
    }

    //启动接收进程
    public void startReceive() {
        Logger.info("MulticastClient", "startReceive");
        this.running = true;
        // A thread is started only if none exists or the previous one has died, so repeated calls
        // do not create duplicates.
        if (receiveThread == null || !receiveThread.isAlive()) {
            receiveThread = new Thread(this);
            receiveThread.start();
        }

        if (notifyThread == null || !notifyThread.isAlive()) {
            notifyThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Sweeps expired devices every 500 ms for as long as running stays true.
                    while (MulticastClient.this.running) {
                        DiscoverManager.getInstance().clearExpiredData();

                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            notifyThread.start();
        }
    }

    //停止接收进程
    public void stopReceive() {
        Logger.info("MulticastClient", "stopReceive");
        // Only clears the flag; the sockets stay open and the threads exit on their next check.
        this.running = false;
    }

    @Override
    public void run() {
        Logger.debug("MulticastClient", "run");
        receiveLoop();
    }
}
