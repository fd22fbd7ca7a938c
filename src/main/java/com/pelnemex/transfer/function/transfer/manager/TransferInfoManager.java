/*
 * Keeps the in-memory list of transfer tasks (TaskInfo) and mirrors it to the database through
 * TaskBiz and DownloadBiz. init stores the context, loads saved tasks on a background thread and
 * registers a link listener. On connection events, the listener re-queues tasks through
 * QueueManager or drops tasks whose device has gone. Query methods filter the one shared list by
 * status. setFinishTask counts finished files, marks the task complete, persists it, reports
 * progress and has each finished file media-scanned so its model can be published through
 * NotifyManager.
 */
package com.pelnemex.transfer.function.transfer.manager;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import app.connect.manager.ConnectedDeviceManager;
import app.transfer.data.DownloadBiz;
import app.transfer.data.TaskBiz;
import app.connect.model.ConnectInfo;
import app.transfer.manager.NotifyManager;
import app.transfer.sort.TaskCreateTimeComparator;
import app.transfer.sort.TaskIdComparator;

import com.pelnemex.common.logger.Logger;
import com.pelnemex.common.thread.TaskExecutor;
import com.pelnemex.transfer.function.db.bean.DownloadInfo;
import com.pelnemex.transfer.function.db.bean.TaskInfo;
import com.melvovan.odbc.dao.impl.AudioDao;
import com.melvovan.odbc.dao.impl.FileDaoImpl;
import com.melvovan.odbc.dao.impl.ImageDao;
import com.melvovan.odbc.dao.impl.VideoDaoImpl;
import com.melvovan.odbc.model.FileBase;
import com.melvovan.odbc.model.FileModel;
import com.melvovan.odbc.model.VideoModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <pre>
 *     desc   : 传输信息内存管理
 * </pre>
 */
