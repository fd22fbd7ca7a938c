/*
 * Shows a list of audio files that the user can play, multi-select and send. loadAsync queries
 * either every song or one named collection on a background executor, then hands the result to
 * showData on the UI thread. showData refills the adapter, sorts it and updates the title and the
 * empty hint. Selection changes from item taps, the adapter listener and the select-all and clear
 * actions all end in refreshBackBar, which reports the selected and total counts to the host's
 * bar. The action callbacks do nothing until onInit has finished and set ready.
 */
package app.transfer.file.list;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.airmore.R;
import com.pelnemex.airmorenew.activity.BaseActivity;
import com.pelnemex.airmorenew.adapter2.FileListAdapter;
import com.pelnemex.airmorenew.listener.DownloadCallback;
import com.pelnemex.airmorenew.listener.SortCallback;
import com.pelnemex.airmorenew.music.MusicBarHelper;
import com.pelnemex.airmorenew.g.i.titlebar.SortBarHolder;
import com.pelnemex.airmorenew.sort.AudioOrderComparator;
import com.pelnemex.airmorenew.sort.FileModifiedComparator;
import com.pelnemex.airmorenew.sort.FileNameComparator;
import com.pelnemex.airmorenew.sort.FileSizeComparator;
import com.pelnemex.airmorenew.ui.activity.file.SearchActivity;
import com.pelnemex.airmorenew.ui.widget.refresh.PullLayout;
import com.pelnemex.airmorenew.update.AllDataManager;
import com.pelnemex.airmorenew.update.MediaQueryManager;
import com.pelnemex.airmorenew.update.MusicCollectionManager;
import com.pelnemex.common.thread.TaskExecutor;
import com.pelnemex.transfer.ui.activity.file.TransferHomeActivity;
import common.base.event.callback.CategoryListener;
import app.transfer.SendFileManager;
import app.callback2.ActionCallback;
import app.core.transfer.ui.file.bar.BackBarHost;
import app.core.transfer.ui.file.bar.TitleView;
import com.melvovan.odbc.model.AudioModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runs as a page inside TransferHomeActivity; onInit casts the host to that type to reach its back
 * bar.
 */
public class MusicListPage extends BaseActivity implements ActionCallback, DownloadCallback {
    public TitleView titleBar;
    private RelativeLayout emptyRelative;
    private LinearLayout emptyLayout;
    public PullLayout pullLayout;
    public SortBarHolder pullHelper;
    public ListView listView;
    public List<AudioModel> audioList;
    public FileListAdapter<AudioModel> musicAdapter;
    /**
     * Song order of the current collection, loaded only in album mode and used by sort type 0.
     */
    private List<String> orderList;
    private String logTag = "MusicDlg";
    public boolean ready = false;
    private Activity activity;
    public BackBarHost titleCallback;
    /**
     * Last load task handed to the executor, kept so the next load or cancelLoad can remove it if
     * it has not run yet.
     */
    private Runnable pendingTask = null;
    /**
     * Static, so every instance shares the current folder or collection name; showData overwrites
     * it on each load.
     */
    static public String currentFolder;
    /**
     * Passed to the player and the adapter; the value 5 switches the page into album mode (see
     * isAlbumMode).
     */
    public int sourceType = 3;

    @Override
    public void onFirst() {
        if (this.ready) {
            this.musicAdapter.selectAll();
            this.refreshBackBar();
        }
    }

    @Override
    public void onSecond() {
        if (this.ready) {
            this.musicAdapter.clearSelection();
            this.refreshBackBar();
        }
    }

    @Override
    public void onDownloadItem(int index, final SortCallback callback) {
    }

    @Override
    public void onDownloadStart() {
        Intent intent = new Intent(this.activity, SearchActivity.class);
        intent.putExtra("FileType", 3);
        AllDataManager.getInstance().setSelectedAudio(this.musicAdapter.getItems());
        this.activity.startActivity(intent);
    }

