/*
 * Lists the files of one category and lets the user open, select and send them. showCategory fills
 * the adapter from a category's file list and updates the title, the empty hint and the host.
 * loadFiles re-queries the database on a named executor and hands the result back on the UI thread
 * through showCategory. Tapping a row toggles it while any row is selected and otherwise opens the
 * file by its detected type. Selection changes and the host's first/second/finish actions report
 * counts through notifySelection, which does nothing until initialize has set viewReady.
 */
package app.transfer.file.list;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import common.base.event.callback.CategoryListener;
import app.transfer.SendFileManager;
import app.callback2.ActionCallback;
import app.core.transfer.ui.file.bar.BackBarHost;
import app.core.transfer.ui.file.bar.TitleView;
import com.airmore.R;
import com.pelnemex.airmorenew.file.FileTypeDetector;
import com.pelnemex.airmorenew.adapter2.FileAdapter;
import lib.app.mvp.view.BaseView;
import com.pelnemex.airmorenew.g.i.titlebar.SortBarHolder;
import com.pelnemex.airmorenew.listener.DownloadCallback;
import com.pelnemex.airmorenew.listener.SortCallback;
import com.pelnemex.airmorenew.ui.activity.HistoryPlayMusicActivity;
import com.pelnemex.airmorenew.ui.activity.OnlyWatchGalleryActivity;
import com.pelnemex.airmorenew.ui.activity.file.SearchActivity;
import com.pelnemex.airmorenew.ui.widget.refresh.PullLayout;
import com.pelnemex.airmorenew.update.AllDataManager;
import app.file.util.FileOpenUtil;
import com.pelnemex.audioplayer.model.MusicInfo;
import com.pelnemex.common.thread.TaskExecutor;
import com.pelnemex.common.task.LoadTask;
import com.pelnemex.transfer.ui.activity.file.TransferHomeActivity;
import com.melvovan.odbc.dao.impl.FileDaoImpl;
import com.melvovan.odbc.model.FileCategoryModel;
import com.melvovan.odbc.model.FileModel;

import java.util.ArrayList;
import java.util.List;

/**
 * File page whose finish action sends the selected files.
 */
public class FileListFragment extends BaseView implements ActionCallback, DownloadCallback {
    public BackBarHost host;
    public TitleView titleView;
    private RelativeLayout emptyHint;
    private LinearLayout emptyHintContainer;
    public PullLayout pullLayout;
    public SortBarHolder pullHelper;
    public ListView listView;
    public FileAdapter adapter;
    public FileCategoryModel category;
    private Activity activity;
    /**
     * Set at the end of initialize; the host actions and notifySelection do nothing while it is
     * false.
     */
    public boolean viewReady = false;
    /**
     * The last load submitted to the named executor, kept so cancelLoad can drop it.
     */
    private Runnable loadTask;
    private String tag = "FileDlg";

