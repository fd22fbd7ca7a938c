/*
 * Lists the files downloaded for one task, chosen by the "ID" extra, and opens them on tap. After
 * the presenter is ready, it shows a loading layout and starts a worker thread. That thread reads
 * and sorts the task's downloads, collects audio or video durations for types 2 and 0, and checks
 * which saved files are gone. It then signals handler3, which on the main thread hides the loader
 * and installs either a grid (type 1) or a list adapter. NotifyManager listeners, added in
 * onPresenterReady and removed in onDestroy, refresh progress on connection changes and close the
 * screen when a link is added or closed.
 */
package com.pelnemex.transfer.ui.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import common.base.event.callback.CategoryListener;
import app.transfer.data.DownloadBiz;
import app.connect.manager.ConnectedDeviceManager;
import app.file.util.FileOpenUtil;
import app.connect.model.ConnectInfo;
import app.transfer.manager.NotifyManager;
import app.transfer.sort.DownloadDescComparator;
import app.transfer.adapter.grid.DownloadGridAdapter;
import app.transfer.adapter.grid.OtherFileAdapter;
import app.transfer.fragment.DetailTaskDelegate;
import app.transfer.dialog.NormalDialog;
import com.pelnemex.common.date.DateFormatter;

import com.airmore.R;
import com.pelnemex.airmorenew.file.ThumbnailManager;
import com.pelnemex.airmorenew.update.AllDataManager;
import com.pelnemex.airmorenew.ui.activity.HistoryPlayMusicActivity;
import com.pelnemex.airmorenew.util.MusicInfoLoader;
import com.pelnemex.audioplayer.model.MusicInfo;
import com.pelnemex.mvpframe.presenter.PresenterActivity;
import com.pelnemex.transfer.function.db.bean.DownloadInfo;
import com.pelnemex.transfer.function.db.bean.TaskInfo;
import com.pelnemex.transfer.function.transfer.manager.TransferInfoManager;
import com.pelnemex.transfer.ui.activity.watchpic.HistoryTouchImageActivity;
import com.pelnemex.transfer.ui.dialog.bean.DialogBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 任务批量下载记录
 */
public class DetailTaskActivity extends PresenterActivity<DetailTaskDelegate> {