public class TransferInfoManager implements Serializable {
    private static final long serialVersionUID = 1L;
    private String TAG = TransferInfoManager.this.getClass().getSimpleName();
    /**
     * A CopyOnWriteArrayList, so each loop iterates a snapshot; the listener loops can call
     * deleteTaskInfo mid-iteration without a ConcurrentModificationException.
     */
    private List<TaskInfo> mList = new CopyOnWriteArrayList<>();
    /**
     * Null until init runs; the media scan and the content resolver query in setFinishTask both
     * depend on it.
     */
    private Context mContext;
    // 链接监听
    private NotifyManager.LinkListener mLinkListener = new NotifyManager.LinkListener() {
        @Override
        public void onLinkOpened(final ConnectInfo connectInfo, boolean connected) {
            // The check runs on TaskExecutor after a 2-second pause; an interrupt only prints the
            // trace and the check still runs.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // getDowningList returns a fresh copy of every task not in status 16, sorted
                    // by TaskIdComparator, so tasks are re-enqueued in that order.
                    List<TaskInfo> list = getDowningList();
                    for (TaskInfo taskInfo : list) {
                        if (128 == taskInfo.getDownStatue()) {
                            if (ConnectedDeviceManager.getInstance().getDevice(taskInfo.getUniqueId()) != null){
                                // 续传
                                taskInfo.setDownLoadedSize(0);
                                taskInfo.setReconnect(true);
                                QueueManager.getInstance().enqueueDownload(taskInfo);
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onLinkAdded(ConnectInfo connectInfo) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // A task is dropped when its device is unknown and its status is neither 16
                    // nor 6: it gets status 32, is deleted from the database and the list, and
                    // notifyConnected fires once per dropped task.
                    for (TaskInfo taskInfo : mList) {
                        if (ConnectedDeviceManager.getInstance().getDevice(taskInfo.getUniqueId()) == null
                                && 16 != taskInfo.getDownStatue() && 6 != taskInfo.getDownStatue()) {
                            taskInfo.setDownStatue(32);
                            deleteTaskInfo(taskInfo);
                            NotifyManager.getInstance().notifyConnected();
                        }
                    }
                    // The flag is true while any task not in status 16 remains; for example, one
                    // leftover status-8 task gives true.
                    NotifyManager.getInstance().notifyFlag(TransferInfoManager.getInstance().getDowningList().size() > 0);
                }
            });

        }

        @Override
        public void onLinkClosed(ConnectInfo connectInfo, int from) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Same sweep as onLinkAdded, with a 1.5-second delay, so a closed link removes
                    // every unfinished task whose device is no longer registered.
                    for (TaskInfo taskInfo : mList) {
                        if (ConnectedDeviceManager.getInstance().getDevice(taskInfo.getUniqueId()) == null
                                && 16 != taskInfo.getDownStatue() && 6 != taskInfo.getDownStatue()) {
                            taskInfo.setDownStatue(32);
                            deleteTaskInfo(taskInfo);
                            NotifyManager.getInstance().notifyConnected();
                        }
                    }
                    NotifyManager.getInstance().notifyFlag(TransferInfoManager.getInstance().getDowningList().size() > 0);
                }
            });
        }

        @Override
        public void onLinkBusyChanged(boolean busy) {

        }
    };
    /**
     * Paths whose scan callback has already been handled; setFinishTask clears it on each call, so
     * repeats are only filtered until the next call.
     */
    private List<String> scanPathList = new ArrayList<>();

    /**
     * 输出单例
     */
    public static TransferInfoManager getInstance() {
        // The holder class is initialised on the first call, so the JVM creates the single
        // instance lazily and exactly once.
        return TransferInfoManager.SingletonHolder.instance;
    }

    /**
     * readFromDB only queues the load, so init returns before saved tasks are in mList, and the
     * listener may fire while the list is still empty.
     */
    public void init(Context context) {
        this.mContext = context;
        readFromDB();
        NotifyManager.getInstance().addLinkListener(mLinkListener);
    }

    /**
     * 移除链接监听
     */
    public void release() {
        NotifyManager.getInstance().removeLinkListener(mLinkListener);
    }

    /**
     * 自检
     */
    private void initCheck(TransferInfoManager info) {

        if (info == null) {
            return;
        }

        // Any exception from findAllTasks is swallowed and leaves resultList null, so nothing is
        // loaded.
        List<TaskInfo> resultList = null;
        try {
            resultList = TaskBiz.getInstance().findAllTasks();
        } catch (Exception e) {
        }

        if (info.mList == null) {
            info.mList = new LinkedList<>();
        }

        if (resultList != null) {
            for (TaskInfo one : resultList) {
                // Saved tasks in status 8, 4 or 2 become 32, and the size check below runs
                // afterwards. A status-4 task at 100 of 100 bytes therefore ends as 16, while one
                // at 40 of 100 stays 32.
                if (one.getDownStatue() == 8 || one.getDownStatue() == 4
                        || one.getDownStatue() == 2) {
                    one.setDownStatue(32);
                }

                // 如果任务已经完成就将完成标致设置为完成
                if (one.getDownLoadedSize() == one.getTotalSize()) {
                    one.setDownStatue(16);
                }
                // Tasks are appended to whatever mList already holds; the list is not replaced.
                info.mList.add(one);
            }
        }
    }

    /**
     * 从数据库恢复
     */
    private void readFromDB() {

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs against the singleton on TaskExecutor, so callers of init cannot assume
                // mList is filled yet.
                initCheck(TransferInfoManager.getInstance());
            }
        });
    }

    /**
     * 将内存数据存到数据库
     */
    public synchronized void saveToDB() {

        // Locks on this, not on mList. Each task is updated first, then every DownloadInfo in its
        // down list, so getDownList must not return null.
        Iterator<TaskInfo> it = mList.iterator();
        while (it.hasNext()) {
            TaskInfo task = it.next();
            TaskBiz.getInstance().updateTask(task);
            Log.d(TAG, "saveToDB info:" + task.toString());
            List<DownloadInfo> downtask = task.getDownList();
            Iterator<DownloadInfo> it1 = downtask.iterator();
            while (it1.hasNext()) {
                DownloadInfo oneTask = it1.next();
                DownloadBiz.getInstance().updateDownload(oneTask);
            }
        }

    }

    /**
     * 获取任务列表
     */
    public List<TaskInfo> getList() {
        return mList;
    }

    public int getListCount() {
        return mList.size();
    }

    /**
     * 获取正在下载的数量
     */
    public int getListSize() {
        // Counts tasks in status 4; resumeOneWatingFileSeed compares this count against its limit
        // of 3.
        int index = 0;
        for (TaskInfo task : mList) {
            if (task.getDownStatue() == 4) {
                index++;
            }
        }

        return index;
    }

    /**
     * 删除一个任务数据
     */
    public void deleteTaskInfo(TaskInfo task) {
        // The database row is deleted before the list entry; list removal matches by equals.
        TaskBiz.getInstance().deleteTask(task);
        mList.remove(task);
    }

    /**
     * 删除多个任务数据
     */
    public void deleteTaskList(List<TaskInfo> list) {
        // Every database delete finishes before the list drops the whole group in one removeAll.
        for (TaskInfo task : list) {
            TaskBiz.getInstance().deleteTask(task);
        }

        mList.removeAll(list);
    }

    /**
     * 获取正在下载的任务
     */
    public TaskInfo getDowningTask() {
        // Returns the first status-4 task in list order, or null when none is downloading.
        synchronized (mList) {
            for (TaskInfo task : mList) {
                if (4 == task.getDownStatue()) {
                    return task;
                }
            }
        }
        return null;
    }

    /**
     * 查找下载任务
     */
    public DownloadInfo getDowningDownloadInfo(String taskId, String uniqueId, String downPath) {
        synchronized (mList) {
            for (TaskInfo task : mList) {
                // Both taskId and downPath must be non-null because equals is called on them. Only
                // tasks with a matching ID are searched, and the first DownloadInfo with an equal
                // download path is returned.
                if (!taskId.equals(task.getTaskId())) {
                    continue;
                }

                List<DownloadInfo> list = task.getDownList();
                for (DownloadInfo info : list) {
                    if (downPath.equals(info.getDownLoadPath())) {
                        return info;
                    }
                }
            }
        }
        return null;
    }

    public void setFinishTask(final DownloadInfo downloadInfo, TaskInfo taskInfo) {
        synchronized (mList) {
            scanPathList.clear();
            // The finished-file count is raised on every call. For example, with a file count of
            // 3, a count of 2 becomes 3 and the task switches to 16 with a finish time; a further
            // call reaches 4 and is clamped back to 3.
            taskInfo.addDownLoadCount();
            Log.d(TAG, "setFinishTask() taskInfo" + taskInfo.toString());
            if (taskInfo.getDownLoadedCount() >= taskInfo.getFileCount()) {//完全下载完成
                taskInfo.setDownLoadedCount(taskInfo.getFileCount());
                taskInfo.setDownStatue(16);
                taskInfo.setFinishTime(System.currentTimeMillis());
                //通知更新
                NotifyManager.getInstance().notifyFlag(TransferInfoManager.getInstance().getDowningList().size() > 0);
                NotifyManager.getInstance().notifyGroupChanged();
            }
            // notifyConnected fires for every finished file, whether or not the whole task is
            // complete.
            NotifyManager.getInstance().notifyConnected();

            //当前任务某个资源文件下载完成
            if (16 == downloadInfo.getDownState()) {
                Log.d(TAG, "setFinishTask DOWNLOAD_FINISH");
                // Scanning runs on the "ScanFile" executor, and its callback arrives later,
                // outside the mList lock held here.
                TaskExecutor.getExecutor("ScanFile").execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String path = downloadInfo.getSavePath();
                            MediaScannerConnection.scanFile(mContext, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String strPath, Uri uri) {
                                    // Skips a path already recorded and any scan that produced no
                                    // uri, so each path is queried once per call.
                                    if (!scanPathList.contains(strPath) && uri != null) {
                                        scanPathList.add(strPath);
                                        Cursor cur = mContext.getContentResolver().query(uri, null, null, null, null);
                                        Log.d(TAG, "onScanCompleted uri:" + uri.toString() + "strPath:" + strPath);
                                        if (cur == null) {
                                            return;
                                        }

                                        // The model is built by the DAO matching the file type: 0
                                        // uses the video DAO, except ".mov" paths, which are read
                                        // as plain files and converted; 1 uses the image DAO and
                                        // tags the model with the bucket ID; 2 uses the audio DAO;
                                        // others use the file DAO.
                                        if (cur.moveToFirst() && cur.getCount() > 0) {
                                            FileBase model;
                                            switch (downloadInfo.getFileType()) {
                                                case 0:
                                                    if (strPath.toLowerCase().endsWith(".mov")) {
                                                        FileDaoImpl dao = new FileDaoImpl(mContext, false);
                                                        FileModel fileModel = dao.fromCursor(cur);
                                                        model = fileModelToVideoModel(fileModel);
                                                    } else {
                                                        VideoDaoImpl dao = new VideoDaoImpl(mContext, false);
                                                        model = dao.fromCursor(cur);
                                                    }
                                                    break;
                                                case 1:
                                                    ImageDao imageDao = new ImageDao(mContext, false);
                                                    model = imageDao.fromCursor(cur);
                                                    Log.d(TAG, "onScanCompleted model:" + model.mModifiedDate);
                                                    model.mTag = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                                                    break;
                                                case 2:
                                                    AudioDao audioDao = new AudioDao(mContext, false);
                                                    model = audioDao.fromCursor(cur);
                                                    break;
                                                default:
                                                    FileDaoImpl dao = new FileDaoImpl(mContext, false);
                                                    model = dao.fromCursor(cur);
                                                    break;
                                            }
                                            NotifyManager.getInstance().notifyData(downloadInfo.getFileType(), model);
                                        }
                                        cur.close();
                                    }
                                }
                            });
                        } catch (Exception ex) {
                            Logger.d("扫描媒体库异常 error:" + ex.getLocalizedMessage());
                        }
                    }
                });
            }
            // The task is persisted and its progress sent on every call, even when only one file
            // of several has finished.
            TaskBiz.getInstance().updateTask(taskInfo);

            ConnectedDeviceManager.getInstance().sendTransferProgress(taskInfo);
        }
    }

    /**
     * 获取一个等待中的任务，正在下载的数量已满时返回 null
     */
    public TaskInfo resumeOneWatingFileSeed() {
        // At most 3 tasks may be in status 4; below that, the first status-8 task in list order is
        // returned without its status being changed.
        if (getListSize() >= 3) {
            return null;
        }

        for (TaskInfo task : mList) {
            if (task.getDownStatue() == 8) {
                return task;
            }
        }
        return null;
    }

    /**
     * 清除完成的任务
     */
    public void clearFinishList() {
        // Finished tasks are collected first and removed in one removeAll after their database
        // rows are deleted.
        List<TaskInfo> list = new ArrayList<>();
        for (TaskInfo task : mList) {
            if (task.getDownStatue() == 16) {
                TaskBiz.getInstance().deleteTask(task);
                list.add(task);
            }
        }
        mList.removeAll(list);
    }

    /**
     * 获取所有列表中的进度
     */
    public float getAllProgress() {
        // Only status 8 and status 4 tasks count toward the total. For example, tasks of 100 and
        // 300 bytes with 50 and 150 downloaded give 200 × 100 / 400 = 50.0.
        long progress = 0;
        long size = 0;
        synchronized (mList) {
            for (TaskInfo task : mList) {
                if (task.getDownStatue() == 8 || task.getDownStatue() == 4) {
                    size += task.getTotalSize();
                    progress += task.getDownLoadedSize();
                }
            }
        }
        float per = (progress * 100f) / size;
        Log.d(TAG, "getAllProgress:" + per);
        return per;
    }

    /**
     * 获取已完成的任务
     */
    public List<TaskInfo> getFinishList() {
        // Returns a new list, so changing it does not alter mList.
        List<TaskInfo> list = new ArrayList<>();
        for (TaskInfo task : getList()) {
            if (task.getDownStatue() == 16) {
                list.add(task);
            }
        }
        return list;
    }

    /**
     * 获取正在下载/排队的任务
     */
    public List<TaskInfo> getDowningList() {
        // Everything not in status 16 counts, including status 32, and the copy is sorted by
        // TaskIdComparator rather than kept in list order.
        List<TaskInfo> list = new ArrayList<>();
        for (TaskInfo task : getList()) {
            if (task.getDownStatue() != 16) {
                list.add(task);
            }
        }
        Collections.sort(list, new TaskIdComparator());
        return list;
    }

    /**
     * 按任务 ID 查找下载任务
     */
    public TaskInfo getDownListTask(String taskId) {
        Log.d(TAG, "mList:" + mList.size());
        // Returns the first task with an equal ID; taskId must be non-null.
        for (TaskInfo task : mList) {
            if (taskId.equals(task.getTaskId())) {
                return task;
            }
        }

        return null;
    }

    /**
     * Copies the shared file fields into a VideoModel with duration 0, because the .mov branch
     * reads the row through the file DAO, which does not supply a duration.
     */
    private VideoModel fileModelToVideoModel(FileModel fileModel) {
        VideoModel videoModel = new VideoModel();
        videoModel.mDuration = 0;
        videoModel.mPath = fileModel.mPath;
        videoModel.mID = fileModel.mID;
        videoModel.mSize = fileModel.mSize;
        videoModel.mShowName = fileModel.mShowName;
        videoModel.mModifiedDate = fileModel.mModifiedDate;
        videoModel.mAddedDate = fileModel.mAddedDate;
        return videoModel;
    }

    public void resumeWaitingTask(){
        synchronized (mList){

            // A copy is sorted by TaskCreateTimeComparator and walked from its end. Only the first
            // match, a status-8 task with transfer type 1, is enqueued per call, so the latest
            // such task in comparator order goes first.
            List<TaskInfo> taskInfoList = new ArrayList<>(mList);
            Collections.sort(taskInfoList, new TaskCreateTimeComparator());
            for(int i = taskInfoList.size();i > 0; i--) {
                TaskInfo t = taskInfoList.get(i-1);
                if(t.getDownStatue() == 8 && t.getTransferType() == 1) {
                    QueueManager.getInstance().enqueueDownload(t);
                    break;
                }
            }
        }
    }

    private static class SingletonHolder {
        public static final TransferInfoManager instance = new TransferInfoManager();

        private SingletonHolder() {
        }
    }

    /**
     * Private, so the holder's instance is the only one, reached through getInstance.
     */
    private TransferInfoManager() {

    }
}