    // 点击列表项
    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Once anything is selected a tap only toggles that row; with nothing selected it
            // opens the file.
            if (adapter.getSelectedItems().size() > 0) {
                adapter.toggleItem(position);
                notifySelection();
            } else {
                FileModel file = (FileModel) adapter.getItems().get(position);
                String path = file.mPath;

                // Type 2 opens the gallery on a one-path list at position 0, type 3 starts the
                // music player with the file's display name as title, and every other type goes to
                // FileOpenUtil.
                int fileType = FileTypeDetector.getTypeByName(path);
                if (fileType == 2){
                    ArrayList<String> list = new ArrayList<>();
                    list.add(path);
                    Intent intent1 = new Intent(activity, OnlyWatchGalleryActivity.class);
                    intent1.putExtra("position",0);
                    intent1.putStringArrayListExtra("PathList", list);
                    // NEW_TASK is set because the intent may be started from a context outside the
                    // current task.
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    OnlyWatchGalleryActivity.start(activity,intent1);
                } else if (fileType == 3) {
                    MusicInfo musicInfo = new MusicInfo();
                    musicInfo.path = path;
                    musicInfo.type = 1;
                    musicInfo.artist = activity.getString(R.string.unknown_singer);
                    musicInfo.title = file.mShowName;
                    musicInfo.fromType = 6;

                    HistoryPlayMusicActivity.start(activity,musicInfo);
                } else {
                    FileOpenUtil.openFile(getActivity(), path);
                }
            }
        }
    };

    private CategoryListener<Integer> onSelectionChanged = new CategoryListener<Integer>() {
        @Override
        public void onChanged(Integer count) {
            // Counts are only pushed while the adapter is editable or fully selected.
            if (adapter.isEditable() || adapter.isAllSelected()) {
                notifySelection();
            }
        }
    };

    private void loadFiles() {
        // Dropping the previous load first keeps at most one of this fragment's loads queued.
        cancelLoad();

        Runnable run = new Runnable() {
            @Override
            public void run() {
                final LoadTask task = new LoadTask(true);

                // 没有有效分类时不查询
                if (category == null || TextUtils.isEmpty(category.mCategoryId)) {
                    task.cancel();
                }
                final List<FileModel> fileList = task.isValid() ? new FileDaoImpl(getActivity(), false).listFilesByCategory(category.mFileCategory) : null;
                // A result that arrives after detach is dropped without touching the views.
                if (isDetached()) {
                    return;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (task.isValid() && fileList != null) {
                            // An existing list is refilled in place, so any holder of the same
                            // list object sees the new files.
                            List<FileModel> list = (List<FileModel>) category.mFileList;
                            if (list != null) {
                                list.clear();
                                list.addAll(fileList);
                            } else {
                                list = fileList;
                            }
                            category.mFileList = list;
                            // The count is kept equal to the new list size, e.g. 12 files give
                            // mCount 12.
                            category.mCount = list.size();
                            showCategory(category);
                        }
                        // Runs whether or not data arrived, so the pull animation always stops.
                        pullLayout.finishRefresh(0);
                    }
                });
            }
        };
        // Keeping the runnable lets a later cancelLoad remove it from the same named executor.
        TaskExecutor.getNamed(tag).execute(run);
        loadTask = run;
    }

    private void applyCategoryView(FileCategoryModel filter) {
        titleView.setTitle(filter.mShowName);

        if (host != null) {
            host.setCurrentPage(this);
        }

        // With zero rows the empty hint replaces the list; the list is made invisible rather than
        // gone.
        if (adapter.getCount() == 0) {
            emptyHint.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
        } else {
            emptyHint.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clearing selection after the new items are added means every category starts with nothing
     * selected. initialize must have run first, since adapter and views are used.
     */
    public void showCategory(FileCategoryModel filter) {
        category = filter;
        adapter.clearAll();
        adapter.addItems(filter.mFileList);
        adapter.clearSelection();
        adapter.setCategory(filter);
        pullLayout.resetState();
        applyCategoryView(filter);
    }

    @Override
    public void onFirst() {
        // Select-all is ignored until the view is ready.
        if (viewReady) {
            adapter.selectAll();
            notifySelection();
        }
    }

    @Override
    public void onSecond() {
        if (viewReady) {
            adapter.clearSelection();
            notifySelection();
        }
    }

    @Override
    public void onDownloadItem(int position, SortCallback sortCallback) {
    }

    /**
     * Hands the current items to AllDataManager and opens SearchActivity with file type 20.
     */
    @Override
    public void onDownloadStart() {
        Intent i = new Intent(activity, SearchActivity.class);
        i.putExtra("FileType", 20);
        AllDataManager.getInstance().setSelectedAudio(adapter.getItems());
        activity.startActivity(i);
    }

    /**
     * Replaces the shared send list with exactly the selected files, clears selection and sends on
     * a new thread so the UI thread is not blocked.
     */
    @Override
    public void onFinish() {
        if (viewReady) {
            SendFileManager.getInstance().getFileList().clear();
            SendFileManager.getInstance().getFileList().addAll(adapter.getSelectedItems());
            onSecond();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SendFileManager.getInstance().sendAllFiles();
                }
            }).start();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_music_list2;
    }

    @Override
    public void initialize() {
        // The base initialize runs first, and getContentView and findView are then used to wire
        // this page's views.
        super.initialize();
        activity = getActivity();
        host = ((TransferHomeActivity) getActivity()).getBackBarHost();
        titleView = new TitleView(getContentView());
        emptyHint = (RelativeLayout) findView(R.id.rl_empty_hint);
        emptyHintContainer = (LinearLayout) findView(R.id.ll_empty_hint);

        pullLayout = (PullLayout) findView(R.id.pull_layout);
        pullHelper = new SortBarHolder(pullLayout);
        // The sort bar starts hidden, with this fragment as its sort listener.
        pullHelper.hide();
        pullHelper.setSortListener(this);

        listView = (ListView) findView(R.id.lv_list);
        adapter = new FileAdapter<>(activity);
        // The adapter is made editable before any item is added.
        adapter.setEditable(true);
        adapter.setOnItemSelectListener(onSelectionChanged);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClick);

        pullLayout.setPullDownType(2);
        pullLayout.setOnRefreshListener(new PullLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFiles();
            }
        });
        // Tapping the empty hint retries the load, just as pulling down does.
        emptyHintContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFiles();
            }
        });

        notifySelection();
        viewReady = true;
    }

    /**
     * Asks the named executor to drop the last load and forgets it, so a second call does nothing.
     */
    public void cancelLoad() {
        if (loadTask != null) {
            TaskExecutor.getNamed(tag).remove(loadTask);
            loadTask = null;
        }
    }

    public void notifySelection() {
        if (!viewReady) {
            return;
        }
        // For example, 2 selected out of 10 rows sends updateSelection(2, 10) to the host.
        int count = adapter.getSelectedItems().size();
        int totalCount = adapter.getCount();
        if (host != null) {
            host.updateSelection(count, totalCount);
        }
    }
}