    /**
     * Filled by loadFileList's worker thread; the click handlers index it directly by adapter
     * position, so its order must match what the adapters were given.
     */
    List<DownloadInfo> fileList;
    /**
     * Formatted durations, one per file in fileList order, built only for file types 2 and 0;
     * otherwise it stays null.
     */
    List<String> timeList;
    private int taskId;
    private int fileType;
    /**
     * Set by the worker when no saved file exists; an empty list also sets it, since 0 missing
     * equals size 0, which hides the select-all control.
     */
    boolean allFilesMissing = false;
    /**
     * Main-thread handler: message 1, sent once loading finishes, builds the adapter and click
     * handling; the listeners below also post their delayed actions on it.
     */
    Handler handler3 = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1 && presenter != null && fileList != null) {
                if (allFilesMissing) {
                    presenter.getSelectAllView().setVisibility(View.INVISIBLE);
                } else {
                    presenter.getSelectAllView().setVisibility(View.VISIBLE);
                }

                Log.d("DetailTaskActivity", "fileType:" + fileType);
                presenter.getLoadingLayout().setVisibility(View.GONE);
                // Type 1 gets the grid and HistoryTouchImageActivity; every other type gets the
                // list adapter with durations.
                if (fileType == 1) {
                    DownloadGridAdapter adapter = new DownloadGridAdapter();
                    adapter.addItems(fileList);
                    presenter.setGridAdapter(adapter, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Existence is checked again at tap time, because the file may have
                            // been removed after the list was built; a missing file shows a
                            // dismissible notice instead.
                            File file = new File(fileList.get(position).getSavePath());
                            if (file.exists()) {
                                Intent intent = new Intent(DetailTaskActivity.this, HistoryTouchImageActivity.class);
                                intent.putExtra("position", position);
                                // The viewer receives the adapter through a static setter and the
                                // starting position through the intent extra.
                                HistoryTouchImageActivity.setAdapter(adapter);
                                startActivity(intent);
                                overridePendingTransition(R.anim.translate_right_in, R.anim.no_change);
                            } else {
                                new NormalDialog(DetailTaskActivity.this,
                                        new DialogBean(getString(R.string.file_not_exist_title), getString(R.string.file_not_exist_tips),
                                                getString(R.string.iKnow), "", true, new NormalDialog.Callback() {
                                    @Override
                                    public boolean shouldDismissOnConfirm() {
                                        return true;
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                })).show();
                            }
                        }
                    });
                } else {
                    OtherFileAdapter adapter = new OtherFileAdapter(DetailTaskActivity.this);
                    adapter.addItems(fileList);
                    // For types other than 2 and 0 this passes null, as timeList is built only for
                    // those two.
                    adapter.setDurations(timeList);
                    presenter.setDowningListAdapter(adapter, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            File file = new File(fileList.get(position).getSavePath());
                            if (file.exists()) {
                                // Type 2 opens the in-app player with fromType 6, showing a toast
                                // instead if MusicInfoLoader returns null; other types are handed
                                // to FileOpenUtil.
                                if (fileType == 2) {
                                    Intent playIntent = new Intent(DetailTaskActivity.this, HistoryPlayMusicActivity.class);
                                    MusicInfo musicInfo = MusicInfoLoader.getMusicInfo(DetailTaskActivity.this, file.getAbsolutePath());
                                    if (musicInfo == null) {
                                        Toast.makeText(DetailTaskActivity.this, R.string.file_not_exist_tips, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    musicInfo.fromType = 6;
                                    playIntent.putExtra("MusicInfo", musicInfo);
                                    startActivity(playIntent);
                                } else {
                                    FileOpenUtil.openFile(DetailTaskActivity.this, file.getAbsolutePath());
                                }
                            } else {
                                new NormalDialog(DetailTaskActivity.this,
                                        new DialogBean(getString(R.string.file_not_exist_title), getString(R.string.file_not_exist_tips),
                                                getString(R.string.iKnow), "", true, new NormalDialog.Callback() {
                                    @Override
                                    public boolean shouldDismissOnConfirm() {
                                        return true;
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                })).show();
                            }
                        }
                    });
                }
            }
        }
    };
    /**
     * Connecting and disconnecting both lead to refreshDownloadingProgress.
     */
    private NotifyManager.ConnectionListener linkListener = new NotifyManager.ConnectionListener() {

        @Override
        public void onConnected() {
            refreshDownloadingProgress();
        }

        @Override
        public void onDisconnected() {
            refreshDownloadingProgress();
        }
    };
    /**
     * Adding or closing a link closes this screen after 50 ms; a busy change may end the refresh
     * animation once at least one device is connected.
     */
    private NotifyManager.LinkListener linkStatusListener = new NotifyManager.LinkListener() {
        @Override
        public void onLinkAdded(ConnectInfo cl) {
            Log.d("DetailTaskActivity", "errorLink");
            handler3.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 50);
        }

        @Override
        public void onLinkClosed(ConnectInfo cl, int id) {
            Log.d("DetailTaskActivity", "closeLink");
            handler3.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 50);
        }

        @Override
        public void onLinkOpened(ConnectInfo cl, boolean status) {
            Log.d("DetailTaskActivity", "openLink");
        }

        @Override
        public void onLinkBusyChanged(boolean busyStatus) {
            handler3.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ConnectedDeviceManager.getInstance().getDeviceCount() > 0) {
                        stopLoading();
                    }
                }
            }, 50);
        }
    };
    boolean isLoading = false;
    /**
     * Only the view with id iv_back closes the screen; other clicks are ignored.
     */
    CategoryListener<View> backClickListener = new CategoryListener<View>() {
        @Override
        public void onChanged(View view) {
            if (view.getId() == R.id.iv_back) {
                closeWithAnimation();
            }
        }
    };

    /**
     * Ends the pull-to-refresh 500 ms later, and only while isLoading is set; clearing the flag
     * first means repeated calls finish it once. Nothing is posted before the presenter exists.
     * Through onLinkBusyChanged the total delay is 550 ms.
     */
    private void stopLoading() {
        if (presenter == null) {
            return;
        }

        handler3.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("DetailTaskActivity", "stopLoading 1");
                if (presenter != null && isLoading) {
                    isLoading = false;
                    presenter.refreshLayout.finishRefresh(0);
                }
            }
        }, 500);
    }

    private void closeWithAnimation() {
        finish();
        overridePendingTransition(R.anim.no_change, R.anim.translate_right_out);
    }

    @Override
    public void onBackPressed() {
        closeWithAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Queries MediaStore for the audio row whose DATA column equals the path and reads its
     * DURATION. It returns 0 when the query gives no cursor or no matching row, for example when
     * the file is not in the media index. The cursor is closed after reading.
     */
    private long getAudioDurationByPath(String path) {
        long duration;

        ContentResolver resolver = getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{
                MediaStore.Audio.Media.DURATION,
        }, MediaStore.Audio.Media.DATA + " = ?", new String[]{
                path
        }, null);
        if (cursor != null) {
            Log.d("DetailTaskActivity", "getAudioDurationByPath cursor != null");
            if (cursor.moveToFirst()) {
                duration = cursor.getLong(0);
            } else {
                duration = 0;
            }
            cursor.close();
        } else {
            duration = 0;
        }

        Log.d("DetailTaskActivity", "getAudioDurationByPath duration:" + duration);

        return duration;
    }

    /**
     * Same lookup as getAudioDurationByPath, against the video table.
     */
    private long getVideoDurationByPath(String path) {
        long duration;
        ContentResolver resolver = getContentResolver();
        Cursor cursor =
                resolver.query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Video.Media.DURATION},
                        MediaStore.Video.Media.DATA + " = ?",
                        new String[]{path},
                        null);
        if (cursor != null) {
            Log.d("DetailTaskActivity", "getVideoDurationByPath cursor != null");
            if (cursor.moveToFirst()) {
                duration = cursor.getLong(0);
            } else {
                duration = 0;
            }
            cursor.close();
        } else {
            duration = 0;
        }

        Log.d("DetailTaskActivity", "getVideoDurationByPath duration:" + duration);
        return duration;
    }

    private void loadFileList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Extras are read here on the worker thread; FileType defaults to 12 and ID to -1
                // when absent.
                fileType = getIntent().getIntExtra("FileType", 12);
                taskId = getIntent().getIntExtra("ID", -1);
                fileList = DownloadBiz.getInstance().findDownloadsByTaskId(taskId);
                // Sorting happens before timeList is built, so each duration lines up with its
                // file by index.
                Collections.sort(fileList, new DownloadDescComparator());

                com.pelnemex.common.logger.Logger.info("DetailTaskActivity", "TID:" + taskId + "fileList:" + fileList.size() + "FileType:" + fileType);

                if (fileType == 2) {
                    timeList = new ArrayList<>();
                    for (int i = 0; i < fileList.size(); i++) {
                        long duration = getAudioDurationByPath(fileList.get(i).getSavePath());
                        timeList.add(DateFormatter.format(duration, "HH:mm:ss"));
                    }
                } else if (fileType == 0) {
                    timeList = new ArrayList<>();
                    for (int i = 0; i < fileList.size(); i++) {
                        long duration = getVideoDurationByPath(fileList.get(i).getSavePath());
                        timeList.add(DateFormatter.format(duration, "HH:mm:ss"));
                    }
                }
                // Counts saved paths that no longer exist, e.g. 3 files with 3 missing sets
                // allFilesMissing, while 3 with 2 missing leaves it false.
                int fileNotExistCount = 0;
                for (DownloadInfo downloadInfo : fileList) {
                    File file = new File(downloadInfo.getSavePath());
                    if (!file.exists()) {
                        fileNotExistCount++;
                    }
                }

                if (fileNotExistCount == fileList.size()) {
                    allFilesMissing = true;
                }
                // Handing the result to handler3 moves all view work back to the main thread.
                handler3.sendEmptyMessage(1);
            }
        }).start();
    }

    /**
     * Skips when no task is downloading or the downloading task's status is 16; otherwise asks
     * TransferInfoManager for all progress.
     */
    private void refreshDownloadingProgress() {
        TaskInfo task = TransferInfoManager.getInstance().getDowningTask();
        if (task == null || task.getDownStatue() == 16) {
            return;
        }
        TransferInfoManager.getInstance().getAllProgress();
    }

    private void registerLinkListeners() {
        NotifyManager.getInstance().addConnectionListener(linkListener);
        NotifyManager.getInstance().addLinkListener(linkStatusListener);
    }

    private void unregisterLinkListeners() {
        NotifyManager.getInstance().removeConnectionListener(linkListener);
        NotifyManager.getInstance().removeLinkListener(linkStatusListener);
    }

    @Override
    protected void onPresenterReady() {
        super.onPresenterReady();

        // Without an intent nothing further is set up, neither loading nor the listeners.
        if (getIntent() == null) {
            return;
        }
        presenter.setClickListener(backClickListener);
        ThumbnailManager.getInstance(); // sets up Universal-Image-Loader for the picture grid

        presenter.getLoadingLayout().setVisibility(View.VISIBLE);
        // Loading runs in the background; the grid or list appears only when handler3 receives
        // message 1.
        loadFileList();

        // Called right after loading starts; its delayed check acts only if isLoading has been set
        // by then.
        stopLoading();
        registerLinkListeners();
    }

    @Override
    protected Class<DetailTaskDelegate> getPresenterClass() {
        return DetailTaskDelegate.class;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the shared selected-files list in AllDataManager when this screen goes away,
        // then detaches both NotifyManager listeners.
        AllDataManager.getInstance().getSelectedFiles().clear();
        unregisterLinkListeners();
    }

    @Override
    protected void onResume() {
        // On returning from a viewer or player, this updates the select-all label from the
        // presenter's selection state. It shows cancel when all items are selected and home_all
        // otherwise. It then redraws the finished list and resets the refresh layout.
        super.onResume();
        //刷新已完成列表
        if (presenter != null) {
            if (presenter.getSelectAllView() != null) {
                if (presenter.isAllSelected()) {
                    presenter.getSelectAllView().setText(R.string.cancel);
                } else {
                    presenter.getSelectAllView().setText(R.string.home_all);
                }
            }
            if (presenter.getFinishedAdapter() != null) {
                presenter.getFinishedAdapter().notifyDataSetChanged();
            }
            presenter.refreshLayout.resetState();
        }

    }
}
