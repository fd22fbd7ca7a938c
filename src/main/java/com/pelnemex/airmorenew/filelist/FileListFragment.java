/*
 * Shows one file category as a pull-to-refresh list with a selection mode, driven by callbacks
 * from the title bar and sort bar. onViewCreated wires the views, adapter and listeners, and only
 * then sets ready, which almost every action method checks first. A refresh runs loadFiles on a
 * named background executor, which queries the category's files and then, on the UI thread, copies
 * them into the category and redraws through showCategory. The adapter's all-selected flag marks
 * selection mode: onNext turns it on, and onPrevious turns it off and rebuilds the title, bottom
 * bar and empty view. Tapping an item either toggles its selection or opens the file according to
 * its detected type.
 */
package com.pelnemex.airmorenew.filelist;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.airmore.R;
import com.pelnemex.airmorenew.dialog.FileDeleteDialog;
import com.pelnemex.airmorenew.file.FileTypeDetector;
import com.pelnemex.airmorenew.adapter2.FileAdapter;
import com.pelnemex.airmorenew.helper.ToastUtil;
import com.pelnemex.airmorenew.listener.DownloadCallback;
import com.pelnemex.airmorenew.listener.PlayerCallback;
import com.pelnemex.airmorenew.listener.SortCallback;
import com.pelnemex.airmorenew.popup.SortListPop;
import com.pelnemex.airmorenew.activity.BaseActivity;
import com.pelnemex.airmorenew.g.i.titlebar.BottomActionBar;
import com.pelnemex.airmorenew.g.i.titlebar.MultiSelectBarHolder;
import com.pelnemex.airmorenew.g.i.titlebar.SortBarHolder;
import com.pelnemex.airmorenew.ui.activity.HistoryPlayMusicActivity;
import com.pelnemex.airmorenew.ui.activity.OnlyWatchGalleryActivity;
import com.pelnemex.airmorenew.ui.activity.file.SearchActivity;
import com.pelnemex.airmorenew.ui.widget.refresh.PullLayout;
import com.pelnemex.airmorenew.update.AllDataManager;
import app.file.util.FileOpenUtil;
import com.pelnemex.audioplayer.model.MusicInfo;
import com.pelnemex.common.task.LoadTask;
import com.pelnemex.common.thread.TaskExecutor;
import com.melvovan.odbc.dao.impl.FileDaoImpl;
import com.melvovan.odbc.model.FileBase;
import com.melvovan.odbc.model.FileCategoryModel;
import com.melvovan.odbc.model.FileModel;

import java.util.ArrayList;
import java.util.List;

import common.base.event.callback.CategoryListener;

public class FileListFragment extends BaseActivity  implements PlayerCallback, DownloadCallback {
    /**
     * Names the executor queue, so loadFiles and cancelLoad reach the same queue.
     */
    private String tag = "FileListDlg";

    public MultiSelectBarHolder titleBar;
    public RelativeLayout bottomLayout;
    public BottomActionBar bottomActionBar;
    private RelativeLayout emptyLayout;
    public PullLayout pullLayout;
    private LinearLayout emptyHint;
    public ListView listView;

    public FileAdapter adapter;

    /**
     * Becomes true only at the end of onViewCreated; until then the views and adapter are unset,
     * so the guarded methods return early.
     */
    public boolean ready = false;
    public SortBarHolder pullHelper;
    private Activity activity;

    public FileCategoryModel category;
    /**
     * The last runnable handed to the executor, kept so cancelLoad can remove it.
     */
    private Runnable loadTask;

