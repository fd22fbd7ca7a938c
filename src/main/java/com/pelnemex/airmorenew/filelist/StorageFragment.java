/*
 * Browses the device's storage volumes and their directories in a list, opening files by detected
 * type and managing a multi-select mode driven by the title bar. onViewCreated binds the views and
 * the adapter, sets viewReady, and starts the first load of the volume list. Every navigation goes
 * through loadPath, whose AsyncTask lists entries in the background and then fills the adapter,
 * sorts, restores the scroll position, updates the path bar and leaves selection mode. Scroll
 * offsets are kept in a 20-slot list indexed by path depth, written before leaving a directory and
 * read back after loading. The callback methods toggle selection state, and most of them do
 * nothing until viewReady is true.
 */
package com.pelnemex.airmorenew.filelist;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airmore.R;
import com.pelnemex.airmorenew.dialog.FileDeleteDialog;
import com.pelnemex.airmorenew.file.FileTypeDetector;
import com.pelnemex.airmorenew.sort.DirFirstDateComparator;
import com.pelnemex.airmorenew.sort.DirFirstNameComparator;
import com.pelnemex.airmorenew.sort.DirFirstSizeComparator;
import com.pelnemex.airmorenew.update.AllDataManager;
import com.pelnemex.airmorenew.update.SettingsManager;
import com.pelnemex.airmorenew.util.AppConstants;
import app.file.util.FileOpenUtil;
import com.pelnemex.airmorenew.adapter2.StorageAdapter;
import com.pelnemex.airmorenew.g.i.titlebar.MultiSelectBarHolder;
import com.pelnemex.airmorenew.g.i.titlebar.PathBarHolder;
import com.pelnemex.airmorenew.g.i.titlebar.SortBarHolder;
import com.pelnemex.airmorenew.helper.ToastUtil;
import com.pelnemex.airmorenew.listener.DownloadCallback;
import com.pelnemex.airmorenew.listener.PlayerCallback;
import com.pelnemex.airmorenew.listener.ScrollCallback;
import com.pelnemex.airmorenew.listener.SortCallback;
import com.pelnemex.airmorenew.popup.SortListPop;
import com.pelnemex.common.storage.StoragePath;
import com.pelnemex.airmorenew.ui.activity.HistoryPlayMusicActivity;
import com.pelnemex.airmorenew.ui.activity.OnlyWatchGalleryActivity;
import com.pelnemex.airmorenew.ui.activity.file.SearchActivity;
import com.pelnemex.airmorenew.ui.activity.file.StorageActivity;
import com.pelnemex.airmorenew.ui.widget.refresh.PullLayout;
import com.pelnemex.audioplayer.model.MusicInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.melvovan.odbc.model.FileBase;
import com.melvovan.odbc.model.FileModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lib.app.mvp.view.BaseView;
import common.base.event.callback.CategoryListener;

public class StorageFragment extends BaseView implements PlayerCallback, DownloadCallback {
    /**
     * Holds the first visible list index and the pixel offset of that row's top, in the form
     * ListView.setSelectionFromTop takes.
     */
    public static class ScrollPosition {
        public int position;
    public int offset;

    public ScrollPosition(int position, int offset) {
            this.position = position;
            this.offset = offset;
        }
    }

    private String logTag = "StorageDlg";
    private Activity activity;

    public SortBarHolder sortMenuHelper;

    public PathBarHolder pathBar;

    private MultiSelectBarHolder titleBar;
    public RelativeLayout topLayout;
    private ScrollCallback host;
    private ListView listView;
    public StorageAdapter fileAdapter;
    public boolean viewReady = false;
    public PullLayout pullLayout;
    private FrameLayout hintLayout;
    private RelativeLayout loadingLayout;
    private RelativeLayout errorLayout;
    private RelativeLayout emptyLayout;
    private RelativeLayout disconnectLayout;
    private SortListPop operationPopup;

