/*
 * Turns JSON messages from a connected peer into local actions. parseOrder reads ActionType and
 * either hands the message to a ServerOrderListener or handles it here. File-task packets go
 * through parseTaskInfo, which renames clashing file names, asks prepareDownload for a source URL
 * and save path, and stores the task and its download rows. The shared downloadMap carries used
 * names across packets until the last packet arrives. Contact packets go to insertContacts, which,
 * once write-contacts permission is held, writes each contact into the device contacts on a
 * background executor and reports progress back to the sender. One instance serves all callers,
 * and parseOrder is synchronized, so packets are parsed one at a time.
 */
package app.transfer.order;

import androidx.collection.SimpleArrayMap;

import android.Manifest;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import app.connect.manager.ConnectedDeviceManager;
import app.connect.model.ConnectInfo;
import app.connect.model.ConnectInfoWrapper;
import app.file.util.ContactUtil;
import app.file.util.DcimUtil;
import app.file.util.FileNameUtil;
import app.file.util.StorageUtil;
import app.callback.CallbackRegistry;
import app.transfer.data.ContactBiz;
import app.transfer.data.DownloadBiz;
import app.transfer.data.TaskBiz;
import app.transfer.manager.PersistDataManager;
import app.transfer.manager.NotifyManager;

import com.pelnemex.common.PermissionChecker;
import com.pelnemex.common.thread.TaskExecutor;
import com.pelnemex.common.logger.Logger;
import com.pelnemex.transfer.function.db.bean.ContactInfo;
import com.pelnemex.transfer.function.db.bean.DownloadInfo;
import com.pelnemex.transfer.function.db.bean.PhoneInfo;
import com.pelnemex.transfer.function.db.bean.TaskInfo;
import com.pelnemex.transfer.function.db.bean.UserInfo;
import com.pelnemex.transfer.function.transfer.manager.TransferInfoManager;
import com.melvovan.odbc.dao.impl.ContactDao;
import com.melvovan.odbc.dao.impl.GroupDao;
import com.melvovan.odbc.model.AccountInfo;
import com.melvovan.odbc.model.ContactModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.AppContext;

public class ServerOrderParser {
    /**
     * File names already used in the current multi-packet task, mapped to their entries.
     * parseTaskInfo checks it to rename clashes and clears it only when a packet carries DataOver
     * == 1, so names from one packet still count as taken in the next.
     */
    private SimpleArrayMap<String ,DownloadInfo> downloadMap = new SimpleArrayMap<>();
    /**
     * Permissions needed before contacts can be written. The same array is checked in parseOrder
     * and, when any is missing, passed to the registered array listener so it can request them.
     */
    static final String[] contactPermissions = {
            Manifest.permission.WRITE_CONTACTS
    };

    /**
     * Private, so the only instance is the one created in SingletonHolder.
     */
    private ServerOrderParser() {}

