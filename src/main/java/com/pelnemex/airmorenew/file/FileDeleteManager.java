/*
 * Deletes a batch of files and folders on an AsyncTask and falls back to MicrosdUtil for
 * external-card paths from Lollipop on. A caller sets the context and listener on the singleton,
 * then calls deleteAll. deleteAll copies the list into files, and the background run passes each
 * entry depth-first through deleteRecursive, which gathers removed paths in deletedPaths.
 * finishDelete then hands those paths to MediaUtil.scanFiles and to the listener, and clearState
 * empties both lists. The background work holds the files lock for the whole batch.
 */
package com.pelnemex.airmorenew.file;

import android.content.Context;
import android.os.AsyncTask;

import com.pelnemex.common.storage.FileExtensions;
import com.pelnemex.common.storage.MediaUtil;
import com.pelnemex.common.storage.MicrosdUtil;
import com.pelnemex.common.task.LoadTask;
import com.melvovan.odbc.model.FileBase;
import com.melvovan.odbc.model.FileModel;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * 用于批量文件删除，同时兼容MicroSD卡操作
 */
public class FileDeleteManager<T extends FileBase> {

    public interface DeleteListener {

        void onFilesDeleted(List<String> path);    // 返回被删除的文件实际绝对路径
    }

    private Context context;

    private DeleteListener listener;

    private FilenameFilter filter;

    private List<FileBase> files = new ArrayList<>();   // 需要删除的文件集合
    private List<String> deletedPaths = new ArrayList<>();  //已被删除的文件路径集合


    /**
     * Children are deleted before their folder, because File.delete only removes an empty
     * directory. A path that is already gone counts as deleted. task is the caller's cancel flag
     * and is checked before and after the children. lockTask is shared by the whole batch.
     */
    private void deleteRecursive(FileBase f, LoadTask task, LoadTask lockTask) {
        if (f != null && !task.isCancelled()) {
            File parent = new File(f.mPath);
            if (!parent.exists()) {
                deletedPaths.add(parent.getAbsolutePath());
                return;
            }
            if (parent.isDirectory()) {
                // filter is null unless it is assigned, and a null filter lists every child. A
                // null array skips the loop.
                File[] files = parent.listFiles(filter);
                if (files != null) {
                    for (File child : files) {
                        // A child rejected by isDeletable is kept, so the later delete of its
                        // parent fails because the folder is not empty.
                        if (FileExtensions.isDeletable(child.getAbsolutePath())) {
                            deleteRecursive(FileModel.fileToModel(child), task, lockTask);
                        }
                    }
                }
            }
            if (task.isCancelled()) {
                return;
            }
            boolean deleted = (parent.delete());
            // 普通删除失败，且文件位于外部存储卡上
            if (!deleted && lockTask.isActive() && MicrosdUtil.isSdkAtLeastLollipop() && MicrosdUtil.isOnExternalStorage(f.mPath)) {
                // Checking isActive again inside the lock catches a cancel made between the outer
                // test and entering the block. Once one unauthorized path cancels lockTask, no
                // later path in this batch calls MicrosdUtil.
                synchronized (lockTask) {
                    if (lockTask.isActive()) {
                        if (MicrosdUtil.isAuthorized(f.mPath)) {
                            deleted = (MicrosdUtil.delete(context, parent));
                        } else {
                            // 外部存储卡未授权，取消后续的外部存储卡删除
                            lockTask.cancel();
                        }
                    }
                }
            }
            // Only paths that were actually removed are reported; a failed delete leaves no entry.
            if (deleted) {
                deletedPaths.add(parent.getAbsolutePath());
            }
        }
    }

    // 另起线程处理任务
    private void runInBackground(final Runnable action) {
        // The action runs on the AsyncTask while it holds the files lock, so replaceFiles and
        // clearState called from other threads wait until the batch ends.
        new AsyncTask<Object, Object, Object>() {

            @Override
            protected Object doInBackground(Object... params) {
                synchronized (files) {
                    action.run();
                    return null;
                }
            }
        }.execute();
    }

    // 将要删除的文件列表替换为传入的文件列表
    private void replaceFiles(List<T> files) {
        synchronized (this.files) {
            this.files.clear();
            for (T deleteTaskItem : files) {
                this.files.add(deleteTaskItem);
            }
        }
    }

    // 单例持有者
    private static class Holder {
        /**
         * Class initialisation of Holder runs once, on the first getInstance call, so every caller
         * gets this same object.
         */
        public static final FileDeleteManager INSTANCE = new FileDeleteManager();
    }

    public static FileDeleteManager getInstance() {
        return Holder.INSTANCE;
    }

    // 结束删除文件时刷新媒体库
    private void finishDelete(boolean notify) {
        // The media scan is skipped when nothing was deleted or no context was set, but the
        // listener is still called, possibly with an empty list.
        if (deletedPaths.size() > 0 && context != null) {
            MediaUtil.scanFiles(context,
                    deletedPaths.toArray(new String[deletedPaths.size()]), notify);
        }
        if (listener != null) {
            listener.onFilesDeleted(deletedPaths);
        }
    }

    /**
     * 删除全部文件，完成后回调通知
     */
    public boolean deleteAll(List<T> files, final LoadTask task) {
        replaceFiles(files);

        runInBackground(new Runnable() {
            @Override
            public void run() {
                LoadTask checkTask = task;
                if (checkTask == null) {
                    checkTask = new LoadTask(false);
                }
                LoadTask t = new LoadTask(false);
                for (FileBase f : FileDeleteManager.this.files) {
                    deleteRecursive(f, checkTask, t);
                }
                // finishDelete has to come before clearState, because clearState empties the
                // deletedPaths that the scan and the listener read.
                finishDelete(true);
                clearState();
            }
        });
        return true;
    }

    // 清除删除状态
    public void clearState() {
        synchronized (this.files) {
            files.clear();
        }
        deletedPaths.clear();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setListener(DeleteListener listener) {
        this.listener = listener;
    }

    private FileDeleteManager() {

    }

}
