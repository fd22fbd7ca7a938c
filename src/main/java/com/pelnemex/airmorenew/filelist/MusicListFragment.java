/*
 * Displays a list of audio items from one source (a type code plus a name) and lets the user play,
 * sort, search, refresh, multi-select and delete them, with a music control bar below the list.
 * onViewInit must run first: it builds the views, the adapter and the listeners, then sets ready.
 * The selection and mode methods do nothing until ready is set. setMusicData is the single point
 * where the list is replaced: it rebuilds the adapter contents, sorts them, clears the selection
 * and leaves edit mode. reloadMusicList and the deletion paths all feed back into that state, and
 * deletions also post EventBus events with the removed items or ids.
 */
package com.pelnemex.airmorenew.filelist;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.airmore.R;
import com.pelnemex.airmorenew.model.FileGroup;
import com.pelnemex.airmorenew.model.TaggedValue;
import com.pelnemex.airmorenew.sort.AudioOrderComparator;
import com.pelnemex.airmorenew.sort.FileModifiedComparator;
import com.pelnemex.airmorenew.sort.FileNameComparator;
import com.pelnemex.airmorenew.sort.FileSizeComparator;
import com.pelnemex.airmorenew.dialog.FileDeleteDialog;
import com.pelnemex.airmorenew.dialog.SongDeleteDialog;
import com.pelnemex.airmorenew.adapter2.FileListAdapter;
import com.pelnemex.airmorenew.listener.DownloadCallback;
import com.pelnemex.airmorenew.listener.PlayerCallback;
import com.pelnemex.airmorenew.listener.PlaylistCallback;
import com.pelnemex.airmorenew.listener.SortCallback;
import com.pelnemex.airmorenew.activity.BaseActivity;
import com.pelnemex.airmorenew.g.i.titlebar.BottomActionBar;
import com.pelnemex.airmorenew.g.i.titlebar.MultiSelectBarHolder;
import com.pelnemex.airmorenew.g.i.titlebar.MusicControlBarHolder;
import com.pelnemex.airmorenew.g.i.titlebar.SortBarHolder;
import com.pelnemex.airmorenew.music.MusicBarHelper;
import com.pelnemex.airmorenew.popup.SortListPop;
import com.pelnemex.airmorenew.helper.ToastUtil;
import com.pelnemex.airmorenew.update.AllDataManager;
import com.pelnemex.airmorenew.update.MediaQueryManager;
import com.pelnemex.airmorenew.update.MusicCollectionManager;
import com.pelnemex.airmorenew.ui.activity.file.SearchActivity;
import com.pelnemex.airmorenew.ui.activity.file.SelectMenuActivity;
import com.pelnemex.airmorenew.ui.widget.refresh.PullLayout;
import app.core.AppCore;
import com.pelnemex.common.thread.TaskExecutor;
import com.pelnemex.common.view.ListScrollPosition;
import com.melvovan.odbc.model.AudioModel;
import com.melvovan.odbc.model.FileBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import common.base.event.callback.CategoryListener;

import org.greenrobot.eventbus.EventBus;

public class MusicListFragment extends BaseActivity implements PlayerCallback, DownloadCallback {
    /**
     * Set to true only as the last step of onViewInit. onPlay, onPause, onNext, onPrevious,
     * refreshIfReady, refreshSelectionState and restoreScrollPosition return without effect while
     * it is false.
     */
    public boolean ready = false;
    public MultiSelectBarHolder toolbar;
    public RelativeLayout bottomLayout;
    public BottomActionBar bottomActionBar;
    public RelativeLayout controlLayout;
    public MusicControlBarHolder musicControl;
    /**
     * Backing list for the adapter, replaced in setMusicData, which substitutes an empty list for
     * null. Deletions remove items from both this list and the adapter so the two stay in step.
     */
    public List<AudioModel> audioList;
    // Data source type; 5 means a song menu
    public int sourceType = 3;
    public FileListAdapter adapter;
    // Sort menu
    private SortListPop popupMenu;
    /**
     * Key for the TaskExecutor instance. reloadMusicList schedules on it and cancelPendingLoad
     * removes from it, so both must use the same tag.
     */
    private String tag = "MusicListDlg";