    /**
     * parse task and save it into database
     *
     * @param objTask task json
     * @throws JSONException when a required value is missing
     */
    private TaskInfo parseTaskInfo(JSONObject objTask) throws JSONException {
        // DataOver == 1 marks the last packet of a task; it decides below whether downloadMap is
        // reset.
        int nDateOver = objTask.getInt("DataOver");
        boolean isLastPacket = (nDateOver == 1);
        TaskInfo taskInfo = new TaskInfo();
        // Fills the task from the packet, including the download entries iterated below.
        taskInfo.taskInfoParse(objTask);
        Log.d("ParseServerOrder", "ParseTaskInfo taskInfo:" + taskInfo.toString());
        long totalSize = 0;
        // A task already in the download list means this is a later packet of it. Its entries then
        // attach to that existing task, and no new task record is saved.
        TaskInfo oldTaskInfo = TransferInfoManager.getInstance().getDownListTask(taskInfo.getTaskId());
        if (oldTaskInfo != null) {
            Log.d("ParseServerOrder", "ParseTaskInfo oldTaskInfo:" + oldTaskInfo.toString());
        }
        List<DownloadInfo> downloadInfoList = new ArrayList<>();
        for (DownloadInfo info : taskInfo.getDownList()) {


            // Renames until the name is free in downloadMap, inserting (1) before the extension
            // each round. With a.txt taken it becomes a(1).txt, and if that is also taken,
            // a(1)(1).txt; a name without a dot, such as notes, becomes notes(1).
            while (downloadMap.containsKey(info.getFileName())) {
                int nLastIndex = info.getFileName().lastIndexOf(".");

                String strName = info.getFileName();
                String strSuffix = nLastIndex != -1 ? info.getFileName().substring(nLastIndex) : "";
                if (nLastIndex != -1) {
                    strName = info.getFileName().substring(0, nLastIndex);
                }
                info.setFileName(strName + "(" + 1 + ")" + strSuffix);
            }
            // Recording the final name lets later entries in this packet, and in later packets of
            // the task, see it as taken.
            downloadMap.put(info.getFileName(), info);

            // Sets the URL and save path from the sending device's address. If getDevice finds no
            // device for the task's UniqueID, the field read throws, and parseOrder's catch drops
            // the packet.
            prepareDownload(ConnectedDeviceManager.getInstance().getDevice(taskInfo.getUniqueId()), info, taskInfo.getTaskName());
            if (oldTaskInfo == null) {
                info.setTaskInfo(taskInfo);
            } else {
                info.setTaskInfo(oldTaskInfo);
            }
            // totalSize sums the sizes of this packet's entries only, and the task's file type
            // ends up as the type of the last entry.
            totalSize += info.getFileSize();
            taskInfo.setFileType(info.getFileType());
            downloadInfoList.add(info);
        }

        if (isLastPacket) {
            downloadMap.clear();
        }
        // The entries now live in downloadInfoList, so the task's own list is emptied and dropped
        // before the task is saved or handed on.
        taskInfo.getDownList().clear();
        taskInfo.setDownList(null);
        if (oldTaskInfo == null) {
            // Only a new task takes its first path from entry 0, so the first packet of a task
            // must carry at least one file or get(0) throws.
            taskInfo.setFirstPath(downloadInfoList.get(0).getSavePath());
            taskInfo.setCreateTime(System.currentTimeMillis());
            // Save errors, including Error subclasses, are printed and swallowed. The download
            // rows below are still saved and the task is still returned.
            try {
                TaskBiz.getInstance().saveTask(taskInfo);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error r) {
                r.printStackTrace();
            }
        }
        // Count and size describe this packet alone; they are set after saveTask and reach the
        // listener with the returned task.
        taskInfo.setFileCount(downloadInfoList.size());
        taskInfo.setTotalSize(totalSize);
        // Saved entries point at the existing task for later packets, or at the newly saved one
        // for the first packet.
        DownloadBiz.getInstance().saveDownloads(downloadInfoList);
        downloadInfoList.clear();
        return taskInfo;
    }

