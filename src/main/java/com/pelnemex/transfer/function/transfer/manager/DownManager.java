/*
 * Downloads the files of one transfer task from a peer over HTTP, one file at a time, reading the
 * file rows from the database twenty to a page. startTask fixes the task and the page range and
 * loads a page. addDownTasks hands each row to startDownload, which runs the first row on
 * TaskExecutor and marks the rest waiting, because runningList holds at most one entry. Each
 * DownloadRunnable streams its file into a .temp file; onDownloadExit then drops the row from the
 * lists and calls scheduleNext. scheduleNext starts the next unfinished row, loads the next page,
 * or hands control back to TransferInfoManager. taskInfo, allList, runningList and the page
 * counters are shared between these calls and the worker threads.
 */
package com.pelnemex.transfer.function.transfer.manager;

import android.util.Log;

import app.transfer.config.PackageConfig;
import app.connect.manager.ConnectedDeviceManager;
import app.transfer.data.DownloadBiz;
import app.transfer.manager.NotifyManager;
import app.file.util.FileNameUtil;

import com.pelnemex.common.logger.Logger;
import com.pelnemex.common.thread.TaskExecutor;
import com.pelnemex.transfer.function.db.bean.DownloadInfo;
import com.pelnemex.transfer.function.db.bean.TaskInfo;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class DownManager {
    private TaskInfo taskInfo;
    /**
     * Holds the file that is downloading now; startDownload refuses a second entry, so the size
     * stays at zero or one.
     */
    private List<DownloadInfo> runningList = new ArrayList<>();
    /**
     * Rows of the current page; removeTask drops rows that have ended, so scheduleNext scans only
     * what remains.
     */
    private List<DownloadInfo> allList = new ArrayList<>();
    /**
     * Zero-based index of the page being worked on; pageCount is the last page index, and
     * startTask sets both.
     */
    private int currentPage = 0;
    private int pageCount = 0;

    /**
     * 添加下载链接
     */
    private void addDownTasks(int taskId, int page) {
        // Empties the previous page's list object before the reference is replaced by the freshly
        // loaded page.
        allList.clear();
        allList = DownloadBiz.getInstance().findDownloadsPage(taskId, page);
        Log.d("DownManager", "addDownTask allList size:" + allList.size() + "taskId:" + taskId);
        // Only the first row that is not at 16 actually starts; each later call sees runningList
        // full and marks that row 8 for scheduleNext to pick up.
        for (DownloadInfo info : allList) {
            info.setTaskInfo(taskInfo);
            Log.d("DownManager", "addDownTask DownloadInfo:" + info.toString());
            startDownload(info);
        }
    }

    /**
     * 执行下载
     */
    synchronized private void startDownload(DownloadInfo info) {
        //完成状态，直接返回
        if (info.getDownState() == 16) {
            return;
        }
        // The size check runs before the contains check, so at most one download runs per manager
        // and every further row is parked with state 8.
        if (runningList.size() >= 1) {
            info.setDownState(8);
            return;
        }
        if (runningList.contains(info)) {
            return;
        }
        Log.d("DownManager", "执行的ID：" + info.getId());
        info.setDownState(2);
        //开始下载
        TaskExecutor.getInstance().execute(new DownloadRunnable(info));
        // The row is added while the lock is still held, so the worker's synchronized removeTask
        // cannot run before this add, even if the download ends at once.
        runningList.add(info);
    }

    /**
     * 下载结束
     */
    synchronized private void removeTask(DownloadInfo downloadInfo) {
        // onDownloadExit calls this before scheduleNext, so the ended row neither fills the one
        // slot nor gets picked again by the scan.
        runningList.remove(downloadInfo);
        allList.remove(downloadInfo);
    }

    /**
     * 空间检查，始终通过
     */
    private boolean hasEnoughSpace() {
        return true;
    }

    /**
     * Task status 32 or 64 returns control to TransferInfoManager; otherwise the first remaining
     * row starts, then the next page is loaded, and after the last page control returns to
     * TransferInfoManager.
     */
    synchronized private void scheduleNext() {
        Log.d("DownManager", "resumeWattingTask allList:" + allList.size());
        if (taskInfo.getDownStatue() == 32) {
            //内存不足
            TransferInfoManager.getInstance().resumeWaitingTask();
            return;
        }
        if (taskInfo.getDownStatue() == 64) {
            //设备连接中断
            NotifyManager.getInstance().notifyConnected();
            ConnectedDeviceManager.getInstance().sendTransferProgress(taskInfo);
            TransferInfoManager.getInstance().resumeWaitingTask();
            return;
        }
        // Rows at 64 are skipped rather than retried; rows parked at 8 are started here.
        for (DownloadInfo info : allList) {
            if (info.getDownState() != 16 && info.getDownState() != 64) {
                startDownload(info);
                return;
            }
        }
        // Example: 45 files give pageCount 2, so the else branch runs only once pages 0, 1 and 2
        // are used up.
        if (currentPage < pageCount) {
            currentPage++;
            addDownTasks(this.taskInfo.getId(), currentPage);
        } else {
            TransferInfoManager.getInstance().resumeWaitingTask();
        }
    }

    public void startTask(TaskInfo task) {
        // A second call for the same taskId while the stored task is already at 4 is ignored.
        if (taskInfo != null && task.getTaskId().equals(taskInfo.getTaskId()) && task.getDownStatue() == 4) {
            //已经在下载
            return;
        }
        task.setDownStatue(4);
        taskInfo = null;
        taskInfo = task;
        // Clearing runningList lets startDownload's one-slot rule begin empty for the new task.
        runningList.clear();

        int sum = task.getFileCount();
        // The value from countUnfinished is used as the downloaded count; it decides both the
        // early finish below and the starting page.
        int finishCount = DownloadBiz.getInstance().countUnfinished(task.getId());
        task.setDownLoadedCount(finishCount);
        Log.d("DownManager", "finishedCount:" + finishCount);
        if (finishCount == sum) {
            task.setDownStatue(16);
            NotifyManager.getInstance().notifyConnected();
            return;
        }

        //每页20个文件
        currentPage = finishCount / 20;
        // Both indexes are zero-based: with 45 files and a count of 25, loading starts at page 1
        // (25 / 20) and the last page is 2 ((45 - 1) / 20).
        pageCount = (sum - 1) / 20;
        addDownTasks(task.getId(), currentPage);
    }

    /**
     * Worker for one DownloadInfo; it reads taskInfo from the enclosing manager, so the task's
     * status, set from elsewhere, controls its loop.
     */
    public class DownloadRunnable implements Runnable {
        DownloadInfo downloadInfo;
        /**
         * Time of the last record and peer update; the posted updates compare against it to send
         * at most about once per second.
         */
        long lastUpdateTime = System.currentTimeMillis();
        /**
         * Set just before reading starts; getSpeed measures from here.
         */
        long startTime;

        public DownloadRunnable(DownloadInfo downloadInfo) {
            this.downloadInfo = downloadInfo;
        }

        /**
         * 打开连接
         */
        private HttpURLConnection openConnection2() throws Exception {
            // The query carries the peer's uniqueId, the task's file type and id, and the remote
            // file path, each URL-encoded; the configured package parameters go in as they are.
            String str = "?Key=download&" + PackageConfig.getInstance().getQueryParams()
                    + "&uniqueID=" + URLEncoder.encode(taskInfo.getUniqueId(), "UTF-8")
                    + "&fileType=" + URLEncoder.encode(taskInfo.getFileType() + "", "UTF-8")
                    + "&taskID=" + URLEncoder.encode(taskInfo.getTaskId(), "UTF-8")
                    + "&filePath=" + URLEncoder.encode(downloadInfo.getDownLoadPath(), "UTF-8");
            Log.d("DownManager", "download url:" + downloadInfo.getDownLoadUrl() + str);
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(downloadInfo.getDownLoadUrl() + str).openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setInstanceFollowRedirects(true);
            httpURLConnection.setConnectTimeout(6000);
            // identity keeps the body uncompressed, so getContentLength matches the bytes written.
            httpURLConnection.setRequestProperty("Accept-Encoding", "identity");
            // Asks for the bytes from hasDownSize onward; run sets hasDownSize to 0 before
            // connecting, so the whole file is requested.
            httpURLConnection.setRequestProperty("Range", "bytes=" + downloadInfo.getHasDownSize() + "-");
            httpURLConnection.connect();
            return httpURLConnection;
        }

        /**
         * 获取下载速度
         */
        public float getSpeed() {
            long offset = System.currentTimeMillis();
            if ((offset - startTime) == 0) {
                return 0;
            }
            // Bytes per second, in whole numbers: 2,000,000 bytes over 4000 ms gives 500,000; the
            // check above avoids dividing by zero.
            return downloadInfo.getHasDownSize() * 1000 / (offset - startTime);
        }

        @Override
        public void run() {
            Log.d("DownManager", "DownloadRunnable run!");
            downloadInfo.setDownState(2);
            // Status 32 leaves before the try, so neither the cleanup in finally nor
            // onDownloadExit runs, and no next file is scheduled.
            if (taskInfo.getDownStatue() == 32) return;
            downloadInfo.setHasDownSize(0);
            final RandomAccessFile[] randomAccessFile = new RandomAccessFile[1];
            InputStream inStream = null;
            HttpURLConnection connection = null;
            try {
                // Statuses 64 and above return inside the try, so finally still runs: the row is
                // not at 16, its temp file is deleted and onDownloadExit moves on.
                if (taskInfo.getDownStatue() >= 64) {
                    //中断状态，直接返回
                    return;
                }
                connection = openConnection2();
                Logger.info("DownManager" + "connection:" + connection.getResponseCode());
                // A 404 marks the row failed and leaves through the catch.
                if (connection.getResponseCode() == 404) {
                    downloadInfo.setDownState(64);
                    throw new Exception("file no found");
                }
                // getContentLength gives -1 when the length is unknown; the check below then keeps
                // the stored fileSize.
                long fileSize = connection.getContentLength();
                Logger.info("DownManager" + "连接完成==" + downloadInfo.getFileName() + "Size:" + fileSize);
                downloadInfo.setDownState(4);
                if (fileSize == 0) {
                    //将本地临时文件创建出来
                    File file = new File(downloadInfo.getSavePath() + ".temp");
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    downloadInfo.setDownState(16);
                    throw new Exception("length error zero");
                }
                if (fileSize > 0) {
                    downloadInfo.setFileSize(fileSize);
                }
                // Only a fresh start takes the path returned by getUniqueFile, and fileName
                // follows it so records show the name actually used.
                if (downloadInfo.getHasDownSize() == 0) {
                    //重复检测
                    downloadInfo.setSavePath(FileNameUtil.getUniqueFile(new File(downloadInfo.getSavePath())).getAbsolutePath());
                    downloadInfo.setFileName((new File(downloadInfo.getSavePath())).getName());
                }
                // 如果不存在足够的空间，就需要告诉对方
                if (!hasEnoughSpace()) {
                    // 设置错误状态
                    taskInfo.setDownStatue(32);
                    downloadInfo.setDownState(32);
                    throw new java.lang.Exception("external is not enough!");
                }
                startTime = System.currentTimeMillis();
                // Bytes go to savePath plus .temp; renameTempFile moves the file to savePath only
                // once the row reaches 16.
                randomAccessFile[0] = new RandomAccessFile(downloadInfo.getSavePath() + ".temp", "rw");
                randomAccessFile[0].seek(downloadInfo.getHasDownSize());
                byte[] buffer;
                inStream = connection.getInputStream();
                // Reading goes on only while the task stays at 4, so a status change made
                // elsewhere stops the loop after the current read.
                while (taskInfo.getDownStatue() == 4) {
                    // The buffer never exceeds the remaining byte count: with 3000 bytes left it
                    // is 3000 bytes, not 10240.
                    if (downloadInfo.getFileSize() - downloadInfo.getHasDownSize() > 1024 * 10) {
                        buffer = new byte[1024 * 10];
                    } else {
                        buffer = new byte[(int) (downloadInfo.getFileSize() - downloadInfo.getHasDownSize())];
                    }
                    int len = inStream.read(buffer);
                    if (len == -1) {
                        this.downloadInfo.setDownState(16);
                        break;
                    }
                    // 写入固定位
                    randomAccessFile[0].write(buffer, 0, len);
                    // The counters, speed, task total and the throttled database and peer updates
                    // run on the updateTransferDataClient executor, so hasDownSize in this loop
                    // can trail the bytes already written.
                    TaskExecutor.getExecutor("updateTransferDataClient").execute(new Runnable() {
                        @Override
                        public void run() {
                            downloadInfo.setHasDownSize(downloadInfo.getHasDownSize() + len);
                            downloadInfo.setDownSpeed((int) getSpeed());
                            //更新总的
                            synchronized (taskInfo) {
                                taskInfo.setDownLoadedSize(taskInfo.getDownLoadedSize() + len);
                            }
                            if ((System.currentTimeMillis() - lastUpdateTime) > 1000) {
                                //来更新数据到好友机
                                updateRecord();
                                // Progress goes to the peer only for a reconnect task whose device
                                // is known and connected.
                                if (taskInfo.isReconnect() && ConnectedDeviceManager.getInstance().getDevice(taskInfo.getUniqueId()) != null && ConnectedDeviceManager.getInstance().getDevice(taskInfo.getUniqueId()).transferInfo.isConnected()) {
                                    ConnectedDeviceManager.getInstance().sendTransferProgress(taskInfo);
                                }
                                lastUpdateTime = System.currentTimeMillis();
                            }
                        }
                    });
                    if (downloadInfo.getHasDownSize() >= downloadInfo.getFileSize()) {
                        break;
                    }
                }
                // Task status 32 or 128 zeroes the speed and reports progress to the peer once
                // more.
                if (taskInfo.getDownStatue() == 32 || taskInfo.getDownStatue() == 128) {
                    downloadInfo.setDownSpeed(0);
                    ConnectedDeviceManager.getInstance().sendTransferProgress(taskInfo);
                }
                // Leaving the loop while the task is still at 4, or with every byte counted, marks
                // the row complete.
                if (taskInfo.getDownStatue() == 4 || this.downloadInfo.getHasDownSize() == downloadInfo.getFileSize()) {
                    this.downloadInfo.setDownState(16);
                }
            } catch (Exception e) {
                // Every exception, the deliberate throws above included, ends in state 64,
                // replacing a 16 or 32 set before the throw.
                Logger.debug("DownManager" + "downloadAsyncTask error" + e);
                e.printStackTrace();
                downloadInfo.setDownState(64);
            } finally {
                Logger.log("DownManager 下载退出");
                closeStreams(connection, randomAccessFile[0], inStream);
                // Completion renames the file, reports it and schedules the next row; any other
                // state discards the partial .temp file.
                if (downloadInfo.getDownState() == 16) {
                    renameTempFile();
                    // 发送完成指令
                    TransferInfoManager.getInstance().setFinishTask(downloadInfo, taskInfo);
                    onDownloadExit();
                } else {
                    // 下载失败，删除文件
                    File file = new File(downloadInfo.getSavePath() + ".temp");
                    if (file.exists()) {
                        file.delete();
                    }
                    if (downloadInfo.getDownState() == 64) {
                        // Failed rows are reported through setFinishTask unless the task is at 32
                        // or 128.
                        if (taskInfo.getDownStatue() != 32 && taskInfo.getDownStatue() != 128) {
                            TransferInfoManager.getInstance().setFinishTask(downloadInfo, taskInfo);
                        }
                    }
                    onDownloadExit();
                }
            }
        }

        /**
         * The closes are tried in order, but an exception from one skips those after it and is
         * dropped.
         */
        private void closeStreams(HttpURLConnection connection, RandomAccessFile randomAccessFile, InputStream inStream) {
            try {
                if (connection != null) {
                    connection.disconnect();
                }
                if (randomAccessFile != null) {
                    randomAccessFile.close();
                }
                if (inStream != null) {
                    inStream.close();
                }
            } catch (Exception e) {
            }
        }

        /**
         * 下载退出
         */
        private void onDownloadExit() {
            // removeTask has to come first: while the row is still in runningList, startDownload
            // would only mark the next row 8.
            removeTask(downloadInfo);
            scheduleNext();
            updateRecord();
        }

        private void renameTempFile() {
            downloadInfo.setFinishTime(System.currentTimeMillis());
            File file = new File(downloadInfo.getSavePath() + ".temp");
            file.renameTo(new File(downloadInfo.getSavePath()));
        }

        /**
         * Refreshes listeners and writes the row to the database; the posted progress updates call
         * it about once a second, and onDownloadExit calls it once more.
         */
        private void updateRecord() {
            NotifyManager.getInstance().notifyConnected();
            DownloadBiz.getInstance().updateDownload(downloadInfo);
        }

    }

}