    private RelativeLayout emptyHintLayout;
    private LinearLayout emptyHintContainer;

    public PullLayout pullLayout;
    public SortBarHolder sortHelper;
    public ListView listView;
    /**
     * Static, so the value last set by setMusicData in any instance is the one every instance
     * reads for events, the title and the search intent.
     */
    public static String sourceName;
    private Activity activity;
    /**
     * Saved song order of a song menu, loaded in setMusicData. It is read only when
     * isPlaylistSource() is true, by sortAdapterData and by the sort popup for sort mode 0.
     */
    private List<String> playlistAudioIds;
    /**
     * Pixel height used as bottom list padding while the music control bar is visible. It stays
     * zero until onViewInit reads the dimension.
     */
    private int controlBarHeight = 0;
    /**
     * Pixel height used as bottom list padding while the bottom edit bar is shown.
     */
    private int bottomBarHeight = 0;
    /**
     * Last task handed to the executor by reloadMusicList, kept so the next reload can remove it
     * first.
     */
    private Runnable pendingLoad;
    private CategoryListener<Integer> dataChangeListener = new CategoryListener<Integer>() {
        @Override
        public void onChanged(Integer selectedIndices) {
            // Counts are refreshed only while adapter.isAllSelected() is true;
            // refreshSelectionState checks the same condition again.
            if (adapter.isAllSelected()) {
                refreshSelectionState();  // update edit button status
            }
        }
    };
    /**
     * Installed as the control bar's playback controller. Both callbacks pass the whole current
     * adapter list and the control bar's current track to MusicBarHelper, and both do nothing if
     * the adapter is not built yet.
     */
    private PlaylistCallback bottomBarListener = new PlaylistCallback() {
        @Override
        public void onPlaylistChanged() {
            if (adapter != null) {
                MusicBarHelper.playMusic(activity,
                        adapter.getItems(), musicControl.currentMusic);
            }
        }

        @Override
        public void onPlaylistCleared() {
            if (adapter != null) {
                MusicBarHelper.togglePlayMusic(adapter.getItems(), musicControl.currentMusic);
            }
        }
    };

