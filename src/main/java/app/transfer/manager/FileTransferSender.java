package app.transfer.manager;

import android.util.Log;

import app.connect.manager.ConnectedDeviceManager;
import app.file.util.FileTypeUtil;
import app.transfer.sort.DownloadAscComparator;

import com.pelnemex.transfer.function.db.bean.DownloadInfo;
import com.pelnemex.transfer.function.db.bean.TaskInfo;
import com.melvovan.odbc.model.FileBase;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileTransferSender {

    public static FileTransferSender getInstance() {
        return InstanceHolder.a;
    }

    public DownloadInfo toDownloadInfo(FileBase fileBase){
        DownloadInfo download = new DownloadInfo();
        try {
            // A non-numeric mID makes Integer.valueOf throw; the exception is swallowed and the
            // record keeps its default id.
            download.setId(Integer.valueOf(fileBase.mID));
        } catch (Exception e) {
        }

        // Both the download path and the save path are the sender's local path, and
        // sendTaskToOther later checks that path for existence.
        download.setDownLoadPath(fileBase.mPath);
        download.setSavePath(fileBase.mPath);
        download.setFileSize(fileBase.mSize);

        File file = new File(fileBase.mPath);
        download.setFileName(file.getName());
        download.setHasDownSize(0);
        download.setFileType(FileTypeUtil.getFileTypeByName(file.getName()));
        download.setCreateTime(fileBase.mModifiedDate);

        return download;
    }

    public void sendFilesToOther(List<FileBase> fileList, List<String> deviceIds){
        List<DownloadInfo> downloads = new ArrayList<DownloadInfo>();

        for(FileBase fileBase : fileList){
            DownloadInfo downloadInfo = toDownloadInfo(fileBase);
            downloads.add(downloadInfo);
        }
        sendTaskToOther(downloads, deviceIds);
    }

    /**
     * 发送任务给其他用户
     */
    public void sendTaskToOther(List<DownloadInfo> fileList, List<String> deviceIds) {

        TaskInfo taskInfo = new TaskInfo();
        long fileSize = 0;

        for (DownloadInfo downLoad : fileList) {
            final String strPath = downLoad.getSavePath();
            File file = new File(strPath);
            // Files no longer on disk add nothing to the total size and are not linked to the
            // task, yet they stay in the list added below, so the file count still includes them.
            if (!file.exists()) continue;

            fileSize += downLoad.getFileSize();
            downLoad.setTaskInfo(taskInfo);
        }

        taskInfo.getDownList().addAll(fileList);
        // An empty list stops here, so nothing is sent.
        if (fileList.size() == 0) return;
        Collections.sort(taskInfo.getDownList(), new DownloadAscComparator());
        // Type and first path come from the first entry of the list as passed in, not from the
        // sorted task list.
        taskInfo.setFileType(fileList.get(0).getFileType());
        taskInfo.setFileCount(fileList.size());
        taskInfo.setTotalSize(fileSize);
        taskInfo.setFirstPath(fileList.get(0).getDownLoadPath());
        taskInfo.setCreateTime(System.currentTimeMillis());

        // A task with several files gets the fixed name "taskName"; a single-file task is named
        // after that file.
        if (taskInfo.getDownList().size() > 1) {
            taskInfo.setTaskName("taskName");
        } else if (taskInfo.getDownList().size() > 0) {
            taskInfo.setTaskName(taskInfo.getDownList().get(0).getFileName());
        }

        Log.d("TransferManager", "SendFileToOther taskInfo:" + taskInfo.toString());

        ConnectedDeviceManager.getInstance().sendDownloadTasks(taskInfo, deviceIds);
    }

    private static class InstanceHolder {
        public static final FileTransferSender a = new FileTransferSender();
    }
}