    /**
     * Read once when the fragment is constructed, and the next line needs at least one entry.
     * currentRoot is the volume that loadPath measures paths against to decide whether to show the
     * volume list.
     */
    private List<String> rootPaths = StoragePath.getAllStorageList();
    private String currentRoot = rootPaths.get(0);
    // Scroll position remembered per directory depth
    private final List<ScrollPosition> scrollPositions = new ArrayList<>();

    /**
     * Fills exactly 20 zeroed slots, because saveScrollPosition indexes the list without checking
     * its size. The first loadPath(File.separator) call is always treated as root level, so it
     * runs this before any position is saved.
     */
    private void resetScrollPositions() {
        scrollPositions.clear();
        for (int i = 0; i < 20; i++) {
            scrollPositions.add(new ScrollPosition(0, 0));
        }
    }

    /**
     * Type 3 goes to the music player with a minimal MusicInfo, and type 2 opens the gallery on a
     * one-item path list. Every other type is handed to FileOpenUtil. A missing file shows a toast
     * instead, and any exception is only printed.
     */
    private void openFile(Activity context, FileModel bean) {
        String path = bean.mPath;
        int type = FileTypeDetector.getTypeByName(path);
        try {
            File file = new File(path);
            if (!file.exists()) {
                ToastUtil.showToast(context, R.string.file_not_exist);
                return;
            }

            if (type == 3) {
                MusicInfo musicInfo = new MusicInfo();
                musicInfo.path = path;
                musicInfo.duration = 1;
                musicInfo.artist = context.getString(R.string.unknown_singer);
                musicInfo.title = file.getName();
                musicInfo.fromType = 6;
                HistoryPlayMusicActivity.start(context, musicInfo);
            } else if (type == 2) {
                ArrayList<String> filePathList = new ArrayList<>();
                filePathList.add(path);

                //图片预览
                Intent intent = new Intent(context, OnlyWatchGalleryActivity.class);
                intent.putExtra("position", 0);
                intent.putStringArrayListExtra("PathList", filePathList);
                intent.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                OnlyWatchGalleryActivity.start(context, intent);
            } else {
                FileOpenUtil.openFile(activity, path);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A null list means loading failed and shows the error layout. An empty list shows the empty
     * layout, and otherwise the list itself is shown. The select option stays visible only when
     * there are entries and the adapter's countFiles is above zero.
     */
    private void updateEmptyState(List<FileModel> data) {
        if (!viewReady) {
            return;
        }
        boolean empty;
        if (data == null) {
            errorLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.INVISIBLE);
            loadingLayout.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.INVISIBLE);
        } else {
            empty = data.size() == 0;
            if (empty) {
                errorLayout.setVisibility(View.INVISIBLE);
                emptyLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.INVISIBLE);
            } else {
                errorLayout.setVisibility(View.INVISIBLE);
                emptyLayout.setVisibility(View.INVISIBLE);
                loadingLayout.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.VISIBLE);
            }
            boolean selectVisible = !empty && fileAdapter.countFiles() > 0;
            titleBar.setSelectVisible(selectVisible);
        }
    }

    /**
     * Depth is the number of segments after splitting on the separator. For example,
     * "/storage/emulated/0" becomes "/storage/emulated/0/", which splits to "", "storage",
     * "emulated", "0" (trailing empties dropped), so it is stored in slot 4. Paths of depth 20 or
     * more are not remembered.
     */
    private void saveScrollPosition(String path, int firstVisiblePosition, int firstVisibleOffset) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (!path.endsWith(File.separator)) {
            path += File.separator;
        }
        String[] items = path.split(File.separator);
        if (items != null && items.length < 20) {
            ScrollPosition scrollPosition = scrollPositions.get(items.length);
            scrollPosition.position = firstVisiblePosition;
            scrollPosition.offset = firstVisibleOffset;

            // Clears every deeper slot, so a different subdirectory entered later from this one
            // starts at the top rather than at a sibling's old offset.
            for (int i = items.length + 1; i < 20; i++) {
                scrollPosition = scrollPositions.get(i);
                scrollPosition.position = 0;
                scrollPosition.offset = 0;
            }
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // In select mode, taps on directories are ignored and only files toggle their
            // selection.
            if (fileAdapter.isSelectMode()) {
                if (((FileModel) fileAdapter.getItem(position)).bDirectory) {
                    return;
                }
                fileAdapter.toggleItem(position);
                updateSelectionUi();
            } else {
                FileModel bean = (FileModel) fileAdapter.getItem(position);
                // Tapping one of the volume entries switches currentRoot, so the next loadPath
                // compares path lengths against the chosen volume.
                if (rootPaths.contains(bean.mPath)) {
                    currentRoot = bean.mPath;
                }
                if (bean.bDirectory) {
                    // Saves the current directory's position before navigating, so it can be
                    // restored when the user comes back up to this depth.
                    saveCurrentScroll();
                    String hit = bean.mPath;
                    loadPath(hit);
                } else openFile(getActivity(), bean);
            }
        }
    };

    private CategoryListener<Integer> selectionChangeListener = new CategoryListener<Integer>() {
        @Override
        public void onChanged(Integer value) {
            // Selection counts are redrawn only while select mode is on. Outside it, the adapter's
            // change events are ignored.
            if (fileAdapter.isSelectMode()) {
                updateSelectionUi();
            }
        }
    };

    private void updateSelectionUi() {
        if (!viewReady || fileAdapter == null) return;
        int countSelect = fileAdapter.getSelectedItems().size();
        int countAll = fileAdapter.countFiles();
        if (fileAdapter.isSelectMode()) {
            titleBar.updateSelectState(countSelect, countAll);
            host.onScrollTo(countSelect, countAll);
        }
        this.activity.getString(R.string.file_count, String.valueOf(fileAdapter.getCount()));
        titleBar.setSelectVisible(!fileAdapter.isSelectMode() && countAll > 0);
    }

    /**
     * Uses the top of the first child view as the offset, or 0 when the list has no children yet.
     */
    private void saveCurrentScroll() {
        int index = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        saveScrollPosition(pathBar.getCurrentPath(), index, top);
    }

    public boolean loading = false;

    /**
     * Tapping a path segment resets the pull layout and loads that segment's directory through the
     * same path as item taps.
     */
    private void registerPathListener() {
        pathBar.setPathClickListener(new PathBarHolder.PathClickListener() {
            @Override
            public void onPathClick(String newCurrentPath) {
                pullLayout.resetState();
                loadPath(newCurrentPath);
            }
        });
    }

    /**
     * Sort type 0 sorts by date, 1 by name and 2 by size, with the comparator classes placing
     * directories first. Any other value leaves the order unchanged. The list from getItems is
     * sorted in place, so the caller must notify the adapter afterwards.
     */
    private void sortList() {
        if (sortMenuHelper == null) return;
        if (fileAdapter == null || fileAdapter.getCount() == 0) return;
        int sortType = sortMenuHelper.getSortType();
        switch (sortType) {
            case 0:
                Collections.sort(fileAdapter.getItems(), new DirFirstDateComparator());
                break;
            case 1:
                Collections.sort(fileAdapter.getItems(), new DirFirstNameComparator());
                break;
            case 2:
                Collections.sort(fileAdapter.getItems(), new DirFirstSizeComparator());
                break;
        }
    }

    public void exitSelectionIfActive() {
        if (viewReady && fileAdapter.isSelectMode()) {
            onPrevious();
        }
    }

    /**
     * Passes the selected items to FileDeleteDialog with confirmation. A non-empty result list
     * clears the selection, leaves select mode, saves the scroll position and reloads the
     * directory. An empty result shows the delete-failed toast.
     */
    public void shareSelected() {
        List<FileModel> selected = fileAdapter.getSelectedItems();
        if (selected.size() > 0) {
            final FileDeleteDialog dialog = new FileDeleteDialog(getActivity());
            dialog.setListener(new FileDeleteDialog.FileDeleteListener() {
                @Override
                public void onDeleted(List<FileBase> nonDeletePaths) {
                    if (nonDeletePaths.size() > 0) {
                        // Skips the UI work if the fragment was detached while the dialog was
                        // open.
                        if (!isDetached()) {
                            onPause();
                            onPrevious();
                            saveCurrentScroll();
                            refresh();
                        }
                    } else {
                        ToastUtil.showDeleteFailed(getActivity());
                    }
                }
            });
            dialog.deleteWithConfirm(selected, true);
        }
    }

    /**
     * Registers this fragment as the title bar's action listener, so the title bar's actions reach
     * the callback methods below. It does nothing if onViewCreated has not yet fetched the title
     * bar.
     */
    public void bindPresenter() {
        if (titleBar != null) {
            titleBar.setActionListener(this);
        }
    }

    /**
     * Uses the same depth calculation as saveScrollPosition. It returns a fresh zero position for
     * an empty or too-deep path, so it never returns null.
     */
    public ScrollPosition getScrollPosition(String path) {
        if (!TextUtils.isEmpty(path)) {
            if (!path.endsWith(File.separator)) {
                path += File.separator;
            }
            String[] items = path.split(File.separator);
            if (items != null && items.length < scrollPositions.size()) {
                return scrollPositions.get(items.length);
            }
        }
        return new ScrollPosition(0, 0);
    }

    /**
     * Runs on the AsyncTask's background thread. Volumes that don't exist or can't be converted to
     * a FileModel are skipped. The primary volume is labelled with the phone string and secondary
     * volumes with the SD string, and other roots keep the default name from fileToModel.
     */
    public List<FileModel> loadRootEntries() {
        List<FileModel> models = new ArrayList<>();
        for (String rootPath : rootPaths) {
            File rootFile = new File(rootPath);
            if (!rootFile.exists()) continue;
            FileModel fileModel = FileModel.fileToModel(rootFile);
            if (fileModel == null) continue;
            String primary = StoragePath.getPrimaryStorage();
            if (primary.equals(fileModel.mPath)) {
                fileModel.mShowName = getActivity().getResources().getString(R.string.space_phone);
            } else if (StoragePath.getSecondaryStorageList().contains(fileModel.mPath)) {
                fileModel.mShowName = getActivity().getResources().getString(R.string.space_sd);
            }
            models.add(fileModel);
        }
        return models;
    }

    /**
     * A request made while another load is running is dropped, not queued. targetPath must be
     * non-null because it is dereferenced before any check.
     */
    public void loadPath(String targetPath) {
        if (loading) return;
        loading = true;
        if (!targetPath.endsWith(File.separator)) {
            targetPath += File.separator;
        }
        // Captured once so that the background work and the callbacks use the same root, even if a
        // later tap changes currentRoot.
        String rootPath = currentRoot;
        String initialPath = targetPath;
        new AsyncTask<String, Integer, List<FileModel>>() {
            private boolean isRootLevel = false;

            @Override
            protected void onPreExecute() {
                // A path shorter than the current root counts as the volume list. For example,
                // with root "/storage/emulated/0" (19 characters), the path "/storage/" (9
                // characters) shows the volumes. Reaching this level also forgets every remembered
                // scroll position.
                if (TextUtils.isEmpty(initialPath) ||
                        File.separator.equals(initialPath) ||
                        initialPath.length() < rootPath.length()) {
                    isRootLevel = true;
                    resetScrollPositions();
                    pullLayout.resetState();
                    topLayout.setVisibility(View.GONE);
                } else {
                    isRootLevel = false;
                    topLayout.setVisibility(View.VISIBLE);
                }
                errorLayout.setVisibility(View.INVISIBLE);
                emptyLayout.setVisibility(View.INVISIBLE);
                loadingLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.INVISIBLE);
            }

            @Override
            protected List<FileModel> doInBackground(String... args) {
                String path = args != null && args.length >= 1 ? args[0] : null;
                if (isRootLevel) {
                    return loadRootEntries();
                } else {
                    // Lists the directory, passing the negation of the display-hidden-files
                    // setting as the last argument.
                    return AppConstants.listFiles(new File(path), false, !SettingsManager.getInstance().isDisplayHiddenFiles());
                }
            }

            @Override
            protected void onPostExecute(List<FileModel> result) {
                // The result is discarded if the fragment was detached or its adapter was never
                // created during the load.
                if (isDetached() || fileAdapter == null) return;
                fileAdapter.setStorageMode(isRootLevel);

                fileAdapter.clearAll();
                fileAdapter.addItems(result);
                // Only directory listings are sorted, so the volume list keeps the order of
                // rootPaths.
                if (!isRootLevel) {
                    sortList();
                }
                fileAdapter.notifyDataSetChanged();
                ScrollPosition scrollPosition = getScrollPosition(initialPath);
                if (scrollPosition == null) {
                    listView.setSelectionFromTop(0, 0);
                } else {
                    // Resets the adapter on the list before restoring the saved index and offset
                    // for this depth.
                    listView.setAdapter(fileAdapter);

                    Log.d(logTag, "refreshList : " + scrollPosition.position + ", " + scrollPosition.offset);
                    listView.setSelectionFromTop(scrollPosition.position, scrollPosition.offset);
                }
                fileAdapter.notifyDataSetChanged();

                String pathName = null;
                if (!TextUtils.isEmpty(initialPath)) {
                    // Picks the label for the path bar's first segment. A path containing the
                    // primary volume gets the phone string, and one containing the first secondary
                    // volume gets the SD string. Otherwise the label stays null.
                    if (initialPath.contains(StoragePath.getPrimaryStorage())) {
                        pathName = getActivity().getResources().getString(R.string.space_phone);
                    } else if (StoragePath.getSecondaryStorageList().size() > 0) {
                        String s = StoragePath.getSecondaryStorageList().get(0);
                        if (initialPath.contains(s)) {
                            pathName = getActivity().getResources().getString(R.string.space_sd);
                        }
                    }
                }
                pathBar.showPath(getActivity(), initialPath, rootPath, pathName, false);

                // Every completed load leaves select mode. onPrevious re-enables pulling, so the
                // root-level setScroll(false) below must come after it to keep the volume list
                // non-pullable.
                onPrevious();
                updateEmptyState(result);
                loading = false;
                if (isRootLevel) {
                    pullLayout.setScroll(false);
                } else {
                    pullLayout.scrollToPosition(0);
                }
            }
        }.execute(initialPath);
    }

    /**
     * Reloads whatever the path bar currently shows. It does nothing before the views exist or
     * when no path is shown.
     */
    public void refresh() {
        if (!viewReady) {
            return;
        }

        String path = pathBar.getCurrentPath();
        if (TextUtils.isEmpty(path)) return;
        loadPath(path);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        activity = getActivity();
        // The hosting activity must be a StorageActivity that also implements ScrollCallback, or
        // these casts fail.
        host = (ScrollCallback) getActivity();
        titleBar = ((StorageActivity) getActivity()).getTitleBar();
        pathBar = new PathBarHolder(getRootView());
        topLayout = (RelativeLayout) findView(R.id.rl_top);
        hintLayout = (FrameLayout) findView(R.id.fl_hint_layout);
        loadingLayout = (RelativeLayout) findView(R.id.rl_loading_layout);
        emptyLayout = (RelativeLayout) findView(R.id.rl_empty_layout);
        errorLayout = (RelativeLayout) findView(R.id.rl_error_layout);
        disconnectLayout = (RelativeLayout) findView(R.id.rl_disconnect_layout);
        TextView disconnectTv = (TextView) findView(R.id.tv_disconnect_hint);

        // The views are bound and the listeners attached before viewReady is set, because the
        // callbacks and updateEmptyState depend on them.
        hintLayout.setVisibility(View.VISIBLE);
        disconnectLayout.setVisibility(View.INVISIBLE);
        emptyLayout.findViewById(R.id.ll_empty_hint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        errorLayout.findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        pullLayout = (PullLayout) findView(R.id.pull_layout);
        pullLayout.setPullDownType(2);
        pullLayout.setOnRefreshListener(new PullLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh resets the current depth to the top before reloading, so the
                // list opens at its first row.
                saveScrollPosition(pathBar.getCurrentPath(), 0, 0);
                refresh();
            }
        });

        sortMenuHelper = new SortBarHolder(pullLayout, 1);
        sortMenuHelper.setSortListener(this);

        fileAdapter = new StorageAdapter<>(getActivity());
        fileAdapter.setSelectionListener(selectionChangeListener);
        fileAdapter.clearAll();
        listView = (ListView) findView(R.id.lv_list);
        // Pauses image loading while the list scrolls and while it flings.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        listView.setAdapter(fileAdapter);
        listView.setOnItemClickListener(itemClickListener);
        registerPathListener();
        updateSelectionUi();
        // Set before the first load so that onPrevious and updateEmptyState, called from
        // onPostExecute, are not skipped. File.separator is always treated as root level, so the
        // volume list is shown first.
        viewReady = true;
        loadPath(File.separator);
    }

    @Override
    public void onDownloadItem(int position, SortCallback callback) {
        // The popup is built once and anchored under the sort icon. Later calls only update its
        // sort type, so the SortCallback from the first call stays bound.
        if (operationPopup == null) {
            operationPopup = new SortListPop(activity, fileAdapter, position, callback);
            operationPopup.anchorView(sortMenuHelper.sortIcon)
                    .offset(-5, -3)
                    .dimEnabled(false)
                    .gravity(Gravity.BOTTOM)
                    .showAnim(null)
                    .dismissAnim(null);
        }
        operationPopup.setSortType(position);
        operationPopup.show();


    }

    @Override
    public void onDownloadStart() {
        // Hands the adapter's file items to AllDataManager before starting SearchActivity, so the
        // items are already stored when the activity starts.
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra("FileType", 20);
        List<FileModel> list = fileAdapter.getFileItems();
        AllDataManager.getInstance().setSelectedAudio(list);
        activity.startActivity(intent);
    }

    @Override
    public void onPlay() {
        // Selects every file and switches the title bar to its all-selected mode.
        if (!viewReady) return;
        fileAdapter.selectAllFiles();
        updateSelectionUi();
        titleBar.showAllSelectedMode();
    }

    @Override
    public void onPause() {
        // Clears the selection without leaving select mode and returns the title bar to normal
        // mode.
        if (!viewReady) return;
        fileAdapter.clearSelectedItems();
        updateSelectionUi();
        titleBar.showNormalMode();
    }

    @Override
    public void onNext() {
        // Enters select mode and disables pull-to-refresh while items are being picked, then
        // notifies the host.
        if (!viewReady) {
            return;
        }
        pullLayout.setScroll(false);
        fileAdapter.setSelectMode(true);
        updateSelectionUi();
        titleBar.showNormalMode();
        host.onScrollEnd();
    }

    @Override
    public void onPrevious() {
        if (!viewReady) {
            return;
        }
        pullLayout.setScroll(true);
        fileAdapter.setSelectMode(false);
        fileAdapter.clearSelectedItems();
        titleBar.setSelectionMode(true);
        host.onScrollStart();
    }


    @Override
    public void onStop() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_storage;
    }
}
