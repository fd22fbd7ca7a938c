/*
 * WebSocket endpoint for the "/channel.do" control channel. Each accepted upgrade creates a
 * ChannelClient that is kept in a static list shared by all helpers. Static helpers broadcast text
 * or UTF-8 bytes to those clients and close and remove them. doWebSocketConnect refuses new links
 * when linking is disabled, or when a single-device busy session is held by another IP. Each
 * ChannelClient hands incoming text and binary frames to OrderManager. When a client closes, it
 * removes itself, disconnects the matching device and reports the closed link.
 */
package com.pelnemex.transfer.function.jetty.servlet;

import android.util.Log;

import app.connect.manager.ConnectedDeviceManager;
import app.connect.model.ConnectInfo;
import app.connect.model.ConnectInfoWrapper;
import app.transfer.manager.NotifyManager;
import app.transfer.manager.OrderManager;
import app.transfer.manager.PersistDataManager;
import app.file.util.AppInfo;

import com.pelnemex.common.thread.TaskExecutor;
import com.pelnemex.common.logger.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.websocket.WebSocket;
import org.eclipse.jetty.websocket.WebSocketServlet;

public class ChannelSocketServlet extends WebSocketServlet {
	private static final long serialVersionUID = 1L;

	private static final String TAG = "ChannelSocketServlet";
	/**
	 * Copy-on-write, so the broadcast loops iterate a snapshot while connections are added or
	 * removed from other threads.
	 */
	private static List<ChannelClient> clients = new CopyOnWriteArrayList<>();
	/**
	 * Checked first on every connect attempt; when false, every upgrade is refused.
	 */
	public static boolean isCanBeLink = true; //是否允许被连接

	private int time = 0;
	private int outTimeCount = 0;

	public static void closeClients() {
	    for (ChannelClient client : clients) {
            WebSocket.Connection connection = client.getConnection();
            if (connection != null && connection.isOpen()) {
                connection.close();
            }
        }

        // Cleared after the loop, whether or not each connection was open.
        clients.clear();
    }

	public static List<ChannelClient> getClients() {
		return clients;
	}

	public static void removeClient(ChannelClient client) {
		Log.d(TAG, "removeClient");

		WebSocket.Connection connection = client.getConnection();
		if (connection != null && connection.isOpen()) {
			connection.close();
		}
		// remove would be a no-op for an absent client anyway; the connection is closed first in
		// either case.
		if (clients.contains(client)) {
		    clients.remove(client);
        }
	}

	/**
	 * 根据ip 标示移除client
	 */
	public static void removeClient(String uniqueID) {
		// The argument is compared with each client's clientIp; only the first match is closed and
		// removed, after the loop, through removeAll.
		Log.d(TAG, "removeClient unique:" + uniqueID);


        List<ChannelClient> remove = new ArrayList<>();

		for(final ChannelClient client : clients) {
			if (uniqueID.equals(client.clientIp)) {
                //移除连接
                WebSocket.Connection connection = client.getConnection();
                if (connection != null && connection.isOpen()) {
                    connection.close();
                }
                remove.add(client);

                Log.d(TAG, "find this client is close uniqueID:" + uniqueID);
                break;
            }
        }

        clients.removeAll(remove);
	}

