/*
 * Keeps the registry of peer devices this app is linked to, keyed by each peer's unique id, and
 * sends JSON messages to them over their connections. A peer usually arrives through
 * checkAuthorization, which asks it for permission over HTTP or through a DeviceConnection2 and,
 * on success, calls addDevice. addDevice filters the request, and linkDevice opens a
 * DeviceConnection, records the peer in the user store and puts a wrapper into the shared map.
 * Connection callbacks drive the rest: on connect the peer is sent this device's info and the list
 * of other peers, and on error or failure its entry is closed and removed.
 */
package app.connect.manager;

import androidx.collection.SimpleArrayMap;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.AppContext;
import app.connect.link.DeviceConnection;
import app.connect.link.DeviceConnection2;
import app.connect.model.ConnectInfo;
import app.connect.model.ConnectInfoWrapper;
import app.file.util.AppInfo;
import app.file.util.Md5Util;
import app.file.util.NumberUtil;
import app.file.util.StorageUtil;
import app.file.util.StringUtil;
import app.transfer.data.DownloadBiz;
import app.transfer.data.TaskBiz;
import app.transfer.data.UserBiz;
import app.transfer.manager.NotifyManager;
import app.transfer.manager.PersistDataManager;

import com.pelnemex.common.logger.Logger;
import com.pelnemex.common.thread.TaskExecutor;
import com.pelnemex.transfer.function.db.bean.DownloadInfo;
import com.pelnemex.transfer.function.db.bean.TaskInfo;
import com.pelnemex.transfer.function.db.bean.UserInfo;
import com.pelnemex.transfer.function.jetty.servlet.ChannelSocketServlet;
import com.pelnemex.transfer.function.transfer.manager.TransferInfoManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectedDeviceManager {

    /**
     * Initialization-on-demand holder: the JVM creates the single instance when getInstance first
     * touches this class, and class loading makes that creation thread-safe without explicit
     * locking.
     */
    private static class Holder {
        public static final ConnectedDeviceManager instance = new ConnectedDeviceManager();
    }

    public static ConnectedDeviceManager getInstance() {
        return Holder.instance;
    }

    /**
     * The body is empty, so nothing here has to be called before the other methods; the map below
     * is ready as soon as the instance exists.
     */
    public void init(Context mContext) {

    }

    /**
     * Maps a peer's uniqueId to its wrapper, which holds the live DeviceConnection. Every read and
     * write locks on this map itself, separately from the method-level lock that addDevice and
     * linkDevice take on the manager instance.
     */
    private SimpleArrayMap<String, ConnectInfoWrapper> connectedDevices = new SimpleArrayMap<String, ConnectInfoWrapper>();

    private static final String TAG = "ConnectedDeviceManager";

    /**
     * 添加一个新连接的设备
     */
    public synchronized ConnectInfoWrapper addDevice(final ConnectInfo connectedDeviceInfo, final boolean isPasSerror) {

        // When PersistDataManager reports busy and AppInfo.threadCount is 1, only one peer is
        // allowed. A request is admitted only if its ip equals the ip of the first client on the
        // ChannelSocketServlet. With no servlet clients, this check lets the request through.
        if(PersistDataManager.getInstance().isBusy && AppInfo.threadCount==1){
            Logger.debug("ConnectedDeviceManager","addDevice 强制 1 对 1");
            if(ChannelSocketServlet.getClients().size() > 0) {

                Logger.debug("ConnectedDeviceManager","addDevice 服务器连接数量" +
                        ChannelSocketServlet.getClients().size() );
                String serverIp =  ChannelSocketServlet.getClients().get(0).clientIp;
                Logger.debug("ConnectedDeviceManager","addDevice 服务器 ip" + serverIp + "现在请求ip:"+connectedDeviceInfo.ip);
                if(!connectedDeviceInfo.ip.equals(serverIp)){
                    Logger.debug("ConnectedDeviceManager","addDevice 强制模式拦截！");
                    return null;
                }

            }
        }

        ConnectInfoWrapper wrapper;

        // Three rejections share the log below: an empty uniqueId, an id already in the map, and
        // the local device's own id. A second addDevice for a connected peer therefore returns
        // null rather than a fresh wrapper.
        if (!TextUtils.isEmpty(connectedDeviceInfo.uniqueId) && !connectedDevices.containsKey(connectedDeviceInfo.uniqueId) &&
                !connectedDeviceInfo.uniqueId.equals(ConnectInfo.createFromCurrent().uniqueId)) {

            Log.d(TAG, "addDevice ConnectType:" + connectedDeviceInfo.connectType);
            // A request with no ip is given a fixed address, but only when the local ip starts
            // with the 172.20.10 prefix. In every other case an empty ip is left as it is.
            if (TextUtils.isEmpty(connectedDeviceInfo.ip) && ConnectInfo.createFromCurrent().ip.startsWith("172.20.10")) {

                connectedDeviceInfo.ip = "172.20.10.1";
            }

            // 类型 3 只通知,类型 1、2、4 建立连接
            switch (connectedDeviceInfo.connectType) {
                // Type 3 only raises a link-added notification and adds nothing to the map. Types
                // 1, 2 and 4 share one path, and any other type is dropped with null.
                case 3:
                    NotifyManager.getInstance().notifyLinkAdded(connectedDeviceInfo);
                    return null;
                case 1:
                case 4:
                case 2:
                    Log.d(TAG, "addDevice wifi link");
                    wrapper = linkDevice(connectedDeviceInfo,isPasSerror);
                    return wrapper;
                default:
                    return null;
            }

        }
        Log.i(TAG, "已经添加过了或者ID不对 或者是自己的ID");
        return null;

    }

    /**
     * Copies the snapshot first, because disconnectDevice removes entries from the map while this
     * loop is still walking it.
     */
    public void disconnectAll() {
        List<ConnectInfoWrapper> connectedDeviceList = new ArrayList<>();
        connectedDeviceList.addAll(getDevices());

        for (ConnectInfoWrapper wrapper : connectedDeviceList) {

            disconnectDevice(wrapper.uniqueId);
        }
    }

    /**
     * 获取设备信息,依据ID
     */
    public ConnectInfoWrapper getDevice(String deviceID) {

        // Returns null for an unknown id. The lock keeps the containsKey check and the get
        // together, so no removal can happen between them.
        synchronized (connectedDevices) {
            if (connectedDevices.containsKey(deviceID)) {

                return connectedDevices.get(deviceID);
            }
            return null;
        }
    }

    /**
     * Scans a snapshot and returns the first wrapper whose ip matches. If two peers share an ip,
     * the one earlier in map order wins.
     */
    public ConnectInfoWrapper findDeviceByIp(String ip) {
        for (ConnectInfoWrapper wrapper : getDevices()) {

            if (wrapper.ip.equals(ip)) {

                return wrapper;
            }
        }
        return null;
    }

    /**
     * 获取所有已连接的设备信息
     */
    public List<ConnectInfoWrapper> getDevices() {
        // Builds a new list under the map's lock. Callers can iterate it or send through it while
        // other threads add or remove devices, without touching the map.
        synchronized (connectedDevices) {
            List<ConnectInfoWrapper> list = new ArrayList<ConnectInfoWrapper>();
            try {
                if (null != connectedDevices && connectedDevices.size() > 0) {
                    for (int i = 0; i < connectedDevices.size(); i++) {
                        String key = connectedDevices.keyAt(i);
                        ConnectInfoWrapper value = connectedDevices.get(key);
                        list.add(value);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }
    }

    /**
     * 获取在线设备数量
     */
    public int getDeviceCount() {
        synchronized (connectedDevices) {
            return (null != connectedDevices ? connectedDevices.size() : 0);
        }
    }

    /**
     * 请求连接设备
     */
    private synchronized ConnectInfoWrapper linkDevice(final ConnectInfo connectedDeviceInfo, final boolean isPasSerror) {

        // Runs inside addDevice's lock on the manager. It also takes the map's lock for the final
        // put, so the two locks are always acquired in the order manager then map.
        Logger.debug("ConnectedDeviceManager", "linkDevice 请求连接!" + connectedDeviceInfo.showName);
        ConnectInfoWrapper connect = new ConnectInfoWrapper();
        final DeviceConnection connection = new DeviceConnection(connectedDeviceInfo);
        // The callbacks refer to connectedDeviceInfo and isPasSerror captured from this call, so
        // later events are reported against the info the peer had when it was linked.
        connection.setCallback(new DeviceConnection.ConnectionCallback() {
            @Override
            public void onError() {

                Logger.debug("ConnectedDeviceManager", "linkDevice 连接错误!");
                // On error the peer is reported as added again before its entry is closed and
                // removed.
                NotifyManager.getInstance().notifyLinkAdded(connectedDeviceInfo);

                disconnectDevice(connectedDeviceInfo.uniqueId);

            }

            @Override
            public void onConnected() {

                Logger.debug("ConnectedDeviceManager", "linkDevice 连接成功!" + connectedDeviceInfo.showName +"IP："+connectedDeviceInfo.ip);

                // The link-opened notification fires only if the peer's ip also appears among the
                // ChannelSocketServlet clients. With no match, the connection still proceeds to
                // receive and to the handshake messages below.
                List<ChannelSocketServlet.ChannelClient> clients = ChannelSocketServlet.getClients();
                for (ChannelSocketServlet.ChannelClient client : clients) {
                    Logger.debug("ConnectedDeviceManager", "服务器连接的ip为:"+client.clientIp);
                    if (client.clientIp.equals(connectedDeviceInfo.ip)) {
                        Logger.debug("ConnectedDeviceManager", "开始通知已经连接!");
                        NotifyManager.getInstance().notifyLinkOpened(connectedDeviceInfo, isPasSerror);
                        break;
                    }
                }

                // Receiving starts before the two outgoing messages, so replies to the connect
                // message are not missed.
                connection.startReceive();

                sendConnectMsg( connection);
                sendDeviceList(connection,connectedDeviceInfo.uniqueId);
            }

            @Override
            public void onFailed() {

                Logger.debug("ConnectedDeviceManager", "linkDevice 连接失败! device:" + connectedDeviceInfo.showName);

                // Removes the entry first and then reports a close with code 0.
                disconnectDevice(connectedDeviceInfo.uniqueId);
                NotifyManager.getInstance().notifyLinkClosed(connectedDeviceInfo, 0);
            }
        });

        // The wrapper copies the fields it needs from the request. portraitUrl is stored in
        // remark, and portrait may be replaced below by a local file path.
        connect.transferInfo = connection;
        connect.ip = connectedDeviceInfo.ip;
        connect.port = connectedDeviceInfo.port;
        connect.portrait = connectedDeviceInfo.portrait;
        connect.showName = connectedDeviceInfo.showName;
        connect.uniqueId = connectedDeviceInfo.uniqueId;
        connect.deviceType = connectedDeviceInfo.deviceType;
        connect.versionNumber = connectedDeviceInfo.versionNumber;
        connect.remark = connectedDeviceInfo.portraitUrl;

        UserInfo user = new UserInfo();
        user.setIP(connect.ip);
        user.setDeviceType(connectedDeviceInfo.deviceType);
        user.setShowName(connectedDeviceInfo.showName);
        user.setUniqueId(connectedDeviceInfo.uniqueId);
        user.setPortrait(connect.portrait);
        // An empty md5 stays in place unless a local portrait file is found below.
        user.setMd5("");

        if (!TextUtils.isEmpty(connectedDeviceInfo.portrait)) {

            // A numeric portrait value is kept as is. Any other value is mapped to a cached file
            // named after the peer's uniqueId plus the text from the value's last dot. For
            // example, portrait "img/a.png" with uniqueId "u1" gives portraitPath/u1.png. A value
            // with no dot has the whole string appended after the id.
            if (!NumberUtil.isNumeric(connectedDeviceInfo.portrait)) {

                String tempP = connectedDeviceInfo.portrait;
                int beginIndex = tempP.lastIndexOf(".");
                if (beginIndex < 0) {

                    beginIndex = 0;
                }
                String strPath = StorageUtil.portraitPath + File.separator + connectedDeviceInfo.uniqueId + tempP.substring(beginIndex);
                Log.d(TAG, "addInfo strPath:" + strPath);
                if (new File(strPath).exists()) {

                    user.setPortrait(strPath);
                    // The md5 is taken by passing the path string to Md5Util.md5String, and it is
                    // set only when the cached file exists.
                    user.setMd5(Md5Util.md5String(strPath));
                    connect.portrait = strPath;
                }

            }
        }

        // Inserts or updates the stored user by uniqueId, so relinking a known peer refreshes its
        // name, ip and portrait.
        if (UserBiz.getInstance().getUser(user.getUniqueId()) == null) {

            UserBiz.getInstance().saveUser(user);
        } else {

            UserBiz.getInstance().updateUser(user);
        }

        synchronized (connectedDevices) {
            // The entry becomes visible to getDevice and the send methods only here, after the
            // user record has been written.
            connectedDevices.put(connectedDeviceInfo.uniqueId, connect);
        }
        return connect;

    }

    void sendConnectMsg(final DeviceConnection connection) {

        // Refreshes the local profile before createFromCurrent reads it, so the peer gets the
        // current name and details.
        PersistDataManager.getInstance().initSelfInfo();

        ConnectInfo device = ConnectInfo.createFromCurrent();
        // Forces connectType to 1 on the copy that is sent, whatever type the local info holds.
        device.connectType  = 1;

        JSONObject object = new JSONObject();
        try {
            // If toJson throws, the empty object created above is still sent, as "{}".
            object = device.toJson();
            object.put("ActionType", 1);//请求连接服务
        } catch (JSONException e) {
            Logger.error("ConnectedDeviceManagerafter add device。change to Json fail！errorMsg:"
                    + e.getMessage());
        }

        String msg = object.toString();
        Log.i(TAG, "send connectMsg to server! msg:" + msg);
        connection.send(msg);

    }

    /**
     * Tells a newly connected peer about every other connected device. connectId excludes the peer
     * itself in case its entry is already in the map. With no other devices, Count is 0 and
     * DeviceList is an empty array.
     */
    private void sendDeviceList(final DeviceConnection connection,String connectId) {

        JSONObject object = new JSONObject();
        try {

            JSONArray devicesArray = new JSONArray();
            List<ConnectInfoWrapper> connectInfoWrapper = getDevices();
            for(ConnectInfoWrapper wrapper : connectInfoWrapper){

                if(connectId.equals(wrapper.uniqueId)){
                    continue;
                }
                ConnectInfo info = wrapper.toConnectInfo();
                // Each listed device is announced with connectType 1, regardless of how it was
                // linked.
                info.connectType = 1;
                devicesArray.put(info.toJson());
            }

            object.put("Count",devicesArray.length());
            object.put("DeviceList",devicesArray);

            object.put("ActionType", 10);

        } catch (JSONException e) {
            Logger.error("ConnectedDeviceManagerafter add device。change to Json fail！errorMsg:"
                    + e.getMessage());
        }

        String msg = object.toString();
        Logger.debug("ConnectedDeviceManager", "send connectMsg to server! msg:" + msg);
        connection.send(msg);

    }



    /**
     * 断开指定设备
     */
    public void disconnectDevice(String deviceID) {

        // An entry whose transferInfo is null is left in the map untouched. Otherwise the
        // connection is closed before the entry is removed, all under the map's lock.
        synchronized (connectedDevices) {
            if (connectedDevices.containsKey(deviceID)) {

                if(connectedDevices.get(deviceID).transferInfo == null){
                    return;
                }

                connectedDevices.get(deviceID).transferInfo.close();
                removeDevice(deviceID);
            }
        }
    }

    /**
     * 移除设备
     */
    public boolean removeDevice(String deviceID) {
        synchronized (connectedDevices) {
            // Returns false when the id was not present, so calling this twice for the same id is
            // harmless.
            ConnectInfoWrapper result = connectedDevices.remove(deviceID);
            return (result != null ? true : false);
        }
    }

    /**
     * 向对方设备请求连接授权,成功则添加设备
     */
    public boolean checkAuthorization(final ConnectInfo connectedDeviceInfo) {

        Logger.debug("ConnectedDeviceManager", "checkAuthorization");
        // Sets the wake-lock flag on entry. Nothing in this method clears it, on any path.
        PersistDataManager.getInstance().isWakeLocked = true;

        String phonePackageName = AppContext.getInstance().getContext().getPackageName();
        // The HTTP path is taken only when the app's package name equals the fixed value and the
        // peer is not new enough. Here "new enough" means deviceType 2 with version 311 or more,
        // or deviceType 1 with version 146 or more. For example, deviceType 2 at version 200 fails
        // both tests and uses HTTP, while deviceType 1 at version 150 skips to the
        // DeviceConnection2 path below.
        if(phonePackageName!=null&&"com.pelnemex.phone.transfer".equals(phonePackageName)) {
            int versionNumber = connectedDeviceInfo.versionNumber;
            if ((versionNumber < 311 || connectedDeviceInfo.deviceType != 2)
                    && (versionNumber < 146 || connectedDeviceInfo.deviceType != 1)) {
                Logger.debug("ConnectedDeviceManager", "checkAuthorization old version");
                boolean bLink = false;
                InputStream in = null;
                Log.d(TAG, "checkAuthorization info:" + connectedDeviceInfo.toString());

                try {
                    if (TextUtils.isEmpty(connectedDeviceInfo.ip) && ConnectInfo.createFromCurrent().ip.startsWith("172.20.10")) {

                        connectedDeviceInfo.ip = "172.20.10.1";
                    }
                    int connectType = connectedDeviceInfo.connectType;
                    // The request is a GET whose query carries the key, this device's show name,
                    // the connect type and a device count of 1. Values are URL-encoded in UTF-8.
                    String strCmd = "?Key=" + URLEncoder.encode("PhoneRequestAuthorization", "UTF-8");
                    strCmd += "&ShowName=" + URLEncoder.encode(AppContext.getInstance().getShowName(), "UTF-8");
                    strCmd += "&connectType=" + connectType;
                    strCmd += "&deviceCount=1";

                    URL url = new URL("http://" + connectedDeviceInfo.ip + ":" + connectedDeviceInfo.port + strCmd);
                    Log.d(TAG, "checkAuthorization url:" + url.toString());
                    URLConnection urlConnection = url.openConnection();
                    // Each of the connect and read steps may wait up to 10000 ms before throwing.
                    // A timeout ends up in the catch below.
                    urlConnection.setConnectTimeout(10000);//10秒
                    urlConnection.setReadTimeout(10000);
                    Logger.trace("ConnectedDeviceManager授权连接完成==" + urlConnection);

                    in = urlConnection.getInputStream();
                    String jsonContent = StringUtil.readStreamToString(in);
                    JSONObject jsonObject = new JSONObject(jsonContent);
                    if (jsonObject.has("Result")) {

                        int result = jsonObject.getInt("Result");
                        Log.d(TAG, "result :" + result);
                        // A Result of 1 adds the device and returns true. Any other Result is
                        // passed on unchanged as the close code, and a reply with no Result field
                        // uses -2.
                        if (result == 1) {

                            bLink = true;
                            addDevice(connectedDeviceInfo,true);

                        } else {
                            NotifyManager.getInstance().notifyLinkClosed(connectedDeviceInfo, result);
                        }
                        // Returning from inside the try still runs the finally block, so the
                        // stream is closed on these paths too.
                        return bLink;
                    } else {
                        NotifyManager.getInstance().notifyLinkClosed(connectedDeviceInfo, -2);
                        return bLink;
                    }

                } catch (Exception e) {
                    Logger.error("ConnectedDeviceManagercheckAuthorization error" + e);
                } finally {

                    Logger.verbose("ConnectedDeviceManager 请求连接授权退出" + connectedDeviceInfo.showName);
                    if (in != null) {

                        try {
                            in.close();
                        } catch (Exception e) {

                        }
                    }
                }

                // Reached only after an exception, for example a timeout, a refused connection or
                // a non-JSON reply. That case is reported with close code 0 and returns false.
                Log.d(TAG, "bLink:" + bLink);
                NotifyManager.getInstance().notifyLinkClosed(connectedDeviceInfo, 0);
                return bLink;
            }
        }

        Logger.debug("ConnectedDeviceManager", "checkAuthorization new version");

        // Newer peers authorize through an existing DeviceConnection2 found by uniqueId. If none
        // exists, the method returns false without sending any close notification.
        DeviceConnection2 connection = DeviceManager.getInstance().findConnection(connectedDeviceInfo.uniqueId);
        if(connection == null){
            Logger.error("新版本。没有连接就开始认证！出错！");
            return false;
        }

        Logger.debug("ConnectedDeviceManager", "checkAuthorization new version ok!");
        int ret = connection.requestAuthorization(connectedDeviceInfo.connectType);
        // addDevice's return value is not checked. So true here reflects only the peer's reply,
        // even when addDevice declines the device, for example as a duplicate.
        if(ret == 1) {

            addDevice(connectedDeviceInfo,true);
            return true;
        }else{
            NotifyManager.getInstance().notifyLinkClosed(connectedDeviceInfo, ret);
            return false;
        }

    }

    public void sendToDevice(final String msg, final String uniqueId) {

        if (msg == null) {
            return;
        }

        // The lookup happens on the caller's thread, but the send runs later on the "sendMsg"
        // executor. If the peer disconnects in between, the isConnected check drops the message
        // silently.
        ConnectInfoWrapper wrapper = getDevice(uniqueId);
        if (wrapper == null) {
            Log.d(TAG, "设备不见了!!!");
            return;
        }
        final DeviceConnection connection = wrapper.transferInfo;
        Log.d(TAG, "send to single Msg size: " + msg.length());

        TaskExecutor.getNamed("sendMsg").execute(new Runnable() {
            @Override
            public void run() {

                if (connection != null && connection.isConnected()) {
                    connection.send(msg);
                }
            }
        });
    }



    /**
     * Same lookup as sendToDevice, but it writes on the calling thread. sendDownloadTasks calls it
     * from its own executor, so its batches are not queued behind the "sendMsg" executor.
     */
    public void sendToDeviceDirect(final String msg, final String uniqueId) {

        if (msg == null) {
            return;
        }

        ConnectInfoWrapper wrapper = getDevice(uniqueId);
        if (wrapper == null) {
            Log.d(TAG, "设备不见了!!!");
            return;
        }
        final DeviceConnection connection = wrapper.transferInfo;
        Log.d(TAG, "send Msg : " + msg);

        if (connection != null && connection.isConnected()) {
            connection.send(msg);
        }

    }

    /**
     * Each device gets its own task on the default executor, so the order in which peers receive
     * the message is not fixed.
     */
    public void sendToAll(final String msg) {

        if (msg == null) {
            return;
        }

        List<ConnectInfoWrapper> connectInfoWrapper = getDevices();

        for(ConnectInfoWrapper wrapper : connectInfoWrapper){

            final DeviceConnection connection = wrapper.transferInfo;
            Log.d(TAG, "send to all Msg : " + msg);
            TaskExecutor.getDefault().execute(new Runnable() {
                @Override
                public void run() {

                    if (connection != null && connection.isConnected()) {
                        connection.send(msg);
                    }
                }
            });
        }

    }

    public void sendDownloadTasks(TaskInfo taskInfo,List<String> deviceUniqueIdList) {

        try {

            // Takes a copy of the file list and then empties and nulls the caller's task. Each
            // target device gets fresh DownloadInfo clones of the copy, so the per-device rows
            // saved below do not share objects.
            List<DownloadInfo> list = new ArrayList<>();
            list.addAll(taskInfo.getDownList());

            taskInfo.getDownList().clear();
            taskInfo.setDownList(null);

            List<ConnectInfoWrapper> connectInfoWrapperList = getDevices();
            for (ConnectInfoWrapper wrapper : connectInfoWrapperList) {

                // Only devices in deviceUniqueIdList that are also connected get a task. Ids with
                // no live connection are skipped without notice.
                if (!deviceUniqueIdList.contains(wrapper.uniqueId)) {
                    continue;
                }

                List<DownloadInfo> downList = new ArrayList<DownloadInfo>();

                for (DownloadInfo downloadInfo : list) {
                    DownloadInfo cloneInfo = new DownloadInfo();
                    cloneInfo.copyByOther(downloadInfo);
                    downList.add(cloneInfo);
                }

                TaskInfo newTask = new TaskInfo();
                newTask.setFileType(taskInfo.getFileType());
                newTask.setFileCount(taskInfo.getFileCount());
                newTask.setTotalSize(taskInfo.getTotalSize());
                newTask.setFirstPath(taskInfo.getFirstPath());
                newTask.setCreateTime(taskInfo.getCreateTime());
                newTask.setTaskName(taskInfo.getTaskName());
                // Every target device gets a separate task with a new random id and a creation
                // time of now, overwriting the time copied from the source task.
                newTask.setTaskId(UUID.randomUUID().toString());
                newTask.setDownStatue(8);
                newTask.setTransferType(0);
                newTask.setUniqueId(wrapper.uniqueId);
                newTask.setCreateTime(System.currentTimeMillis());

                // The task is shown in the transfer list under the peer's id before the id is
                // switched below.
                TransferInfoManager.getInstance().getList().add(0, newTask);

                NotifyManager.getInstance().notifyFlag(true);
                NotifyManager.getInstance().notifyConnected();

                // While the task is saved and serialized for sending, it carries the local
                // device's id. After the batches are queued, it is switched back to the peer's id
                // and updated in storage.
                newTask.setUniqueId(ConnectInfo.createFromCurrent().uniqueId);
                int fileGroupCount = 0;
                // Batch size is 50 files for deviceType 2 and 20 for every other type.
                if (wrapper.deviceType == 2) {

                    fileGroupCount = 50;
                } else {
                    fileGroupCount = 20;
                }

                // icount is the index of the last batch. For 45 files in batches of 20: 45/20 = 2
                // and the remainder is 5, so batches are 0-20, 20-40 and 40-45. For 40 files,
                // 40/20 = 2 and the remainder is 0, so icount drops to 1 and there are two
                // batches. For 0 files icount becomes -1 and nothing is sent.
                int icount = taskInfo.getFileCount() / fileGroupCount;
                if (taskInfo.getFileCount() % fileGroupCount == 0) {
                    icount--;
                }

                TaskBiz.getInstance().saveTask(newTask);
                Logger.info("ConnectedDeviceManager", "insertTask taskInfo:" + newTask.toString());

                // 状态为 32 时停止分组发送
                for (int i = 0; i < icount + 1 && newTask.getDownStatue() != 32; i++) {

                    final String strTemp;
                    final String uniqueId = wrapper.uniqueId;

                    // The batch end is capped at the task's fileCount, so the last batch may hold
                    // fewer files than fileGroupCount.
                    int maxCount = fileGroupCount * i + fileGroupCount;

                    int totalCount = taskInfo.getFileCount();
                    if (maxCount > totalCount) {

                        maxCount = totalCount;
                    }

                    List<DownloadInfo> sublist = downList.subList(0 + fileGroupCount * i, maxCount);

                    JSONObject all = newTask.toJsonWithOutDownList();

                    JSONArray array = new JSONArray();
                    for (DownloadInfo info : sublist) {

                        array.put(info.toJson());
                        // Each clone is linked to newTask after it is serialized and before
                        // saveDownloads stores the batch. The log line below reads the task id
                        // through this link.
                        info.setTaskInfo(newTask);
                    }

                    all.put("FileList", array);
                    all.put("ActionType", 2);
                    all.put("DataOver", 0);

                    // DataOver is 1 only on the final batch, which tells the receiver the file
                    // list is complete.
                    if (i == icount) {

                        all.put("DataOver", 1);
                    }
                    Logger.info("ConnectedDeviceManager", "insertTask list taskID:" + sublist.get(0).getTaskInfo().getId());

                    DownloadBiz.getInstance().saveDownloads(sublist);

                    strTemp = all.toString();

                    // Batches are queued in order on the "MoreTasksSend" executor, while the
                    // storage calls here continue on the caller's thread.
                    TaskExecutor.getNamed("MoreTasksSend").execute(new Runnable() {
                        @Override
                        public void run() {
                            ConnectedDeviceManager.this.sendToDeviceDirect(strTemp, uniqueId);
                        }
                    });
                }

                // The timing logged below covers only the final task update, not the batch saves
                // above.
                long time1 = System.currentTimeMillis();

                newTask.setUniqueId(wrapper.uniqueId);
                TaskBiz.getInstance().updateTask(newTask);
                Logger.info("ConnectedDeviceManager", "updateTask taskInfo:" + newTask.toString());

                Log.d(TAG, "存储数据 list 耗时" + (System.currentTimeMillis() - time1) + "ms");

            }
        }catch (JSONException e) {
            Logger.error("ConnectedDeviceManagersend file fail,Json error:" + e.getLocalizedMessage());
        }
    }

    /**
     * 发送传输进度
     */
    public void sendTransferProgress(TaskInfo taskInfo) {
        try {
            // The progress is sent to whichever device the task's uniqueId names. An unknown id is
            // dropped inside sendToDevice.
            String uniqueId = taskInfo.getUniqueId();
            JSONObject all = taskInfo.toProgressJson();
            all.put("ActionType", 3);
            Log.i(TAG, "sendTransferProgress taskInfo:" + taskInfo.toString());
            sendToDevice(all.toString(), uniqueId);
        } catch (JSONException e) {
            Logger.error("ConnectedDeviceManagersend file fail,Json error:" + e.getLocalizedMessage());
        }
    }

    /**
     * 发送内存不足
     */
    public void sendMemoryNotEnough(TaskInfo taskInfo) {
        try {
            String uniqueId = taskInfo.getUniqueId();
            // Uses the same routing as sendTransferProgress but with ActionType 4 and the
            // memory-shortage JSON. A JSONException is only logged, and nothing is sent.
            JSONObject all = taskInfo.toMemoryNotEnoughJson();
            all.put("ActionType", 4);
            Log.i(TAG, "sendTransferProgress taskInfo:" + taskInfo.toString());
            sendToDevice(all.toString(), uniqueId);
        } catch (JSONException e) {
            Logger.error("ConnectedDeviceManagersend file fail,Json error:" + e.getLocalizedMessage());
        }
    }
}