    /**
     * Fills in the entry's download URL, save path and state. It changes info in place and also
     * returns it.
     */
    private DownloadInfo prepareDownload(ConnectInfoWrapper deviceInfo, DownloadInfo info, String taskName) {
        // The URL holds only scheme, host and port; no path from the entry is added.
        info.setDownLoadUrl("http://" + deviceInfo.ip + ":" + deviceInfo.port);

        String storePath;
        File baseSavePath;
        // Type 1 entries go to the system DCIM folder when DcimUtil reports one. Otherwise they go
        // to the photo/ folder under the app save path, like every other type.
        if (info.getFileType() == 1) {
            String dcimPath = DcimUtil.getDcimFolder(AppContext.getInstance().getContext());
            if (TextUtils.isEmpty(dcimPath)) {
                storePath = getDirectoryForType(info.getFileType());
                baseSavePath = new File(StorageUtil.appSavePath + File.separator + storePath);
            } else {
                baseSavePath = new File(dcimPath);
            }
            // Directories are created on demand; the mkdirs result is not checked.
            if (!baseSavePath.exists()) {
                baseSavePath.mkdirs();
            }
        } else {
            storePath = getDirectoryForType(info.getFileType());
            baseSavePath = new File(StorageUtil.appSavePath + File.separator + storePath);
            if (!baseSavePath.exists()) {
                baseSavePath.mkdirs();
            }
        }

        // Only the last path segment of the sender's name is kept, so the file lands directly in
        // baseSavePath. An invalid name throws, and parseOrder drops the whole packet. The
        // candidate then goes through FileNameUtil.getUniqueFile, whose result supplies the stored
        // absolute path.
        File file = FileNameUtil.getUniqueFile(new File(baseSavePath, getLocalFileName(info.getFileName())));
        info.setSavePath(file.getAbsolutePath());


        // State 4 is set on every prepared entry before the entries are saved.
        info.setDownState(4);

        Log.d("ParseServerOrder", info.toString());

        return info;
    }

    /**
     * Keeps the text after the last '/' or '\', whichever comes later. For example, dir/sub\a.jpg
     * gives a.jpg, and a name without separators is returned whole. A null name, a name ending in
     * a separator such as docs/, and the names . and .. are rejected with
     * IllegalArgumentException.
     */
    private static String getLocalFileName(String fileName) {
        String name = fileName == null ? ""
                : fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
        if (name.isEmpty() || ".".equals(name) || "..".equals(name)) {
            throw new IllegalArgumentException("Invalid file name: " + fileName);
        }
        return name;
    }

    /**
     * 获取文件类型文件夹地址
     *
     * @param fileType 文件类型
     * @return 该类型文件夹地址
     */
    private String getDirectoryForType(int fileType) {
        // Maps the numeric type to a subfolder name ending in '/', which callers append to
        // StorageUtil.appSavePath. Unknown types, including negative ones, fall to other/.
        String storePath;
        switch (fileType) {
            //图片
            case 1:
                storePath = "photo/";
                break;
            //音频
            case 2:
                storePath = "music/";
                break;
            //视频
            case 0:
                storePath = "video/";
                break;
            //文档
            case 3:
                storePath = "word/";
                break;
            //APK
            case 4:
                storePath = "apk/";
                break;
            default:
                storePath = "other/";
                break;
        }
        return storePath;
    }

    /**
     * Holder class: the instance is created when getInstance first touches this class, and class
     * initialization in the JVM makes that happen once.
     */
    private static class SingletonHolder {
        public static final ServerOrderParser instance = new ServerOrderParser();
    }

    public static ServerOrderParser getInstance() {
        return ServerOrderParser.SingletonHolder.instance;
    }

    /**
     * Callbacks that parseOrder invokes for message types it does not handle itself. Each runs on
     * the thread that called parseOrder, while the parser's lock is held.
     */
    public interface ServerOrderListener {
        void onCommand(JSONObject json);

        void onDeviceReceived(ConnectInfo device);

        void onDeviceInfo(JSONObject json);

        void onHeartbeat(JSONObject object);

        void onTaskUpdate(TaskInfo info, boolean isLastPacket);

        void onUserInfo(UserInfo userInfo);

        void onTaskReport(JSONObject object);

        void onDeviceList(List<ConnectInfo> devicesList);

        void onFileInfo(JSONObject object);
    }