	public static void sendMsgToClient(final String str) {
		// Runs on the "sendMsg" executor, so the caller returns at once; each client receives the
		// string as a binary frame of UTF-8 bytes.
		TaskExecutor.getExecutor("sendMsg").execute(new Runnable() {

			@Override
			public void run() {
				try {
					if (clients != null && clients.size() > 0) {


						for (ChannelClient client : clients) {

							byte[] msgStr = str.getBytes("utf-8");
                            client.getConnection().sendMessage(msgStr, 0, msgStr.length);
						}
					}
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
		});
	}

	/**
	 * Synchronous text broadcast that skips null or closed connections; each send first sets a
	 * 3600000 ms (one hour) idle timeout, and an IOException is logged before the loop moves on to
	 * the next client.
	 */
	public static void sendMessage(String msgStr) {
		if (msgStr == null) {
			return;
		}
		for (ChannelClient ChannelClient : clients) {
			WebSocket.Connection connection = ChannelClient.getConnection();

			try {
				Log.d(TAG, "sendMsg : " + msgStr);
				if (connection != null && connection.isOpen()) {
					connection.setMaxIdleTime(3600000);
					connection.sendMessage(msgStr);
				}
			} catch (IOException e) {
				Log.e(TAG, "sendMessage() exception : " + e.getLocalizedMessage());
				e.printStackTrace();
			}
		}
	}


	/**
	 * 客户端建立连接时 调用
	 */
	@Override
	public WebSocket doWebSocketConnect(HttpServletRequest request, String protocol) {

		if (!isCanBeLink) {
			// Returning null refuses the WebSocket upgrade for this request.
			return null;
		}

		Logger.debug(TAG, "doWebSocketConnect isOnlyOneByOne:" + PersistDataManager.getInstance().isBusy + "MAX_LINK_DEVICE_COUNT" + AppInfo.threadCount);

		//判断是否为独立通信 检测到客户端IP 是否请求当前接口
		if (PersistDataManager.getInstance().isBusy && AppInfo.threadCount == 1) {
		    Logger.debug(TAG, "doWebSocketConnect 客户端数量:" + ConnectedDeviceManager.getInstance().getDeviceCount());

			// In busy mode with a limit of one device, only the first connected device's IP may
			// open the channel; if no device is connected, any IP is accepted.
			if (ConnectedDeviceManager.getInstance().getDeviceCount() > 0) {
				String ip = ConnectedDeviceManager.getInstance().getDevices().get(0).ip;
				Logger.debug(TAG, "doWebSocketConnect 客户端ip：" + ip + "现在请求的ip:" + request.getRemoteAddr());
				if (!request.getRemoteAddr().equals(ip)) {
					Logger.debug(TAG, "doWebSocketConnect 拦截请求!");
					return null;
				}

			}
		}

		Log.d(TAG, "doWebSocketConnect request:" + request.getRemoteAddr() + "protocol:" + protocol);

		// The client is keyed by its remote address; its connection is only filled in later by
		// onOpen, so getConnection() returns null until then.
		ChannelClient client = new ChannelClient(request.getRemoteAddr());
		clients.add(client);

		return client;
	}

	public class ChannelClient implements WebSocket.OnBinaryMessage, WebSocket.OnTextMessage {
		private Connection connection;
		public String clientIp;

		public ChannelClient(String ip) {
			clientIp = ip;
		}

        public Connection getConnection() {
            return connection;
        }

        @Override
		public void onClose(int closeCode, String message) {
			// The device is looked up before removeClient so that it can still be disconnected and
			// reported.
			ConnectInfoWrapper wrapper = ConnectedDeviceManager.getInstance().findDeviceByIp(clientIp);
			Logger.debug(TAG, "ChannelSocket onClose closeCode:" + closeCode + "message:" + message + "device:" + (wrapper == null ? "null" : wrapper.showName) + "IP:" + clientIp);
			removeClient(this);

			//通知客户端连接断开
            ConnectInfo connectInfo = null;
            if (wrapper != null) {
                ConnectedDeviceManager.getInstance().disconnectDevice(wrapper.uniqueId);
                connectInfo = wrapper.toConnectInfo();
            }
            // Called even when no device matched, with a null ConnectInfo.
            NotifyManager.getInstance().notifyLinkClosed(connectInfo, 0);
        }

		@Override
		public void onMessage(byte[] bytes, int i, int i1) {
			Log.d(TAG,"onMessage bytes:"+bytes.length+"i:"+i+"i1:"+i1);

			// Decodes i1 bytes starting at offset i with the platform default charset, which is
			// UTF-8 on Android.
			String bytesMsg = new String(bytes, i ,i1);
			OrderManager.getInstance().handleMessage(connection,bytesMsg);
		}

		@Override
		public void onOpen(Connection connection) {
			Logger.debug(TAG, "ChannelSocket onOpen");
			this.connection = connection;
			// Binary frames are capped at 1600 × 1024 = 1,638,400 bytes.
			connection.setMaxBinaryMessageSize(1600 * 1024);

			// The link-opened notice is sent only if the device was already registered under this
			// IP.
			ConnectInfoWrapper wrapper = ConnectedDeviceManager.getInstance().findDeviceByIp(clientIp);
			if (wrapper != null) {
                Logger.debug(TAG, "onOpen !");
                //通知客户端设备
                NotifyManager.getInstance().notifyLinkOpened(wrapper.toConnectInfo(), false);

            } else {
			    Logger.debug(TAG, "onOpen but Client not link!");
            }
		}

		@Override
		public void onMessage(String msg) {
			//处理客户端发来的ws指令
			OrderManager.getInstance().handleMessage(connection, msg);
		}
	}
}