    @Override
    public void onFinish() {
        if (this.ready) {
            // Clears the shared send list first, so the batch holds only this page's current
            // selection and not earlier picks.
            SendFileManager.getInstance().getFileList().clear();
            SendFileManager.getInstance().getFileList().addAll(this.musicAdapter.getSelectedItems());
            // Clears the selection and updates the bar counts now; the send below runs on its own
            // thread so the UI thread is not blocked.
            this.onSecond();
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    SendFileManager.getInstance().sendAllFiles();
                }
            })).start();
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_music_list2;
    }

    @Override
    public void onInit() {
        super.onInit();
        this.activity = this.getHostActivity();
        this.titleCallback = ((TransferHomeActivity) this.getHostActivity()).getBackBarHost();
        this.titleBar = new TitleView(this.getContentView());
        this.emptyRelative = (RelativeLayout) this.findView(R.id.rl_empty_hint);
        this.emptyLayout = (LinearLayout) this.findView(R.id.ll_empty_hint);
        this.pullLayout = (PullLayout) this.findView(R.id.pull_layout);
        this.pullHelper = new SortBarHolder(this.pullLayout);
        this.pullHelper.hide();
        this.pullHelper.setSortListener(this);
        this.listView = (ListView) this.findView(R.id.lv_list);
        this.musicAdapter = new FileListAdapter(this.activity, 3);
        this.musicAdapter.setEditable(true);
        this.musicAdapter.setOnItemSelectListener(this.selectionCallback);
        this.listView.setAdapter(this.musicAdapter);
        // While at least one item is selected, a tap toggles that row's selection; with nothing
        // selected, the tap starts playback at the tapped position over the whole list.
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (MusicListPage.this.musicAdapter.getSelectedItems().size() > 0) {
                    MusicListPage.this.musicAdapter.toggleItem(position);
                    MusicListPage.this.refreshBackBar();
                } else {
                    MusicBarHelper.startPlayerAsync(MusicListPage.this.activity, MusicListPage.this.musicAdapter.getItems(), position, MusicListPage.this.sourceType, MusicListPage.currentFolder);
                }

            }
        });
        this.pullLayout.setPullDownType(2);
        this.pullLayout.setOnRefreshListener(new PullLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                MusicListPage.this.loadAsync();
            }
        });
        this.emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicListPage.this.loadAsync();
            }
        });
        // ready is still false at this point, so this call only writes the log line.
        this.refreshBackBar();
        // Set last so that onFirst, onSecond and onFinish stay no-ops until the views and adapter
        // above exist.
        this.ready = true;
    }

    private CategoryListener<Integer> selectionCallback = new CategoryListener<Integer>() {
        @Override
        public void onChanged(Integer value) {
            if (MusicListPage.this.musicAdapter.isEditable() || MusicListPage.this.musicAdapter.isAllSelected()) {
                MusicListPage.this.refreshBackBar();
            }

        }
    };

    private void updateTitle(String name) {
        // the built-in favourites collection gets a localized title
        if ("My Favorite".equals(name)) {
            this.titleBar.setTitle(this.activity.getString(R.string.songMenu_favorite));
        } else {
            this.titleBar.setTitle(name);
        }

        if (this.titleCallback != null) {
            this.titleCallback.setCurrentPage(this);
        }

        // An empty adapter shows the empty hint and hides the list; INVISIBLE keeps the list's
        // layout space.
        if (this.musicAdapter.getCount() == 0) {
            this.emptyRelative.setVisibility(View.VISIBLE);
            this.listView.setVisibility(View.INVISIBLE);
        } else {
            this.emptyRelative.setVisibility(View.GONE);
            this.listView.setVisibility(View.VISIBLE);
        }

    }

    public void loadAsync() {
        // Drops a queued load that has not started yet; a load already running still finishes and
        // posts its own result.
        this.cancelLoad();
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                // Checked before the query and again after it, because the query can take long
                // enough for the page to be destroyed in between.
                if (!MusicListPage.this.isPageDestroyed()) {
                    List<AudioModel> songs;
                    // Album mode loads only the songs of the collection named by currentFolder;
                    // any other mode loads the full audio list.
                    if (!MusicListPage.this.isAlbumMode()) {
                        songs = MediaQueryManager.getInstance().getAudioList(MusicListPage.this.activity, true);
                    } else {
                        songs = MediaQueryManager.getInstance().getMusicByCollection(MusicListPage.this.activity, MusicListPage.currentFolder);
                    }

                    if (!MusicListPage.this.isPageDestroyed()) {
                        final List<AudioModel> list = songs;
                        // showData touches views and the adapter, so the result is posted to the
                        // UI thread.
                        MusicListPage.this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MusicListPage.this.showData(list, MusicListPage.this.sourceType, MusicListPage.currentFolder);
                            }
                        });
                    }
                }
            }
        };
        TaskExecutor.getExecutor(this.logTag).execute(task);
        this.pendingTask = task;
    }

    public boolean isAlbumMode() {
        return this.sourceType == 5;
    }

    private void sortByOrder(List<AudioModel> audioModels, List<String> order) {
        Collections.sort(audioModels, new AudioOrderComparator(order));
    }

    /**
     * Sorts the adapter's own item list in place, and does nothing when the adapter is missing or
     * empty. Type 0 uses the stored collection order in album mode, else the modified-time order;
     * type 1 sorts by name, type 2 by size, and any other type leaves the order unchanged. For
     * example, in album mode with orderList [b, a] and sort type 0, the songs come out as b then
     * a.
     */
    private void applySort() {
        if (this.pullHelper != null) {
            if (this.musicAdapter != null && this.musicAdapter.getCount() != 0) {
                switch (this.pullHelper.getSortType()) {
                    case 0:
                        if (this.isAlbumMode() && this.orderList != null) {
                            this.sortByOrder(this.musicAdapter.getItems(), this.orderList);
                        } else {
                            Collections.sort(this.musicAdapter.getItems(), new FileModifiedComparator());
                        }
                        break;
                    case 1:
                        Collections.sort(this.musicAdapter.getItems(), new FileNameComparator());
                        break;
                    case 2:
                        Collections.sort(this.musicAdapter.getItems(), new FileSizeComparator());
                }

            }
        }
    }

    public void cancelLoad() {
        if (this.pendingTask != null) {
            TaskExecutor.getExecutor(this.logTag).remove(this.pendingTask);
            this.pendingTask = null;
        }

    }

    public void refreshBackBar() {
        // Selected items are logged even before ready, but the counts reach the bar only after
        // onInit has finished.
        Log.d(this.logTag, "refreshBackBar:" + this.musicAdapter.getSelectedItems());
        if (this.ready) {
            int selectedCount = this.musicAdapter.getSelectedItems().size();
            int totalCount = this.musicAdapter.getCount();
            if (this.titleCallback != null) {
                this.titleCallback.updateSelection(selectedCount, totalCount);
            }
        }

    }

    /**
     * A null list is replaced by an empty one, so the page shows its empty hint instead of
     * failing. The steps keep this order: fill, sort, then clear the selection (old selections
     * belong to the previous data), notify, and only then updateTitle, which reads the new count.
     */
    public void showData(List<AudioModel> audioModels, int sourceType, String currentFolder) {
        if (audioModels == null) {
            this.audioList = new ArrayList();
        } else {
            this.audioList = audioModels;
        }

        this.sourceType = sourceType;
        this.currentFolder = currentFolder;
        // orderList is refreshed only in album mode; outside it the old value stays but is ignored
        // by applySort.
        if (this.isAlbumMode()) {
            this.orderList = MusicCollectionManager.getInstance().getCollectionSongs(currentFolder);
        }

        this.musicAdapter.setSourceType(sourceType);
        this.musicAdapter.setSourceName(currentFolder);
        this.musicAdapter.clearAll();
        this.musicAdapter.addItems(this.audioList);
        this.applySort();
        this.musicAdapter.clearSelection();
        this.musicAdapter.notifyDataSetChanged();
        this.pullLayout.resetState();
        this.updateTitle(this.currentFolder);
    }

}
