/*
 * Deletes files behind an optional confirm dialog and a progress dialog, using the
 * FileDeleteManager singleton. deleteWithConfirm stores the list; confirming or skipping
 * confirmation calls startDelete, which shows progress and checks secondary-storage access on a
 * TaskExecutor thread before calling deleteAll. The manager's callback maps the deleted paths back
 * to the stored FileBase entries, then closes progress and reports them to the listener on the UI
 * thread. The files field is shared by the confirm click, the background task and the callback.
 */
package com.pelnemex.airmorenew.dialog;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.airmore.R;
import com.pelnemex.airmorenew.dialog2.ConfirmDialog;
import com.pelnemex.airmorenew.dialog2.ProgressDialog;
import com.pelnemex.airmorenew.file.FileDeleteManager;
import com.pelnemex.airmorenew.helper.ToastUtil;
import com.pelnemex.common.thread.TaskExecutor;
import com.pelnemex.common.task.LoadTask;
import com.pelnemex.common.storage.MicrosdUtil;
import com.pelnemex.common.storage.StoragePath;
import com.melvovan.odbc.model.FileBase;

import java.util.ArrayList;
import java.util.List;

public class FileDeleteDialog {
    private Activity activity;
    /**
     * The same task object is handed to deleteAll and is cancelled when a storage check refuses
     * the delete.
     */
    private LoadTask deleteTask = new LoadTask(false);
    private List<? extends FileBase> files;
    private ProgressDialog deleteDialog;
    private ConfirmDialog confirmDialog;
    private FileDeleteManager fileManager;
    private FileDeleteListener listener;

    public FileDeleteDialog(Activity activity) {
        this.activity = activity;
        initDialogs();
    }

    /**
     * Posts to the UI thread and drops the result when the activity is null or finishing.
     */
    private void notifyDeleted(final List<FileBase> deleted) {
        if (isActivityGone()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDeleted(deleted);
                }
            }
        });
    }

    private void dismissProgress() {
        if (isActivityGone()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (deleteDialog != null && deleteDialog.isShowing()) {
                    deleteDialog.dismiss();
                }
            }
        });
    }

    private void initDialogs() {
        // 初始化删除进度对话框
        String deleteHint = activity.getString(R.string.dialog_deleting_hint);
        deleteDialog = new ProgressDialog(activity, deleteHint);

        fileManager = FileDeleteManager.getInstance();
        fileManager.setContext(activity);
        fileManager.setListener(new FileDeleteManager.DeleteListener() {
            @Override
            public void onFilesDeleted(List<String> deletedPaths) {
                // Keeps the stored entries whose mPath is in deletedPaths, in stored order. For
                // stored A, B, C with deletedPaths [A, C], the listener gets A and C.
                List<FileBase> deletedFiles = new ArrayList<FileBase>();
                if (files != null) {
                    for (FileBase file : files) {
                        if (deletedPaths.contains(file.mPath)) {
                            deletedFiles.add(file);
                        }
                    }
                }

                dismissProgress();
                notifyDeleted(deletedFiles);
            }
        });

        confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setTitle(R.string.dialog_delete_hint);
        confirmDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isActivityGone()) {
                    return;
                }

                confirmDialog.dismiss();
                // An empty or null list closes the confirm dialog without deleting anything.
                if (files != null && files.size() > 0) {
                    startDelete(files);
                }
            }
        });
    }

    private boolean isActivityGone() {
        return activity == null || activity.isFinishing();
    }

    private void startDelete(final List<? extends FileBase> fileList) {
        // Progress is shown on the caller's thread, and the checks and deletion run on the
        // executor.
        deleteDialog.show();

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (files == null || files.size() == 0) {
                    return;
                }

                // 检查二级存储权限
                if (Build.VERSION.SDK_INT >= 19 && StoragePath.getSecondaryStorageList().size() > 0) {
                    List<String> secondaryStorages = StoragePath.getSecondaryStorageList();
                    String secondaryRoot = secondaryStorages.get(0);

                    boolean hasSecondaryFile = false;
                    String samplePath = null;
                    // Stops at the first file under that root, leaving samplePath set to that
                    // file's path.
                    for (FileBase file : fileList) {
                        samplePath = file.mPath;
                        if (samplePath.startsWith(secondaryRoot)) {
                            hasSecondaryFile = true;
                            break;
                        }
                    }

                    if (!isActivityGone() && hasSecondaryFile) {
                        // On API 19 exactly, deleting from secondary storage is refused with a
                        // toast.
                        if (Build.VERSION.SDK_INT == 19) {
                            // Android 4.4需要限制访问
                            ToastUtil.showToastAsync(activity, R.string.delete_limited);
                            deleteTask.cancel();
                            dismissProgress();
                            return;
                        } else {
                            // On Lollipop and later, the delete is refused unless MicrosdUtil
                            // reports the sample path as authorized.
                            if (MicrosdUtil.isSdkAtLeastLollipop() && !MicrosdUtil.isAuthorized(samplePath) && !isActivityGone()) {
                                // 未授权，提示用户
                                ToastUtil.showToastAsync(activity, R.string.delete_no_permission);
                                deleteTask.cancel();
                                dismissProgress();
                                return;
                            }
                        }
                    }
                }

                // Results arrive later through the DeleteListener set in initDialogs, not from
                // this call.
                fileManager.deleteAll(fileList, deleteTask);
            }
        });
    }

    /**
     * The list is stored before either path, because the confirm click and the manager callback
     * read the field later.
     */
    public void deleteWithConfirm(List<? extends FileBase> fileList, boolean needConfirm) {
        this.files = fileList;

        if (needConfirm) {
            confirmDialog.show();
        } else {
            startDelete(fileList);
        }
    }

    public void setListener(FileDeleteListener listener) {
        this.listener = listener;
    }

    /**
     * 文件删除监听器接口
     */
    public interface FileDeleteListener {
        /**
         * Receives the FileBase entries that were deleted, not path strings.
         */
        void onDeleted(List<FileBase> deletedPaths);
    }
}
