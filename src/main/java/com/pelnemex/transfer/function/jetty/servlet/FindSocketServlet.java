/*
 * Runs a Jetty WebSocket endpoint through which remote devices discover this device and ask it for
 * data. Each accepted upgrade creates a FindClient tagged with the caller's remote address, which
 * joins the shared static client list only in onOpen and leaves it on close or through
 * removeClient. Incoming text and binary frames are parsed as JSON and dispatched on ActionType:
 * 12 is answered with a Base64 PNG thumbnail of the own portrait as ActionType 14, and 40 with an
 * ActionType 42 authorization result, possibly after a user confirmation callback. Static helpers
 * broadcast to the registered clients, either on the caller's thread or on a named executor.
 */
package com.pelnemex.transfer.function.jetty.servlet;

import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import app.AppContext;
import app.callback.CallbackRegistry;
import app.connect.manager.ConnectedDeviceManager;
import app.file.util.AppInfo;
import app.file.util.NumberUtil;
import app.transfer.manager.PersistDataManager;

import com.pelnemex.common.image.BitmapUtil;
import com.pelnemex.common.logger.Logger;
import com.pelnemex.common.thread.TaskExecutor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.websocket.WebSocket;
import org.eclipse.jetty.websocket.WebSocketServlet;
import org.json.JSONException;
import org.json.JSONObject;

public class FindSocketServlet extends WebSocketServlet {

    private static final String TAG = "FindSocketServlet";

    private static final long serialVersionUID = 1L;


    /**
     * Copy-on-write, so broadcasts and closeClients iterate a snapshot while onOpen and onClose
     * add or remove clients from other threads.
     */
    private static List<FindClient> mClients = new CopyOnWriteArrayList<>();

    /**
     * Checked only in doWebSocketConnect: setting it to false refuses new upgrades but leaves
     * already registered clients connected.
     */
    public static boolean isCanBeFind = true;


    /**
     * Closing a connection can fire onClose, which calls removeClient while this loop still runs
     * on its snapshot; the final clear empties the list even if those callbacks have not run yet.
     */
    public static void closeClients() {
        for (FindClient client : mClients) {
            WebSocket.Connection conn = client.getConnection();
            if (conn != null && conn.isOpen()) {
                conn.close();
            }
        }
        mClients.clear();

    }

    /**
     * Hands out the live registry, not a copy, so changes made by callers affect every broadcast.
     */
    public static List<FindClient> getClients() {
        return mClients;
    }

    /**
     * Also reached from onClose, where the connection is usually no longer open, so only the list
     * removal takes effect there.
     */
    public static void removeClient(FindSocketServlet.FindClient client) {
        Log.d("FindSocketServlet", "removeClient");
        WebSocket.Connection conn = client.getConnection();
        if (conn != null && conn.isOpen()) {
            conn.close();
        }
        if (mClients.contains(client)) {
            mClients.remove(client);
        }
    }

    /**
     * Matches on uniqueId, which holds the remote address, and stops at the first match. If two
     * clients share an address, only one of them is closed and removed.
     */
    public static void removeClient(String unique) {
        Log.d("FindSocketServlet", "removeClient unique:" + unique);
        List<FindSocketServlet.FindClient> removeList = new ArrayList<FindSocketServlet.FindClient>();
        for (FindSocketServlet.FindClient itclient : mClients) {
            if (unique.equals(itclient.uniqueId)) {
                WebSocket.Connection conn = itclient.getConnection();
                if (conn != null && conn.isOpen()) {
                    conn.close();
                }
                removeList.add(itclient);
                Log.d("FindSocketServlet", "find this client is close uniqueID:" + unique);
                break;
            }
        }
        mClients.removeAll(removeList);
    }

    /**
     * Sends synchronously on the caller's thread. Clients whose connection is missing or closed
     * are skipped, and an IOException on one client is logged without stopping the loop.
     */
    public static void sendMessage(String message) {
        if (message == null) {
            return;
        }

        for (FindClient client : mClients) {
            WebSocket.Connection conn = client.getConnection();
            try {
                Log.d("FindSocketServlet", "sendMsg: " + message);
                if (conn == null || !conn.isOpen()) {
                    continue;
                }
                // Raises the idle timeout to 3600000 ms, one hour, before each send so the
                // connection is not dropped for inactivity.
                conn.setMaxIdleTime(3600000);
                byte[] data = (message).getBytes();
                conn.sendMessage(data, 0, data.length);
            } catch (IOException e) {
                Log.e("FindSocketServlet", "sendMessage() exception : "+e.getLocalizedMessage());
                e.printStackTrace();
            }
        }

    }