    private SortListPop popupMenu;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_file;
    }

    @Override
    public void onRelease() {
    }

    /**
     * Called by the adapter when an item's selection changes; counters are refreshed only while in
     * selection mode.
     */
    private CategoryListener<Integer> adapterCallback = new CategoryListener<Integer>() {
        @Override
        public void onChanged(Integer integer) {
            if (adapter.isAllSelected()) {
                refreshSelection();
            }
        }
    };

    private void loadFiles() {
        // Drops any queued earlier load so that only the newest request is submitted.
        cancelLoad();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final LoadTask loader = new LoadTask(true);
                // Without a category or with an empty id, the loader is cancelled before the
                // query, which runs only while loader.isValid() holds.
                if (category == null || TextUtils.isEmpty(category.mCategoryId)) {
                    loader.cancel();
                }
                final List<FileModel> loaded = loader.isValid()
                        ? new FileDaoImpl(getHostActivity(), false).listFilesByCategory(category.mFileCategory) : null;
                // Checked after the query, which may be slow, so nothing is posted to an activity
                // that has already been destroyed.
                if (isDestroyed()) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loader.isValid()) {
                            List<FileModel> newItems = loaded;
                            if (newItems != null) {
                                List<FileModel> items = (List<FileModel>) category.mFileList;
                                // reuse the existing list instance when there is one
                                if (items != null) {
                                    // Filling the existing instance keeps other holders of
                                    // category.mFileList in step; e.g. a list of 5 files and a
                                    // query returning 3 leaves the same list with 3 entries and
                                    // mCount 3.
                                    items.clear();
                                    items.addAll(loaded);
                                    newItems = items;
                                }
                                category.mFileList = newItems;
                                category.mCount = newItems.size();
                                showCategory(category);
                            }
                        }
                        // Runs whether or not data arrived, so the pull indicator always stops.
                        pullLayout.finishRefresh(0);
                    }
                });
            }
        };
        TaskExecutor.getExecutor(tag).execute(runnable);
        loadTask = runnable;
    }

    /**
     * Only removes work from the executor queue; a load that is already running still posts its
     * result.
     */
    public void cancelLoad() {
        if (loadTask != null) {
            TaskExecutor.getExecutor(tag).remove(loadTask);
            loadTask = null;
        }
    }

    /**
     * Does nothing before setup or with an empty selection; the dialog asks for confirmation and
     * reports which files were actually deleted.
     */
    public void deleteSelected() {
        if (!ready) {
            return;
        }
        final List<FileModel> selected = adapter.getSelectedItems();
        if (selected.size() > 0) {
            final FileDeleteDialog dialog = new FileDeleteDialog(activity);
            dialog.setListener(new FileDeleteDialog.FileDeleteListener() {
                @Override
                public void onDeleted(List<FileBase> deleted) {
                    if (deleted.size() > 0) {
                        // Deleted files are removed from both the category list and the adapter's
                        // items so that the two stay consistent.
                        category.mFileList.removeAll(deleted);
                        adapter.getItems().removeAll(deleted);
                    }
                    else
                    {
                        ToastUtil.showDeleteFailed(getHostActivity());
                    }
                    // mCount follows the adapter after removal; onPause clears the selection, and
                    // onPrevious leaves selection mode and shows the empty view if nothing
                    // remains.
                    category.mCount = adapter.getCount();
                    onPause();
                    onPrevious();

                    if (adapter.getCount() == 0) {
                        onPrevious();
                    }
                }
            });
            dialog.deleteWithConfirm(selected, true);
        }
    }

    /**
     * update title and buttons
     */
    public void refreshSelection() {
        if (!ready) {
            return;
        }
        // Outside selection mode the bars keep the state that onPrevious gave them.
        if (!adapter.isAllSelected()) {
            return;
        }
        int selectedCount = adapter.getSelectedItems().size();
        int count = adapter.getCount();
        titleBar.updateSelectState(selectedCount, count);
        bottomActionBar.setSelectCount(selectedCount, count);
        // The bottom bar appears only with at least one selected item; e.g. 0 of 12 selected hides
        // it.
        bottomLayout.setVisibility(selectedCount > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Replaces the adapter contents with the category's list, drops any selection and returns to
     * browse mode.
     */
    public void showCategory(FileCategoryModel category) {
        this.category = category;

        adapter.clearAll();
        adapter.addItems(category.mFileList);
        adapter.clearSelection();
        adapter.setCategory(category);

        onPrevious();
        pullLayout.resetState();
    }

    /**
     * Selects every item; the counters update only if selection mode is already on, because
     * refreshSelection checks that flag.
     */
    @Override
    public void onPlay() {
        if (!ready) {
            return;
        }
        adapter.selectAll();
        refreshSelection();
        titleBar.showAllSelectedMode();
    }

    @Override
    public void onStop() {
    }

    /**
     * Clears the selection but stays in the current mode.
     */
    @Override
    public void onPause() {
        if (!ready) {
            return;
        }
        adapter.clearSelection();
        refreshSelection();
        titleBar.showNormalMode();
    }

    /**
     * Enters selection mode and turns pull-layout scrolling off; onPrevious turns it back on.
     */
    @Override
    public void onNext() {
        if (!ready) {
            return;
        }
        pullLayout.setScroll(false);
        adapter.setAllSelected(true);
        refreshSelection();
        titleBar.showNormalMode();
        bottomActionBar.reset();
    }

    /**
     * Returns to browse mode and rebuilds the title, bottom bar and the choice between the list
     * and the empty view from the adapter's count.
     */
    @Override
    public void onPrevious() {
        if (!ready) {
            return;
        }
        pullLayout.setScroll(true);

        adapter.setAllSelected(false);
        adapter.clearSelection();

        titleBar.setSelectionMode(true);
        if (category != null) {
            titleBar.setTitle(category.mShowName);
        }
        bottomLayout.setVisibility(View.GONE);
        if (adapter.getCount() == 0) {
            // INVISIBLE, unlike GONE, keeps the list's layout space while the empty view shows.
            emptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        // The select action is offered only when there is at least one item.
        titleBar.setSelectVisible(adapter.getCount() > 0);
    }

    public void refreshIfSelecting() {
        if (!ready) {
            return;
        }
        if (adapter.isAllSelected()) {
            onPrevious();
        }
    }

    /**
     * The current items are handed over through the AllDataManager singleton before SearchActivity
     * starts, so the new screen can read them.
     */
    @Override
    public void onDownloadStart() {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra("FileType", 20);
        AllDataManager.getInstance().setSelectedAudio(adapter.getItems());
        activity.startActivity(intent);
    }

    /**
     * Views and adapter must exist before ready is set, because the listeners and public methods
     * use them.
     */
    @Override
    public void onViewCreated() {
        super.onViewCreated();
        activity = getHostActivity();
        titleBar = new MultiSelectBarHolder(getContentView());
        titleBar.setActionListener(this);
        bottomLayout = (RelativeLayout) findView(R.id.rl_bottom_layout);
        bottomActionBar = new BottomActionBar(bottomLayout);
        emptyLayout = (RelativeLayout) findView(R.id.rl_empty_hint);
        emptyHint = (LinearLayout) findView(R.id.ll_empty_hint);
        RelativeLayout loadingLayout = (RelativeLayout) findView(R.id.rl_loading_layout);
        pullLayout = (PullLayout) findView(R.id.pull_layout);
        listView = (ListView) findView(R.id.lv_list);

        adapter = new FileAdapter<>(activity);
        adapter.setOnItemSelectListener(adapterCallback);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // In selection mode a tap toggles the item; otherwise the file is opened.
                if (adapter.isAllSelected()) {
                    adapter.toggleItem(position);
                    refreshSelection();
                } else {
                    FileModel item = (FileModel) adapter.getItems().get(position);
                    String path = item.mPath;
                    int type = FileTypeDetector.getTypeByName(path);
                    // Type 2 opens the gallery with a one-path list at position 0, type 3 plays
                    // the file as music with an unknown artist, and any other type goes to
                    // FileOpenUtil.
                    if (type == 2) {
                        ArrayList<String> pathList = new ArrayList<>();
                        pathList.add(path);
                        Intent intent = new Intent(activity, OnlyWatchGalleryActivity.class);
                        intent.putExtra("position", 0);
                        intent.putStringArrayListExtra("PathList", pathList);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        OnlyWatchGalleryActivity.start(activity, intent);
                    } else if (type == 3) {
                        MusicInfo musicInfo = new MusicInfo();
                        musicInfo.path = path;
                        musicInfo.type = 1;
                        musicInfo.artist = activity.getString(R.string.unknown_singer);
                        musicInfo.title = item.mShowName;
                        musicInfo.fromType = 6;
                        HistoryPlayMusicActivity.start(activity, musicInfo);
                    }else{
                        FileOpenUtil.openFile(getHostActivity(),path);
                    }

                }
            }
        });

        pullHelper = new SortBarHolder(pullLayout);
        pullHelper.setSortListener(this);
        pullLayout.setPullDownType(2);
        pullLayout.setOnRefreshListener(new PullLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFiles();
            }
        });

        // Tapping the empty hint starts the same load as pull-to-refresh.
        emptyHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFiles();
            }
        });
        refreshSelection();
        // Set last, after every view and listener exists.
        ready = true;
    }

    @Override
    public void onDownloadItem(int type, SortCallback callback) {
        // The popup is built once, with the first type and callback it receives; later calls only
        // change its sort type and show it again.
        if (popupMenu == null) {
            popupMenu = new SortListPop(activity, adapter, type, callback);

            popupMenu
                    .anchorView(pullHelper.sortIcon)
                    .offset(-5f, -3f)
                    .dimEnabled(false)
                    .gravity(Gravity.BOTTOM)
                    .showAnim(null)
                    .dismissAnim(null);
        }
        popupMenu.setSortType(type);
        popupMenu.show();
    }
}