    private MusicControlBarHolder.MusicStateListener controlListener = new MusicControlBarHolder.MusicStateListener() {

        @Override
        public void onStateChanged(int status) {
            // Status -1, 2 and 3 only redraw the rows. Status 1 scrolls back to the playing item.
            // Any other value is ignored.
            switch (status) {
                case -1:
                    adapter.notifyDataSetChanged();
                    break;

                case 1:
                    restoreScrollPosition();
                    break;

                case 2:
                    adapter.notifyDataSetChanged();
                    break;

                case 3:
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    /**
     * Linear filter over audioList that keeps items whose mID appears in audioIds, in audioList
     * order. Repeated ids do not repeat items, and ids not found are skipped.
     */
    private List<AudioModel> getAudiosByIds(List<String> audioIds) {
        List<AudioModel> items = new ArrayList<>();
        Iterator<AudioModel> iter = audioList.iterator();
        while (iter.hasNext()) {
            AudioModel file = iter.next();
            if (audioIds.contains(file.mID)) {
                items.add(file);
            }
        }
        return items;
    }

    private void postRemoveFilesEvent(List<String> audioIds) {
        // The group carries sourceName and the removed ids, with the flag false, and is posted on
        // the default EventBus.
        FileGroup group = new FileGroup(sourceName, false);
        group.addItems(audioIds);
        EventBus.getDefault().post(group);
    }

    private void postRemoveAudioEvent(List<AudioModel> audioList) {
        // Wraps the removed items with code 3 and posts them on the default EventBus.
        TaggedValue tagged = new TaggedValue(3, audioList);
        EventBus.getDefault().post(tagged);
    }

    private void sortByOrder(List items, List<String> orderList) {
        AudioOrderComparator comparator = new AudioOrderComparator(orderList);
        // Sorts the given list in place by the position each item holds in orderList.
        Collections.sort(items, comparator);
    }

    /**
     * Sorts the adapter's own item list in place. Mode 0 uses the saved song order for a song menu
     * with loaded ids, or otherwise modification time. Mode 1 sorts by name and mode 2 by size;
     * any other mode leaves the order unchanged. It does not notify the adapter; setMusicData does
     * that afterwards.
     */
    private void sortAdapterData() {
        if (sortHelper == null || adapter == null || adapter.getCount() == 0) {
            return;
        }
        int sortMode = sortHelper.getSortType();
        switch (sortMode) {
            case 0:
                if (isPlaylistSource() && playlistAudioIds != null) {
                    sortByOrder(adapter.getItems(), playlistAudioIds);
                } else {
                    Collections.sort(adapter.getItems(), new FileModifiedComparator());
                }
                break;

            case 1:
                Collections.sort(adapter.getItems(), new FileNameComparator());
                break;

            case 2:
                Collections.sort(adapter.getItems(), new FileSizeComparator());
                break;
        }
    }

    /**
     * Removes the scheduled reload from the tagged executor and forgets it, so a second call does
     * nothing.
     */
    public void cancelPendingLoad() {
        if (pendingLoad != null) {
            TaskExecutor.getInstance(tag).remove(pendingLoad);
            pendingLoad = null;
        }
    }

    public void refreshIfReady() {
        // Leaves edit mode through onPrevious only after view setup and only while
        // adapter.isAllSelected() is true.
        if (ready && adapter.isAllSelected()) {
            onPrevious();
        }
    }

    public void deleteSelectedFiles() {
        // A copy of the selection is handed to the dialog and read again in the callback, so it is
        // a different object from the list the adapter returned.
        List selected = new ArrayList<>(adapter.getSelectedItems());
        if (selected.size() > 0) {
            FileDeleteDialog dialog = new FileDeleteDialog(getHostActivity());
            dialog.setListener(new FileDeleteDialog.FileDeleteListener() {
                @Override
                public void onDeleted(List<FileBase> deleted) {
                    // Checks the player against every item the user chose, not only the ones
                    // actually deleted.
                    MusicBarHelper.checkPlayMusic(selected);

                    if (deleted.size() > 0) {
                        // Remove deleted files from the list
                        List removed = new ArrayList<>(deleted);
                        audioList.removeAll(removed);
                        adapter.removeItems(removed);

                        List<String> audioIds = MusicCollectionManager.getAudioIds(removed);
                        SongDeleteDialog.removeSongs(audioIds);

                        // Send delete audio event
                        postRemoveAudioEvent(removed);

                        // Send remove songs event
                        postRemoveFilesEvent(audioIds);
                    } else {
                        // File not exist, delete failed
                        ToastUtil.showDeleteFailed(getHostActivity());
                    }

                    // Exit edit mode
                    onPause();
                    // onPause clears the selection first, then onPrevious restores normal mode and
                    // shows the empty hint if no rows are left.
                    onPrevious();

                    // No files left, refresh the empty state
                    if (adapter.getCount() == 0) {
                        onPrevious();
                    }
                }
            });
            // The dialog asks for confirmation and performs the deletion; the listener above runs
            // afterwards with the items that were really deleted.
            dialog.deleteWithConfirm(selected, true);
        }
    }

    /**
     * Chosen by the delete button when the source is a song menu. It passes sourceName to the
     * dialog and, once the dialog reports back, removes every selected item from the list,
     * whatever the callback's argument holds.
     */
    public void deleteSelectedAudio() {
        List<AudioModel> selected = adapter.getSelectedItems();
        if (selected.size() > 0) {
            SongDeleteDialog dialog = new SongDeleteDialog(activity);
            dialog.setListener(new SongDeleteDialog.SongDeleteListener() {

                @Override
                public void onSongsDeleted(List<AudioModel> deleted) {
                    MusicBarHelper.checkPlayMusic(selected);
                    // Remove from list
                    audioList.removeAll(selected);
                    adapter.removeItems(selected);

                    // Exit edit mode
                    onPause();
                    onPrevious();

                    // No files left, refresh the empty state
                    if (adapter.getCount() == 0) {
                        onPrevious();
                    }

                    // Send remove songs event
                    List<String> audioIds = MusicCollectionManager.getAudioIds(selected);
                    postRemoveFilesEvent(audioIds);
                }
            });
            dialog.deleteSongsWithConfirm(sourceName, selected, true);
        }
    }

    /**
     * Type code 5 marks a song-menu source.
     */
    public boolean isPlaylistSource() {
        return sourceType == 5;
    }

    /**
     * Only acts after setup and while adapter.isAllSelected() is true. For example, 2 of 10
     * selected shows the bottom bar and pads the list by bottomBarHeight, while 0 of 10 hides the
     * bar and removes the padding.
     */
    public void refreshSelectionState() {
        if (ready && adapter.isAllSelected()) {
            int selectedCount = adapter.getSelectedItems().size();
            int totalCount = adapter.getCount();
            // Update button text
            toolbar.updateSelectState(selectedCount, totalCount);
            // Update bottom button status
            bottomActionBar.setSelectCount(selectedCount, totalCount);
            if (selectedCount > 0) {
                // Show bottom edit bar
                bottomLayout.setVisibility(View.VISIBLE);
                listView.setPadding(0, 0, 0, bottomBarHeight);
            } else {
                // Hide bottom edit bar
                bottomLayout.setVisibility(View.GONE);
                listView.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * Cancels any earlier load, then queues a task that sleeps one second on the executor thread.
     * For a song menu the task re-queries that menu's songs by sourceName; otherwise it reuses
     * audioList. The result is applied on the UI thread through setMusicData, which also ends the
     * pull refresh. An interrupted sleep is only logged, and loading continues.
     */
    public void reloadMusicList() {
        cancelPendingLoad();

        Runnable loadTask = new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Bail out before the query if the screen has already been destroyed.
                if (isDestroyed()) {
                    return;
                }

                List<AudioModel> newList;
                if (isPlaylistSource()) {
                    // Reload the songs of the collection
                    newList = MediaQueryManager.getInstance().getMusicByCollection(activity, sourceName);
                } else {
                    // For other sources the same list object is passed back, so the refresh
                    // re-sorts and redisplays the current data without a query.
                    newList = audioList;
                }

                // Stop if the view was destroyed meanwhile
                if (isDestroyed()) {
                    return;
                }

                final List<AudioModel> result = newList;
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        setMusicData(result, sourceType, sourceName);
                    }
                });
            }
        };
        TaskExecutor.getInstance(tag).execute(loadTask);
        // Assigned after execute, so the executor may already be running the task when it is
        // recorded.
        pendingLoad = loadTask;
    }

    /**
     * Removes the items and then rebuilds through setMusicData, which also clears the selection
     * and leaves edit mode. A null argument is ignored.
     */
    public void removeAudios(List<AudioModel> audios) {
        if (audios != null) {
            audioList.removeAll(audios);
            setMusicData(audioList, sourceType, sourceName);
        }
    }

    public void removeByIds(List<String> audioIds) {
        // Only song-menu sources react; any other source, or a null id list, is ignored.
        if (!isPlaylistSource() || audioIds == null) {
            return;
        }
        // Remove audios
        removeAudios(getAudiosByIds(audioIds));
    }

    /**
     * Sets the songs shown and their source
     */
    public void setMusicData(List<AudioModel> list, int typeCode, String name) {
        if (list == null) {
            audioList = new ArrayList<>();
        } else {
            audioList = list;
        }
        sourceType = typeCode;
        sourceName = name;

        // Load the song ids if it's a playlist
        if (isPlaylistSource()) {
            // Song order is looked up by menu name in MusicCollectionManager and is used by sort
            // mode 0.
            playlistAudioIds = MusicCollectionManager.getInstance().getCollectionSongs(name);
        }

        updateTitle(sourceName);

        // Refresh adapter
        adapter.setSourceType(typeCode);
        adapter.setSourceName(sourceName);
        // The items are replaced, sorted and unselected before a single notifyDataSetChanged, so
        // the list redraws once with the final order.
        adapter.clearAll();
        adapter.addItems(audioList);

        // Sort
        sortAdapterData();

        // Clear selections
        adapter.clearSelection();

        // Refresh list
        adapter.notifyDataSetChanged();

        // Leave edit mode
        onPrevious();
        // Ends a pull refresh started by reloadMusicList or by tapping the empty hint.
        pullLayout.finishRefresh(0);

        // Update music count
        musicControl.refreshMusicInfo(adapter.getCount());
    }

    public void updateTitle(String text) {
        // The exact name "My Favorite" is shown as a localized string resource; every other name
        // is shown as given.
        if ("My Favorite".equals(text)) {
            text = activity.getString(R.string.songMenu_favorite);
        }
        toolbar.setTitle(text);
    }

    /**
     * Acts only after setup, before destruction, and while MusicBarHelper reports playback from
     * this same source. A null position from the helper aborts. After a 100 ms delay on
     * AppCore.handler, the list is reattached and scrolled to the saved index and top offset.
     */
    public void restoreScrollPosition() {
        if (isDestroyed() || !ready) {
            return;
        }
        if (MusicBarHelper.isMusicPlaying(sourceType, sourceName)) {
            final ListScrollPosition position =
                    MusicBarHelper.getListScrollPosition(listView, adapter);
            if (position == null) {
                return;
            }
            AppCore.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyed()) {
                        return;
                    }
                    pullLayout.finishRefresh(0);
                    // Resetting the adapter resets the ListView's scroll, so the saved position is
                    // applied right after it.
                    listView.setAdapter(adapter);
                    listView.setSelectionFromTop(position.getIndex(), position.getTop());
                    adapter.notifyDataSetChanged();
                }
            }, 100);
        }
    }

    /**
     * Select all files
     */
    @Override
    public void onPlay() {
        // After every row is selected, the counts are refreshed and the toolbar is switched to its
        // all-selected mode.
        if (ready) {
            adapter.selectAll();
            refreshSelectionState();
            toolbar.showAllSelectedMode();
        }
    }

    /**
     * Deselect all files
     */
    @Override
    public void onPause() {
        if (ready) {
            // Clears every selection, which hides the bottom bar through refreshSelectionState,
            // and returns the toolbar to normal mode.
            adapter.clearSelection();
            refreshSelectionState();
            toolbar.showNormalMode();
        }
    }

    /**
     * Enable editing
     */
    @Override
    public void onNext() {
        if (ready) {
            // Turns off pull scrolling and hides the music control bar while rows are editable;
            // onPrevious turns both back on.
            pullLayout.setScroll(false);
            controlLayout.setVisibility(View.GONE);
            adapter.setEditable(true);
            refreshSelectionState();
            toolbar.showNormalMode();
            bottomActionBar.reset();
        }
    }

    /**
     * Leave editing and show music bar
     */
    @Override
    public void onPrevious() {
        if (ready) {
            pullLayout.setScroll(true);
            controlLayout.setVisibility(View.VISIBLE);
            // Padding equal to the control bar's height keeps the last rows clear of the bar made
            // visible above.
            listView.setPadding(0, 0, 0, controlBarHeight);
            adapter.setEditable(false);
            adapter.clearSelection();
            toolbar.setSelectionMode(true);
            // Update title
            updateTitle(sourceName);
            // Hide bottom action bar
            bottomLayout.setVisibility(View.GONE);
            // With no rows, the empty hint is shown and the list is made invisible (it keeps its
            // layout space); the select control is offered only when rows exist.
            if (adapter.getCount() == 0) {
                emptyHintLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.INVISIBLE);
            } else {
                emptyHintLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
            toolbar.setSelectVisible(adapter.getCount() > 0);
        }
    }

    @Override
    public void onStop() {
        // do nothing
    }

    /**
     * Open search page
     */
    @Override
    public void onDownloadStart() {
        // Search opens with file type 3 and the current source. The adapter's full list is stored
        // in AllDataManager rather than sent in the intent.
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra("FileType", 3);
        intent.putExtra("DataSourceFrom", sourceType);
        intent.putExtra("DataSourceName", sourceName);
        AllDataManager.getInstance().setSelectedAudio(adapter.getItems());
        activity.startActivity(intent);
    }

    ////////////////////////////////////////////
    //
    // Override funcs
    //
    ///////////////////////////////////////////

    @Override
    public int getLayoutId() {
        return R.layout.fragment_music_list;
    }

    @Override
    public void onViewInit() {
        super.onViewInit();

        //
        // Init view properties
        //
        activity = getHostActivity();
        controlBarHeight = activity.getResources().getDimensionPixelSize(R.dimen.control_bar_height);
        bottomBarHeight = activity.getResources().getDimensionPixelSize(R.dimen.bottom_bar_height);

        //
        // Toolbar
        //
        toolbar = new MultiSelectBarHolder(getContentView());
        // Registers this object's callback methods with the toolbar.
        toolbar.setActionListener(this);

        //
        // Bottom toolbar
        //
        bottomLayout = (RelativeLayout) findView(R.id.rl_bottom_layout);

        bottomActionBar = new BottomActionBar(bottomLayout);

        bottomActionBar.setDeleteEnabled(true);
        // A song-menu source deletes songs through SongDeleteDialog; any other source deletes
        // files through FileDeleteDialog.
        bottomActionBar.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isPlaylistSource()) {
                    deleteSelectedAudio();
                } else {
                    deleteSelectedFiles();
                }
            }
        });
        bottomActionBar.menuButton.setVisibility(View.VISIBLE);
        bottomActionBar.menuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A copy of the current selection is given to SelectMenuActivity.
                ArrayList selectedList = new ArrayList<>(adapter.getSelectedItems());
                SelectMenuActivity.launch(activity, selectedList);
            }
        });

        //
        // Empty hint
        //
        emptyHintLayout = (RelativeLayout) findView(R.id.rl_empty_hint);
        emptyHintContainer = (LinearLayout) findView(R.id.ll_empty_hint);

        //
        // Pull refresh
        //
        pullLayout = (PullLayout) findView(R.id.pull_layout);

        //
        // Sort helper
        //
        sortHelper = new SortBarHolder(pullLayout);
        sortHelper.setSortListener(this);

        //
        // List view
        //
        listView = (ListView) findView(R.id.lv_list);
        // Add padding at bottom
        listView.setPadding(0, 0, 0, controlBarHeight);

        // The adapter is built with code 3, the same value sent as FileType to the search page.
        adapter = new FileListAdapter(activity, 3);
        adapter.setOnItemSelectListener(dataChangeListener);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                // While adapter.isAllSelected() is true, a tap toggles that row; otherwise
                // playback starts at the tapped position using the full adapter list.
                if (adapter.isAllSelected()) {
                    adapter.toggleItem(position);
                    refreshSelectionState();
                } else {
                    // Start player
                    MusicBarHelper.startPlayerAsync(activity, adapter.getItems(), position, sourceType, sourceName);
                }
            }
        });

        //
        // Music control bar
        //

        controlLayout = (RelativeLayout) ButterKnife.findById(getContentView(), R.id.rl_music_control);
        musicControl = new MusicControlBarHolder(controlLayout);
        musicControl.setPlaybackController(bottomBarListener);
        musicControl.setStateListener(controlListener);

        pullLayout.setPullDownType(2);

        pullLayout.setOnRefreshListener(new PullLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                reloadMusicList();
            }
        });

        // Tapping the empty hint triggers the same reload as pulling down.
        emptyHintContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reloadMusicList();
            }
        });

        // Runs while ready is still false, so it returns without effect.
        refreshSelectionState();

        ready = true;
    }

    @Override
    public void onDownloadItem(int sortType, final SortCallback callback) {
        if (popupMenu == null) {
            SortCallback sortCallback = new SortCallback() {
                @Override
                public void onSortSelected(int type) {
                    if (callback != null) {
                        callback.onSortSelected(type);
                    }
                    // A song menu keeps its saved song order by default
                    if (type == 0 && isPlaylistSource()
                            && playlistAudioIds != null) {
                        sortByOrder(adapter.getItems(), playlistAudioIds);
                    }
                }
            };
            // The popup receives the adapter itself, along with the initial sort type and the
            // wrapped callback.
            popupMenu = new SortListPop(activity, adapter, sortType, sortCallback);
            popupMenu.anchorView(sortHelper.sortIcon)
                    .offset(-5f, -3f)
                    .dimEnabled(false)
                    .gravity(Gravity.BOTTOM)
                    .showAnim(null)
                    .dismissAnim(null);
        }
        // The popup's sort type is refreshed on every call, including the first.
        popupMenu.setSortType(sortType);
        popupMenu.show();
    }
}
