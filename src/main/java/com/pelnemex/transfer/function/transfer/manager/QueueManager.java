/*
 * Admits incoming download tasks into the shared list held by TransferInfoManager and decides
 * whether each one starts. addTask merges a task into an existing one with the same taskId, or
 * registers it as new. When asked to start, it compares the bytes still needed by all unfinished
 * tasks with free storage: too little space rejects and deletes the task, enough passes it to
 * enqueueDownload. enqueueDownload starts a fresh DownManager unless three downloads are already
 * running; in that case the task is parked at status 8 and the peer is told.
 */
package com.pelnemex.transfer.function.transfer.manager;

import android.util.Log;

import app.connect.manager.ConnectedDeviceManager;
import app.transfer.data.TaskBiz;
import app.transfer.manager.NotifyManager;
import app.file.util.StorageUtil;

import com.pelnemex.common.logger.Logger;
import com.pelnemex.transfer.function.db.bean.TaskInfo;

public class QueueManager {
    /**
     * Holder idiom: the instance is built on first use, and class initialization keeps it to a
     * single instance.
     */
    public static QueueManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 正在下载任务的数据是否为满
     */
    private boolean isDownListFull() {
        // Counts tasks at 4 with transfer type 1 and stops as soon as three are found.
        int i = 0;
        for (TaskInfo info : TransferInfoManager.getInstance().getList()) {
            if (info.getDownStatue() == 4 && info.getTransferType() == 1) {
                i++;
            }
            if (i >= 3) {
                return true;
            }
        }
        return false;
    }

    /**
     * 加入下载队列
     */
    public void enqueueDownload(TaskInfo taskInfo) {
        if (isDownListFull()) {
            Log.d("QueueManager", "addDownTask isDownListFull");
            // A parked task loses its in-memory file list and is reported to the peer with status
            // 8.
            taskInfo.setDownStatue(8);
            taskInfo.getDownList().clear();
            ConnectedDeviceManager.getInstance().sendTransferProgress(taskInfo);
            return;
        } else {
            Log.d("QueueManager", "addDownTask initTaskInfo");
            // Status 4 is set again after startTask returns, then reported to the peer.
            new DownManager().startTask(taskInfo);
            taskInfo.setDownStatue(4);
            ConnectedDeviceManager.getInstance().sendTransferProgress(taskInfo);
        }
    }

    /**
     * 添加任务
     */
    public void addTask(TaskInfo taskInfo, boolean bStart) {
        TaskInfo existTask = TransferInfoManager.getInstance().getDownListTask(taskInfo.getTaskId());
        if (existTask != null) {
            //已经存在
            existTask.setTotalSize(existTask.getTotalSize() + taskInfo.getTotalSize());
            existTask.setFileCount(existTask.getFileCount() + taskInfo.getFileCount());
        } else {
            //添加待下载
            taskInfo.setDownStatue(2);
            taskInfo.setTransferType(1);
            //判断任务名字
            if (taskInfo.getTaskName().equals("") && taskInfo.getDownList().size() > 0) {
                taskInfo.setTaskName(taskInfo.getDownList().get(0).getFileName());
            }
            taskInfo.setCreateTime(System.currentTimeMillis());
            TaskBiz.getInstance().updateTask(taskInfo);
            // New tasks go to the front of the shared list.
            TransferInfoManager.getInstance().getList().add(0, taskInfo);
            NotifyManager.getInstance().notifyFlag(true);
        }
        NotifyManager.getInstance().notifyConnected();
        Log.d("QueueManager", "addDownTask bStart:" + bStart + "taskInfo:" + taskInfo.toString());
        if (bStart) {
            if (existTask != null) {
                //更新任务
                taskInfo = existTask;
            }
            // From here on, the merged task, when there is one, is what gets saved, checked and
            // started.
            TaskBiz.getInstance().updateTask(taskInfo);
            //判断是否内存已满
            //计算所有的空间
            long totalSize = 0, count = 0;
            // Every task not at 16 counts, whatever its transfer type; for example, 500 MB with
            // 100 MB done plus a new 300 MB task needs 700 MB.
            for (TaskInfo info : TransferInfoManager.getInstance().getList()) {
                if (info.getDownStatue() != 16) {
                    count++;
                    totalSize += (info.getTotalSize() - info.getDownLoadedSize());
                }
            }
            Logger.log("QueueManager", "还需大小：" + totalSize + "任务个数:" + count);
            // Too little free space rejects the whole task: the peer gets a memory warning and
            // status 32, and the task is deleted here.
            if (StorageUtil.getAvailableSpace(StorageUtil.appSavePath, true) < (totalSize)) {
                Logger.log("QueueManager", "容量不足!");
                //告诉服务端内存已满
                ConnectedDeviceManager.getInstance().sendMemoryNotEnough(taskInfo);
                //返回内存空间不够的状态
                taskInfo.setDownStatue(32);

                ConnectedDeviceManager.getInstance().sendTransferProgress(taskInfo);
                //删除本次任务相关信息
                TransferInfoManager.getInstance().deleteTaskInfo(taskInfo);
                // 更新
                NotifyManager.getInstance().notifyConnected();
                NotifyManager.getInstance().notifyFlag(TransferInfoManager.getInstance().getDowningList().size() > 0);
            } else {
                Logger.log("QueueManager", "加入下载队列");
                enqueueDownload(taskInfo);
            }
        }
    }

    private static class InstanceHolder {
        public static final QueueManager INSTANCE = new QueueManager();
    }
}
