/*
 * Receives JSON commands from a websocket peer and acts on them. handleMessage parses the text,
 * then ServerOrderParser calls back into one anonymous listener. Its methods add or link devices,
 * answer with this device's portrait, refresh a peer's name and portrait, queue incoming tasks and
 * merge progress reports into the task list held by TransferInfoManager. Linking devices and
 * fetching portraits run on TaskExecutor threads, so the thread that delivered the message is not
 * held. Answers to report requests depend on PersistDataManager.selfInfo having been set.
 */
package app.transfer.manager;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import app.callback.CallbackRegistry;
import app.connect.manager.ConnectGroupManager;
import app.connect.manager.ConnectedDeviceManager;
import app.connect.model.ConnectInfo;
import app.connect.model.ConnectInfoWrapper;
import app.download.net.DownFileUtil;
import app.file.util.Md5Util;
import app.file.util.NumberUtil;
import app.file.util.StorageUtil;
import app.transfer.data.DownloadBiz;
import app.transfer.data.TaskBiz;
import app.transfer.data.UserBiz;
import app.transfer.order.ServerOrderParser;

import com.pelnemex.common.image.BitmapUtil;
import com.pelnemex.common.logger.Logger;
import com.pelnemex.common.thread.TaskExecutor;
import com.pelnemex.transfer.function.db.bean.DownloadInfo;
import com.pelnemex.transfer.function.db.bean.TaskInfo;
import com.pelnemex.transfer.function.db.bean.UserInfo;
import com.pelnemex.transfer.function.transfer.manager.QueueManager;
import com.pelnemex.transfer.function.transfer.manager.TransferInfoManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.eclipse.jetty.websocket.WebSocket;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderManager {
    private static class InstanceHolder {
        public static final OrderManager a = new OrderManager();
    }
    public static OrderManager getInstance() {
        return InstanceHolder.a;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. A
     * separator is appended to the base so that a sibling such as /p/portraits2/x does not match
     * the base /p/portraits. Any IOException counts as outside.
     */
    private static boolean isInsideDir(String baseDir, File file) {
        try {
            String basePath = new File(baseDir).getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 处理指令
     *
     */
    public void handleMessage(WebSocket.Connection connection, String msg) {
        Log.d("OrderManager", "doReceiveMsg:" + msg);

        JSONObject msgJson = null;
        try {
            // Text that is not a JSON object is logged and dropped.
            msgJson = new JSONObject(msg);
        } catch (JSONException e) {
            Logger.error("client send msg no json error:" + e.getLocalizedMessage());
            return;
        }

        Logger.debug("OrderManager", "onMessage@@-->" + msgJson.toString());

        // The parser decides which listener method runs; each method below handles one kind of
        // command.
        ServerOrderParser.getInstance().parseOrder(msgJson, new ServerOrderParser.ServerOrderListener() {
            // Heartbeats need no action here.
            @Override
            public void onHeartbeat(JSONObject obj) {}

            @Override
            public void onDeviceReceived(final ConnectInfo deviceInfo) {

                Logger.debug("OrderManager", "接到指令去连接。它服务器 info：" + deviceInfo.toString());
                // addDevice runs on the default executor, off the thread that delivered the
                // message.
                TaskExecutor.getDefault().execute(new Runnable() {
                    @Override
                    public void run() {
                        ConnectedDeviceManager.getInstance().addDevice(deviceInfo, false);
                    }
                });

            }

            @Override
            public void onTaskReport(JSONObject serverObj) {

                try {
                    // The value is discarded, but a message without DeviceType throws here and no
                    // reply is sent.
                    serverObj.getInt("DeviceType");
                    JSONObject myobj = new JSONObject();
                    // The reply carries action type 14 and, under HeadData, the Base64 text of a
                    // PNG thumbnail of this device's portrait, requested at 100 by 100.
                    myobj.put("ActionType", 14);

                    if (PersistDataManager.getInstance().selfInfo == null || PersistDataManager.getInstance().selfInfo.portrait == null) {
                        Logger.debug("OrderManager", "引用丢失");
                        return;
                    }

                    // A numeric portrait value is not treated as a file, so no reply is sent.
                    if (NumberUtil.isNumeric(PersistDataManager.getInstance().selfInfo.portrait)) {
                        Logger.debug("OrderManager", "头像错误请求");
                        return;
                    }

                    Bitmap bitmap = BitmapUtil.getThumbnail(PersistDataManager.getInstance().selfInfo.portrait, 100, 100);
                    if (bitmap == null) {
                        Logger.debug("OrderManager", "文件不存在");
                    }

                    byte[] bb = BitmapUtil.bitmapToPngBytes(bitmap);
                    if (bb == null) {
                        Logger.debug("OrderManager", "转换出错!");
                        return;
                    }

                    String strHead = Base64.encodeToString(bb, Base64.DEFAULT);
                    myobj.put("HeadData", strHead);

                    // The JSON reply goes out as the bytes of a single message; a send failure is
                    // only printed.
                    byte[] bytes = myobj.toString().getBytes();
                    try {
                        connection.sendMessage(bytes, 0, bytes.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDeviceList(final List<ConnectInfo> deviceList) {
                Log.d("OrderManager", "ConnectedDevice joinGroup");
                // Linking runs on the named LINK_DEVICE executor, with a new ConnectGroupManager
                // built for each device list.
                TaskExecutor.getExecutor("LINK_DEVICE").execute(new Runnable() {
                    @Override
                    public void run() {
                        ConnectGroupManager groupManager = new ConnectGroupManager(deviceList);
                        groupManager.doLink();
                    }
                });
            }

            @Override
            public void onUserInfo(final UserInfo info) {

                TaskExecutor.getExecutor("GetUserHead").execute(new Runnable() {
                    @Override
                    public void run() {

                        ConnectInfoWrapper connectInfo = ConnectedDeviceManager.getInstance().
                                getDevice(info.getUniqueId());
                        String portrait = info.getPortrait();

                        //服务机头像文件路径
                        boolean bNeedDownHead = false;
                        // Only a non-empty, non-numeric portrait names a remote file. The local
                        // copy is named by uniqueId plus the remote extension, so a remote
                        // /sdcard/a/me.jpg from uniqueId u1 becomes portraitPath/u1.jpg. With no
                        // dot, index 0 appends the whole remote value.
                        if (!TextUtils.isEmpty(portrait) && !NumberUtil.isNumeric(portrait)) {
                            int index = portrait.lastIndexOf(".");
                            if (index < 0) index = 0;
                            //portrait路径根据uniqueId来确定
                            portrait = StorageUtil.portraitPath +
                                    File.separator + info.getUniqueId() + portrait.substring(index);
                            File file = new File(portrait);
                            // The built path is used only if it still resolves inside the portrait
                            // directory, so a uniqueId or name holding ".." cannot make it point
                            // outside.
                            if (isInsideDir(String.valueOf(StorageUtil.portraitPath), file)) {
                                bNeedDownHead = true;
                                // An existing local file is reused when its MD5 matches the MD5
                                // the peer reported; an empty reported MD5 forces a download.
                                if (file.exists()) {
                                    if (!TextUtils.isEmpty(info.getMd5())) {
                                        if (Md5Util.md5File(portrait).equals(info.getMd5())) {
                                            bNeedDownHead = false;
                                        }
                                    }
                                }
                            } else {
                                Logger.debug("OrderManager", "portrait path out of portrait dir");
                            }
                        }

                        Log.d("OrderManager", "updateUserInfo bNeedDownHead:" + bNeedDownHead);

                        //需要时下载头像
                        boolean bRet = false;
                        if (bNeedDownHead) {
                            // The remote path is the peer's original portrait value, fetched over
                            // HTTP from the ip and port that ConnectedDeviceManager recorded for
                            // the peer.
                            bRet = DownFileUtil.downloadPortraitFile(portrait, info.getPortrait(), "http://" + connectInfo.ip + ":" + connectInfo.port);
                        }

                        UserInfo userInfo = UserBiz.getInstance().getUser(info.getUniqueId());
                        // The stored portrait and its MD5 change after a successful download, or
                        // when a numeric value differs from the stored one. A numeric value is
                        // never rewritten to a path, so the number itself is stored.
                        if(bRet || (NumberUtil.isNumeric(portrait) && !portrait.equals(userInfo.getPortrait()))){
                            userInfo.setPortrait(portrait);
                            userInfo.setMd5(Md5Util.md5File(portrait));
                            connectInfo.portrait = portrait;
                        }

                        // The display name is updated on every call, whether or not the portrait
                        // changed.
                        connectInfo.showName = info.getShowName();
                        userInfo.setShowName(info.getShowName());

                        //更新portrait.
                        UserBiz.getInstance().updateUser(userInfo);
                        // The record is saved before the notification, so listeners read the new
                        // name and portrait.
                        NotifyManager.getInstance().notifyConnected();
                    }
                });

            }

            @Override
            public void onTaskUpdate(final TaskInfo info, final boolean isLastPacket) {
                Log.d("OrderManager", "downFile data:" + info.toString());
                // The task and its last-packet flag are handed to QueueManager unchanged.
                QueueManager.getInstance().addTask(info,isLastPacket);

            }

            @Override
            public void onDeviceInfo(JSONObject obj){
                // The flag is true while TransferInfoManager still lists a task in progress.
                NotifyManager.getInstance().notifyFlag(TransferInfoManager.getInstance().getDowningList().size() > 0 ? true : false);

                try {
                    TaskInfo taskInfo = new TaskInfo();
                    taskInfo.taskInfoParse(obj);
                    // A missing UniqueID or ShowName throws here, so the text listener is skipped.
                    obj.getString("UniqueID");
                    String showName = obj.getString("ShowName");

                    // The peer's name goes to the text listener only when one is registered.
                    if (CallbackRegistry.getInstance().getTextListener() != null) {
                        CallbackRegistry.getInstance().getTextListener().onText(showName);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFileInfo(JSONObject obj){
                final TaskInfo taskInfo = new TaskInfo();
                try {
                    taskInfo.taskInfoParse(obj);

                    Log.d("OrderManager", "taskInfo:" + taskInfo.toString());
                    // Only the first local task with the same task id is updated; the break at the
                    // end stops the search, and no match leaves everything untouched.
                    for (TaskInfo info : TransferInfoManager.getInstance().getList()) {

                        //查找对应任务
                        if (!info.getTaskId().equals(taskInfo.getTaskId())) {
                            continue;
                        }

                        Log.d("OrderManager", "info:" + info.toString());
                        // Progress only moves forward. If the local task counted 3 downloaded
                        // files and the report says 2, the count stays at 3.
                        if (info.getDownLoadedSize() < taskInfo.getDownLoadedSize()) {
                            info.setDownLoadedSize(taskInfo.getDownLoadedSize());
                        }
                        if (info.getDownLoadedCount() < taskInfo.getDownLoadedCount()) {
                            info.setDownLoadedCount(taskInfo.getDownLoadedCount());
                        }

                        // Tasks of file type 11 follow their own status rules. A transfer type of
                        // 0 leaves the whole callback at once, so nothing is saved.
                        if (info.getFileType() == 11) {
                        	if(info.getTransferType() == 0) return;
                            // Status 32 from the peer marks the task as cancelled, records its id
                            // in PersistDataManager.cancelledTaskIds and removes the task from the
                            // list.
                            if (taskInfo.getDownStatue() == 32) {
                                info.setDownStatue(32);
                                PersistDataManager.getInstance().cancelledTaskIds.add(taskInfo.getTaskId());
                                TransferInfoManager.getInstance().deleteTaskInfo(info);
                                NotifyManager.getInstance().notifyConnected();
                                NotifyManager.getInstance().notifyFlag(TransferInfoManager.getInstance().getDowningList().size() > 0 ? true : false);
                            } else if (info.getDownStatue() != 16) {
                                if (taskInfo.getDownStatue() != 6) {
                                    info.setDownStatue(taskInfo.getDownStatue());
                                } else {
                                    info.setDownStatue(4);
                                }

                                // The task counts as finished when all files are downloaded or the
                                // peer reports status 16; the finish time is then set.
                                if (info.getDownLoadedCount() < info.getFileCount() && taskInfo.getDownStatue() != 16) {
                                    NotifyManager.getInstance().notifyConnected();
                                } else {
                                    NotifyManager.getInstance().notifyDisconnected();
                                    info.setFinishTime(System.currentTimeMillis());
                                    NotifyManager.getInstance().notifyFlag(TransferInfoManager.getInstance().getDowningList().size() > 0 ? true : false);
                                }
                            }
                        } else {
                            if (taskInfo.getDownStatue() == 32) {
                                info.setDownStatue(32);
                                PersistDataManager.getInstance().cancelledTaskIds.add(taskInfo.getTaskId());
                                //删除临时文件
                                List<DownloadInfo> failedDownloadList = DownloadBiz.getInstance().findFailedDownloads(info.getId());
                                for (DownloadInfo downInfo : failedDownloadList) {
                                    final String strPath = downInfo.getSavePath();
                                    Log.d("OrderManager", "doPause strPath:" + strPath);
                                    File file = new File(strPath + ".temp");
                                    if (file.exists()) file.delete();
                                }
                                TransferInfoManager.getInstance().deleteTaskInfo(info);
                                NotifyManager.getInstance().notifyFlag(TransferInfoManager.getInstance().getDowningList().size() > 0 ? true : false);

                                // For transfer type 1, the next waiting task is resumed once this
                                // one is removed.
                                if (info.getTransferType() == 1) {
                                    TransferInfoManager.getInstance().resumeWaitingTask();
                                }
                            } else {
                                // For transfer type 1 the local status is left as it is; other
                                // types take the peer's status.
                                if (info.getTransferType() == 1) {
                                    //上传
                                } else {
                                    //更新当前传输状态
                                    info.setDownStatue(taskInfo.getDownStatue());
                                }
                            }

                            Log.i("OrderManager", "changeProgress taskInfo:" + taskInfo.toString());
                            // Unlike the type-11 branch, this check uses the local status after
                            // the update.
                            if (info.getDownLoadedCount() < info.getFileCount() && info.getDownStatue() != 16) {
                                NotifyManager.getInstance().notifyConnected();
                            } else {
                                info.setFinishTime(System.currentTimeMillis());
                                NotifyManager.getInstance().notifyFlag(TransferInfoManager.getInstance().getDowningList().size() > 0 ? true : false);
                                NotifyManager.getInstance().notifyDisconnected();
                            }
                        }

                        // The merged task is written back through TaskBiz.
                        TaskBiz.getInstance().updateTask(info);

                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Commands are accepted but ignored.
            @Override
            public void onCommand(JSONObject obj) {


            }
        });
    }


}