    /**
     * Sends asynchronously on the "sendFindMsg" executor. The try block wraps the whole loop, so
     * an exception for one client skips every client after it.
     */
    public static void sendMsgToClient(final String msg) {
        TaskExecutor.getExecutor("sendFindMsg").execute(new Runnable() {
            public void run() {
                try {
                    if ((FindSocketServlet.mClients != null) && (FindSocketServlet.mClients.size() > 0)) {
                        for (FindSocketServlet.FindClient client : FindSocketServlet.mClients) {
                            byte[] data = msg.getBytes("utf-8");
                            client.getConnection().sendMessage(data, 0, data.length);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Returning null makes Jetty refuse the upgrade. The new client is only registered later, in
     * onOpen.
     */
    public WebSocket doWebSocketConnect(HttpServletRequest request, String protocol) {
        Log.d("FindSocketServlet", "doWebSocketConnect request:" + request.getRemoteAddr() + "protocol:" + protocol);
        if (!isCanBeFind) {
            return null;
        }
        FindClient fc = new FindClient(request.getRemoteAddr());
        return fc;
    }



    /**
     * Inner, non-static class: each instance handles one remote connection, and its replies always
     * go back over that same connection.
     */
    public class FindClient  implements WebSocket.OnBinaryMessage, WebSocket.OnTextMessage {
        private WebSocket.Connection connection;
        public String uniqueId;

        public FindClient(String remoteAddr) {
            this.uniqueId = remoteAddr;
        }
        /**
         * A missing key or malformed text throws JSONException, which is logged and ends handling.
         * The trailing log line is reached only when the switch completes without returning early.
         */
        private void handleMessage(String data){
            Log.d("FindSocketServlet", "doReceiveMsg:" + data);
            JSONObject jo;
            try {
                jo = new JSONObject(data);
                int actionType = jo.getInt("ActionType");
                switch (actionType) {
                    case 12: // head image request, answered with action type 14
                        int deviceType = jo.getInt("DeviceType");
                        JSONObject returnObject = new JSONObject();
                        returnObject.put("ActionType", 14);
                        // If no own info or portrait is set, no reply is sent at all.
                        if ((PersistDataManager.getInstance().selfInfo == null) || (PersistDataManager.getInstance().selfInfo.portrait == null)) {
                            Logger.info("FindSocketServlet", "引用丢失");
                            return;
                        }
                        // A purely numeric portrait value is treated as invalid, and the request
                        // gets no reply.
                        if (NumberUtil.isNumeric(PersistDataManager.getInstance().selfInfo.portrait)) {
                            Logger.info("FindSocketServlet", "头像错误请求");
                            return;
                        }
                        Bitmap head_bitmap = BitmapUtil.getThumbnail(PersistDataManager.getInstance().selfInfo.portrait, 100, 100);
                        if (head_bitmap == null)
                            Logger.info("FindSocketServlet", "文件不存在");
                        byte[] bytes = BitmapUtil.bitmapToPngBytes(head_bitmap);
                        if (bytes == null) {
                            Logger.info("FindSocketServlet", "转换出错!");
                            return;
                        }
                        // Base64.DEFAULT inserts line breaks every 76 characters; JSONObject
                        // escapes them inside the string value.
                        returnObject.put("HeadData", Base64.encodeToString(bytes, Base64.DEFAULT));
                        // deviceType is only logged by sendString and does not change what is
                        // sent.
                        sendString(returnObject.toString(), deviceType);
                        break;
                    case 40: // authorization check request
                        int deviceType2 = jo.getInt("DeviceType");
                        String showName = jo.getString("ShowName");

                        // A reply is sent when the check is disabled, when any connect type is
                        // allowed, or when ConnectType is "4". A missing ConnectType counts as
                        // "4". For example, ConnectType 2 with the check enabled and not every
                        // type allowed gets no reply.
                        if (AppContext.getInstance().isConnectTypeCheckEnabled()) {
                            Logger.info("FindSocketServlet", "ACTION_TYPE_CHECK_AUTHORIZATION_REQ");
                            if (AppContext.getInstance().isAnyConnectTypeAllowed()) {
                                replyAuthorization(showName, deviceType2);
                                return;
                            }
                            String connectType2 = jo.has("ConnectType") ? String.valueOf(jo.getInt("ConnectType")) : "4";
                            if (!("4".equals(connectType2)))
                                return;
                        }
                        replyAuthorization(showName, deviceType2);
                    default:
                        break;
                }
            } catch (JSONException e) {
                Logger.error("client send msg no json error:" + e.getLocalizedMessage());
                return;
            }
            Logger.info("FindSocketServlet", "onMessage@@-->" + jo.toString());
        }
        @Override
        public void onClose(int closeCode, String message) {

            // Invoked by Jetty when the socket closes; closes and unregisters this client.
            FindSocketServlet.removeClient(this);
        }

        @Override
        public void onMessage(String data) {
            handleMessage(data);
        }

        @Override
        public void onMessage(byte[] data, int offset, int length) {
            Log.d("FindSocketServlet", "onMessage bytes:" + data.length + "i:" + offset + "i1:" + length);
            // Decodes the bytes with the platform default charset, which is UTF-8 on Android,
            // before passing them to the same JSON handling as text frames.
            String text = new String(data,offset,length);
            handleMessage(text);
        }

        @Override
        public void onOpen(WebSocket.Connection conn) {
            Logger.info("FindSocketServlet", "FindSocket onOpen");
            // The connection is stored before the client is listed, so broadcasts do not see a
            // listed client whose connection is still null.
            this.connection = conn;
            FindSocketServlet.mClients.add(this);
        }

        public WebSocket.Connection getConnection() {

            return this.connection;
        }
        /**
         * Three outcomes. If capacity would be exceeded, Result is 4: with threadCount 3 and 3
         * connected devices, 3 + 1 > 3. With confirmation enabled, the reply is deferred to the
         * user's choice. Otherwise Result is 1.
         */
        private void replyAuthorization(final String showName,final int deviceType) {
            String mUserAction = null;
            if (ConnectedDeviceManager.getInstance().getDeviceCount() + 1 > AppInfo.threadCount) {
                // too many devices connected: result 4
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("ActionType", 42);
                    jo.put("Result", 4);
                    mUserAction = jo.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    mUserAction = "";
                }
            } else if (AppContext.getInstance().isConfirmConnectEnabled()) {
                // the answer is sent once the user has accepted or refused
                CallbackRegistry.getInstance().setIndexListener(new CallbackRegistry.IndexListener() {
                    @Override
                    public void onIndex(int index) {
                        try {
                            JSONObject jo = new JSONObject();
                            jo.put("ActionType", 42);
                            jo.put("Result", index);
                            String userAction = jo.toString();
                            Log.d("FindSocketServlet", "用户那边已经响应");
                            sendString(userAction, deviceType);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The index listener is set before the prompt is raised, so a synchronous answer
                // still finds it; the reply carries the chosen index as Result and returns early.
                CallbackRegistry.getInstance().getMessageListener().onMessage(showName);
                return;
            } else {
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("ActionType", 42);
                    jo.put("Result", 1);
                    mUserAction = jo.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    mUserAction = "";
                }
            }
            Log.d("FindSocketServlet", "用户那边已经响应");
            // If building the JSON failed, mUserAction is "" and an empty frame is sent.
            sendString(mUserAction, deviceType);
        }
        /**
         * Sends the string as a binary frame over this client's own connection; failures are
         * logged and not rethrown.
         */
        public void sendString(String msg, int deviceType) {
            Logger.info("FindSocketServlet", "sendMsg:" + msg + "deviceType:" + deviceType);
            try {
                byte[] bytes = msg.getBytes();
                connection.sendMessage(bytes, 0, bytes.length);

            } catch (Exception e) {
                Logger.error("FindSocketServletsendMsg error:" + e.getLocalizedMessage());
            }
        }
    }
}