    /**
     * Dispatches one message by its ActionType; types not listed are ignored. Any exception, such
     * as a missing key or a failed parse, is logged and the message is dropped, so callers get no
     * error back. Being synchronized, it also serializes all access to downloadMap.
     */
    public synchronized void parseOrder(final JSONObject json, final ServerOrderListener listener) {
        try {
            int nActionType = json.getInt("ActionType");


            switch (nActionType) {
                case -1:
                    listener.onCommand(json);
                    break;
                case 1:
                    ConnectInfo deviceInfo = new ConnectInfo();
                    deviceInfo.parseJson(json);
                    listener.onDeviceReceived(deviceInfo);
                    break;
                case 12:
                    listener.onDeviceInfo(json);
                    break;
                case 10:
                    // A device list packet. Entries whose uniqueId is already a connected device
                    // are skipped. If none remain, or Count is 0 or less, the listener is not
                    // called; the link-busy state is announced again with the current wake-lock
                    // flag instead.
                    int deviceCount = json.getInt("Count");
                    if (deviceCount > 0) {
                        List<ConnectInfo> devicesList = new ArrayList<>();
                        JSONArray deviceArray = json.getJSONArray("DeviceList");
                        for (int i = 0; i < deviceArray.length(); i++) {
                            JSONObject deviceJson = deviceArray.getJSONObject(i);
                            ConnectInfo device = new ConnectInfo();
                            device.parseJson(deviceJson);
                            ConnectInfoWrapper connectedDevice = ConnectedDeviceManager.getInstance().getDevice(device.uniqueId);
                            if (connectedDevice != null) {
                                continue;
                            }
                            devicesList.add(device);
                        }
                        if (devicesList.isEmpty()) {
                            NotifyManager.getInstance().notifyLinkBusyChanged(PersistDataManager.getInstance().isWakeLocked);
                        } else {
                            listener.onDeviceList(devicesList);
                        }
                    } else {
                        NotifyManager.getInstance().notifyLinkBusyChanged(PersistDataManager.getInstance().isWakeLocked);
                    }
                    break;
                case 3:
                    listener.onFileInfo(json);
                    break;
                case 2:
                    // Packets of tasks the user cancelled are dropped before parsing, so they
                    // create no download rows.
                    String strTaskId = json.getString("TaskId");

                    if (PersistDataManager.getInstance().cancelledTaskIds.contains(strTaskId)) {
                        return;
                    }

                    int nDateOver = json.getInt("DataOver");
                    boolean isLastPacket = (nDateOver == 1);

                    // The listener receives the task, carrying only this packet's count and size,
                    // plus whether this is the last packet.
                    listener.onTaskUpdate(parseTaskInfo(json), isLastPacket);
                    break;
                case 8:
                    Log.d("ParseServerOrder", "onMessage:" + json.toString());
                    String strTaskId_msg = json.getString("TaskId");
                    // Contact packets need WRITE_CONTACTS. Without it, the sender gets a zero-file
                    // progress report for this task with status 32, the app is asked to request
                    // the permission, and the contacts in this packet are not written.
                    if(PermissionChecker.lacksPermissions(AppContext.getInstance().getContext()
                            ,contactPermissions
                    )){
                        Log.d("ParseServerOrder", "缺失权限");
                        TaskInfo taskInfo_msg = new TaskInfo();
                        taskInfo_msg.setTaskId(strTaskId_msg);
                        taskInfo_msg.setUniqueId(json.getString("UniqueID"));
                        taskInfo_msg.setTransferType(1);
                        taskInfo_msg.setFileType(11);
                        taskInfo_msg.setDownStatue(32);
                        taskInfo_msg.setFileCount(0);
                        taskInfo_msg.setCreateTime(System.currentTimeMillis());
                        ConnectedDeviceManager.getInstance().sendTransferProgress(taskInfo_msg);
                        //回调请求权限
                        TaskExecutor.getDefault()
                                .execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs on the default executor, outside parseOrder's lock;
                                        // nothing is requested if no array listener is registered.
                                        if(CallbackRegistry.getInstance().getArrayListener() != null)
                                            CallbackRegistry.getInstance().getArrayListener().onArray(contactPermissions);
                                    }
                                })
                        ;
                        return;
                    }
                    Log.d("ParseServerOrder", "不缺失权限");
                    // Returns at once; the insertion runs later on the INSERT_CONTACT executor,
                    // outside this method's lock.
                    insertContacts(json);
                    break;
                case 5:
                    UserInfo userInfo = new UserInfo();
                    userInfo.parse(json);
                    listener.onUserInfo(userInfo);
                    break;
                case 4:
                    listener.onTaskReport(json);
                    break;
                case 101:
                    //回复的心跳包
                    Logger.info("ParseServerOrder", "心跳来了");
                    listener.onHeartbeat(json);
                    break;
            }
        } catch (Exception e) {
            Logger.error("client send msg error ,no Value error msg:" + e.getLocalizedMessage());
        }
    }

    /**
     * Writes a packet of contacts into the device contacts and updates the task record. All the
     * work happens on the named executor, so JSON errors surface there and not in parseOrder.
     */
    private void insertContacts(final JSONObject json) {
        TaskExecutor.getExecutor("INSERT_CONTACT")
                .execute(
                        new Runnable() {
                            @Override
                            public void run() {

                                try {

                                    String strTaskId = json.getString("TaskId");

                                    // Checked again on the worker thread, since the task may be
                                    // cancelled between dispatch and this run.
                                    if (PersistDataManager.getInstance().cancelledTaskIds.contains(strTaskId)) {
                                        return;
                                    }
                                    ContactDao dao = new ContactDao(AppContext.getInstance().getContext());
                                    TaskInfo taskInfo = null;
                                    int nFileCount = json.getInt("fileCount");

                                    // The first packet of a task creates the task record with
                                    // status 6 and the packet's fileCount, puts it at the front of
                                    // the in-memory list and saves it. Later packets reuse the
                                    // record found here.
                                    taskInfo = TransferInfoManager.getInstance().getDownListTask(strTaskId);

                                    if (taskInfo == null) {
                                        taskInfo = new TaskInfo();
                                        taskInfo.setTaskId(strTaskId);
                                        taskInfo.setUniqueId(json.getString("UniqueID"));
                                        taskInfo.setTransferType(1);
                                        taskInfo.setFileType(11);
                                        taskInfo.setDownStatue(6);
                                        taskInfo.setFileCount(nFileCount);
                                        taskInfo.setCreateTime(System.currentTimeMillis());
                                        TransferInfoManager.getInstance().getList().add(0, taskInfo);
                                        TaskBiz.getInstance().saveTask(taskInfo);
                                        NotifyManager.getInstance().notifyConnected();
                                        NotifyManager.getInstance().notifyFlag(true);
                                    }

                                    JSONArray arrContacts = json.getJSONArray("FileList");
                                    StringBuilder strBContactIds = new StringBuilder();

                                    String strFirstDisplayName = "";
                                    int firstContactId = 0;
                                    // For each contact: store it with ContactBiz, build a
                                    // ContactModel from its phones, groups, name parts and
                                    // portrait, insert it through ContactDao, then record a sort
                                    // letter for it.
                                    for (int i = 0; i < arrContacts.length(); i++) {
                                        ContactInfo contactInfo = new ContactInfo();
                                        JSONObject objContact = arrContacts.getJSONObject(i);
                                        Log.d("ParseServerOrder", "contactJson:" + objContact.toString());
                                        contactInfo.parse(objContact);
                                        ContactBiz.getInstance().saveContact(contactInfo);
                                        // With a single-contact packet the task is named after
                                        // that contact here; the name is set again after the loop
                                        // from strFirstDisplayName.
                                        if (arrContacts.length() == 1) {
                                            taskInfo.setTaskName(ContactUtil.getDisplayName(contactInfo));
                                        }
                                        Log.d("ParseServerOrder", "contactInfo:" + contactInfo.toString());
                                        ContactModel model = new ContactModel();
                                        if (contactInfo.getPhoneList().size() > 0) {
                                            model.phones = new ArrayList<>();
                                            for (PhoneInfo phoneInfo : contactInfo.getPhoneList()) {
                                                ContactModel.PhoneData phoneData = new ContactModel.PhoneData();
                                                phoneData.number = phoneInfo.getPhoneNumber();
                                                phoneData.mimeType = phoneInfo.getMimeType();
                                                phoneData.type = phoneInfo.getType();
                                                model.phones.add(phoneData);
                                                Log.d("test", "p.mNumber:" + phoneData.number);
                                            }
                                        }
                                        if (!TextUtils.isEmpty(contactInfo.getGroupName())) {
                                            if (model.groups == null) {
                                                model.groups = new ArrayList<>();
                                            }
                                            // GroupName is a comma-separated list. Each name is
                                            // matched against the existing groups by exact title.
                                            // A missing group is inserted, and its id is taken
                                            // from the last segment of the returned URI; for
                                            // example, a URI ending in /42 gives 42.
                                            String[] groupNames = contactInfo.getGroupName().split(",");

                                            GroupDao groupDao = new GroupDao(AppContext.getInstance().getContext());
                                            // Groups are read once per contact, before any of that
                                            // contact's names are looked up.
                                            List<AccountInfo> queryAllSorted = groupDao.queryAllSorted("");

                                            for (String groupName : groupNames) {

                                                long lGroupId = -1L;
                                                if (queryAllSorted != null && queryAllSorted.size() > 0) {
                                                    for (AccountInfo accountInfo : queryAllSorted) {
                                                        if (groupName.equals(accountInfo.title)) {
                                                            lGroupId = accountInfo.id;
                                                            break;
                                                        }
                                                    }
                                                }

                                                if (lGroupId == -1) {
                                                    //说明分组不存在
                                                    AccountInfo newGroup = new AccountInfo();
                                                    newGroup.title = groupName;
                                                    Uri newGroupUri = groupDao.insert2(newGroup);
                                                    String strUriId = newGroupUri.toString().substring(newGroupUri.toString().lastIndexOf("/") + 1);
                                                    Log.d("ParseServerOrder", "strUriId:" + strUriId);
                                                    lGroupId = Long.valueOf(strUriId);
                                                }
                                                ContactModel.ContactDataBase dataBase = new ContactModel.ContactDataBase();
                                                dataBase.label = groupName;
                                                // The group id is stored in the type field, narrowed
                                                // to int.
                                                dataBase.type = (int) lGroupId;
                                                model.groups.add(dataBase);
                                            }
                                        }

                                        ContactModel.NameData nameData = new ContactModel.NameData();
                                        model.name = nameData;
                                        nameData.mimeType = CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;

                                        nameData.givenName = contactInfo.getFirstName();
                                        model.name.middleName = contactInfo.getMiddleName();
                                        model.name.familyName = contactInfo.getLastName();
                                        // The nickname fills the display name, which is also the
                                        // value later used for the task name.
                                        model.name.displayName = contactInfo.getNickName();

                                        if (!TextUtils.isEmpty(contactInfo.getmPortrait())) {
                                            ContactModel.PhotoData photoData = new ContactModel.PhotoData();
                                            model.photo = photoData;
                                            photoData.mimeType = CommonDataKinds.Photo.CONTENT_ITEM_TYPE;
                                            // The portrait arrives as Base64 text and is decoded
                                            // to raw bytes with the default flags.
                                            photoData.photo = Base64.decode(contactInfo.getmPortrait(), Base64.DEFAULT);
                                        }

                                        Uri uri = dao.insertContact(model);
                                        // The raw contact id is the last URI segment. The contact
                                        // is read back by that id to compute a sort key, which
                                        // becomes the stored letter and is broadcast through
                                        // notifyData(11, ...). If the insert or the read-back
                                        // yields nothing, the letter falls back to #.
                                        if (uri != null) {
                                            String strUri = uri.toString();
                                            String strId = strUri.substring(strUri.lastIndexOf("/") + 1);
                                            Log.d("ParseServerOrder", "id:" + strId);

                                            List<ContactModel> lstModel = dao.queryContactsByRawIds(new String[]{strId});
                                            if (lstModel != null && lstModel.size() > 0) {
                                                ContactModel model1 = lstModel.get(0);
                                                model1.lookupKey = ContactUtil.getContactSortKey(AppContext.getInstance().getContext(), model1.contactId);

                                                contactInfo.setLetter(model1.lookupKey);

                                                ContactBiz.getInstance().updateContact(contactInfo);
                                                Log.d("ParseServerOrder", "model1.mSortLetter:" + model1.lookupKey);

                                                NotifyManager.getInstance().notifyData(11, model1);
                                            } else {
                                                contactInfo.setLetter("#");

                                                ContactBiz.getInstance().updateContact(contactInfo);
                                            }
                                        } else {
                                            contactInfo.setLetter("#");
                                            ContactBiz.getInstance().updateContact(contactInfo);
                                        }

                                        // Ids are collected as each id followed by a comma; for
                                        // example, two contacts give 5,6,.
                                        strBContactIds.append(contactInfo.getId()).append(",");
                                        Log.d("ParseServerOrder", "id:" + contactInfo.getId());

                                        // The first contact with a nonzero id supplies
                                        // first_contact_id and the task name.
                                        if (firstContactId == 0) {
                                            firstContactId = contactInfo.getId();
                                            strFirstDisplayName = model.name.displayName;
                                        }

                                        taskInfo.setDownLoadedCount(taskInfo.getDownLoadedCount() + 1);
                                        Log.d("ParseServerOrder", "taskInfo.getDownLoadedCount():" + taskInfo.getDownLoadedCount());
                                        // Progress is pushed on every even count. Counts 2 and 4
                                        // send a report, while 1 and 3 do not; the count keeps
                                        // rising on the task's stored downloaded count.
                                        if ((taskInfo.getDownLoadedCount() % 2) == 0) {
                                            NotifyManager.getInstance().notifyConnected();
                                            ConnectedDeviceManager.getInstance().sendTransferProgress(taskInfo);
                                        }
                                    }
                                    // With an empty FileList, these become 0 and the empty string.
                                    taskInfo.setFirst_contact_id(firstContactId);
                                    taskInfo.setTaskName(strFirstDisplayName);
                                    // New ids go before the ids stored from earlier packets. With
                                    // 5,6, built here and 3,4, stored, a middle packet saves
                                    // 5,6,3,4,. The last packet also drops the final character,
                                    // giving 7,5,6,3,4 when it adds 7, and marks the task finished
                                    // with status 16 and a finish time.
                                    if (json.getInt("DataOver") != 1) {
                                        //不是最后一包
                                        strBContactIds.append(taskInfo.getContactIds());
                                        taskInfo.setContactIds(strBContactIds.toString());
                                        TaskBiz.getInstance().updateTask(taskInfo);
                                        NotifyManager.getInstance().notifyConnected();
                                        ConnectedDeviceManager.getInstance().sendTransferProgress(taskInfo);
                                    } else {
                                        strBContactIds.append(taskInfo.getContactIds());
                                        strBContactIds.deleteCharAt(strBContactIds.length() - 1);
                                        Log.d("ParseServerOrder", "ContactIDs:" + strBContactIds.toString());
                                        taskInfo.setDownStatue(16);
                                        taskInfo.setContactIds(strBContactIds.toString());
                                        taskInfo.setFinishTime(System.currentTimeMillis());
                                        TaskBiz.getInstance().updateTask(taskInfo);

                                        // After the last packet the connection notice is cleared,
                                        // and the flag reflects whether any download is still in
                                        // progress.
                                        NotifyManager.getInstance().notifyDisconnected();
                                        NotifyManager.getInstance().notifyFlag(
                                                TransferInfoManager.getInstance().getDowningList().size() > 0);
                                        ConnectedDeviceManager.getInstance().sendTransferProgress(taskInfo);
                                    }

                                } catch (JSONException e) {
                                    // Only JSONException is caught here. It ends the batch where
                                    // it occurs and leaves the contacts already inserted in place.
                                    e.printStackTrace();
                                }
                            }
                        }
                )
        ;
    }
}
