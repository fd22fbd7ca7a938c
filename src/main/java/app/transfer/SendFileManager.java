/*
 * Keeps one shared list of files waiting to be sent and hands it to FileTransferSender for a set
 * of device IDs. Callers fill the list through getFileList, then call sendFiles or sendAllFiles.
 * Each send copies the list, turns every FileBase or DownloadInfo entry into a fresh FileBase with
 * a file type tag, and passes the result on only when at least one device is connected.
 */
package app.transfer;

import android.util.Log;

import app.connect.manager.ConnectedDeviceManager;
import app.connect.model.ConnectInfoWrapper;
import app.transfer.manager.FileTransferSender;
import app.file.util.FileTypeUtil;

import com.pelnemex.transfer.function.db.bean.DownloadInfo;
import com.melvovan.odbc.model.FileBase;

import java.util.ArrayList;
import java.util.List;

public class SendFileManager {
    /**
     * Holds FileBase or DownloadInfo objects, and entries of any other type are skipped when
     * sending. The list itself is returned by getFileList, so callers edit it in place.
     */
    private List<Object> pendingFiles = new ArrayList<>();

    /**
     * The JVM initialises the holder class on the first getInstance call, which creates the single
     * instance lazily and only once.
     */
    private static class InstanceHolder {
        public static final SendFileManager instance = new SendFileManager();
    }

    private SendFileManager() {
    }

    public static SendFileManager getInstance() {
        return InstanceHolder.instance;
    }

    public List<Object> getFileList() {
        return pendingFiles;
    }

    /**
     * Targets every currently connected device by its uniqueId.
     */
    public void sendAllFiles() {
        List<ConnectInfoWrapper> devices = ConnectedDeviceManager.getInstance().getDevices();
        List<String> ids = new ArrayList<>();
        for (ConnectInfoWrapper wrapper : devices) {
            ids.add(wrapper.uniqueId);
        }

        sendFiles(ids);
    }

    public void sendFiles(List<String> deviceIds) {
        List<Object> filesToSend = new ArrayList<>();
        // Works on a copy, so later changes to pendingFiles do not affect this send.
        filesToSend.addAll(pendingFiles);

        Log.d("SendFileManager", "sendFile device Size:" + ConnectedDeviceManager.getInstance().getDeviceCount());
        // With no connected device nothing is sent, and the pending list is left unchanged.
        if (ConnectedDeviceManager.getInstance().getDeviceCount() > 0) {
            List<FileBase> fileList = new ArrayList<>();

            for (Object itm : filesToSend) {
                if (itm instanceof FileBase) {
                    FileBase fileBase = (FileBase) itm;
                    // A new object, so the tag can be set without altering the caller's entry.
                    FileBase fileBase1 = new FileBase();
                    fileBase1.mPath = fileBase.mPath;
                    fileBase1.mAddedDate = fileBase.mAddedDate;
                    fileBase1.mModifiedDate = fileBase.mModifiedDate;
                    fileBase1.mSize = fileBase.mSize;
                    fileBase1.mShowName = fileBase.mShowName;
                    fileBase1.mID = fileBase.mID;
                    int fileTypeByName = FileTypeUtil.getFileTypeByName(fileBase1.mPath);
                    // The existing tag is kept only when the name yields type 10 and the source
                    // already has a tag; in every other case the type derived from the path is
                    // used.
                    if (10 == fileTypeByName && null != fileBase.mTag) {
                        fileBase1.mTag = fileBase.mTag;
                    } else {
                        fileBase1.mTag = fileTypeByName;
                    }

                    fileList.add(fileBase1);
                } else if (itm instanceof DownloadInfo) {
                    DownloadInfo downloadInfo = (DownloadInfo) itm;
                    FileBase fileBase = new FileBase();
                    fileBase.mPath = downloadInfo.getSavePath();
                    fileBase.mAddedDate = downloadInfo.getCreateTime();
                    fileBase.mModifiedDate = downloadInfo.getFinishTime();
                    fileBase.mSize = downloadInfo.getFileSize();
                    fileBase.mShowName = downloadInfo.getFileName();
                    // The id is converted to a string by concatenation to fit the mID field.
                    fileBase.mID = downloadInfo.getId() + "";
                    fileBase.mTag = FileTypeUtil.getFileTypeByName(fileBase.mPath);
                    fileList.add(fileBase);
                }
            }

            FileTransferSender.getInstance().sendFilesToOther(fileList, deviceIds);
        }
    }
}
