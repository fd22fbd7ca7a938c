/*
 * Shows the device's audio files in one list that switches between three adapters: single songs,
 * songs grouped by artist, and songs grouped by album. fetchLoadResult loads the first page and
 * rebuilds the artist and album groups. onDataLoaded then keeps appending pages through
 * requestData until a page comes back empty, regrouping and refilling all three adapters each
 * time. audioList, artistCategories and albumCategories are the shared state, and updateAdapters
 * copies them into the adapters. An edit mode, entered through onRefresh and left through
 * onDismiss, turns song taps from playback into selection and sends the selection count to the
 * host activity's bars.
 */
package com.pelnemex.airmorenew.filelist;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.airmore.R;
import com.pelnemex.airmorenew.model.FileGroup;
import com.pelnemex.airmorenew.model.TaggedValue;
import com.pelnemex.airmorenew.update.AdManager;
import com.pelnemex.airmorenew.update.AllDataManager;
import com.pelnemex.airmorenew.update.MediaQueryManager;
import com.pelnemex.airmorenew.update.MusicCollectionManager;
import com.pelnemex.airmorenew.dialog.FileDeleteDialog;
import com.pelnemex.airmorenew.dialog.SongDeleteDialog;
import com.pelnemex.airmorenew.sort.FileModifiedComparator;
import com.pelnemex.airmorenew.sort.FileNameComparator;
import com.pelnemex.airmorenew.sort.FileSizeComparator;
import com.pelnemex.airmorenew.ui.activity.HomeActivity;
import com.pelnemex.airmorenew.ui.activity.file.MusicListActivity;
import com.pelnemex.airmorenew.ui.activity.file.SearchActivity;
import com.pelnemex.airmorenew.ui.activity.file.SelectMenuActivity;
import com.pelnemex.airmorenew.ui.model.MusicCategoryModel;
import com.pelnemex.airmorenew.ui.widget.AdBarLayout;
import com.pelnemex.airmorenew.ui.widget.LoadingPage;
import com.pelnemex.airmorenew.ui.widget.refresh.PullLayout;
import com.pelnemex.airmorenew.adapter2.AudioAlbumAdapter;
import com.pelnemex.airmorenew.adapter2.FileListAdapter;
import com.pelnemex.airmorenew.music.MusicBarHelper;
import com.pelnemex.airmorenew.listener.DownloadCallback;
import com.pelnemex.airmorenew.listener.PlaylistCallback;
import com.pelnemex.airmorenew.listener.ScrollCallback;
import com.pelnemex.airmorenew.listener.SortCallback;
import com.pelnemex.airmorenew.listener.ViewCallback;
import com.pelnemex.airmorenew.activity.PageLoadDelegate;
import com.pelnemex.airmorenew.g.i.titlebar.MusicControlBarHolder;
import com.pelnemex.airmorenew.view.page.holder.TabBarHolder;
import com.pelnemex.airmorenew.g.i.titlebar.TopBarHolder;
import com.pelnemex.airmorenew.popup.SortListPop;
import com.pelnemex.airmorenew.helper.ToastUtil;
import com.pelnemex.audioplayer.model.MusicInfo;
import com.pelnemex.common.view.ListScrollPosition;
import com.pelnemex.common.thread.TaskExecutor;
import com.pelnemex.common.logger.Logger;
import com.melvovan.odbc.model.AudioModel;
import com.melvovan.odbc.model.FileBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import common.base.event.callback.CategoryListener;

public class MusicCategoryFragment extends PageLoadDelegate implements ViewCallback, DownloadCallback {
    private String logTag = "MusicCategoryDlg";

    /**
     * Taken from the host HomeActivity's transfer page and may be null; every use through
     * updateBottomBar checks for null and for tab 2 first.
     */
    public TopBarHolder bottomBar;
    public MusicControlBarHolder playerBar;

    public AdBarLayout adBar;

    private RelativeLayout controlLayout;

    public ListView listView;

    public FileListAdapter audioAdapter;

    public AudioAlbumAdapter artistAdapter;

    public AudioAlbumAdapter albumAdapter;

    /**
     * Every loaded song in load order; artistCategories and albumCategories are only ever rebuilt
     * from this list by groupCategories.
     */
    private List<AudioModel> audioList = new ArrayList<>();

    private List<MusicCategoryModel> artistCategories = new ArrayList<>();

    private List<MusicCategoryModel> albumCategories = new ArrayList<>();

    private Activity activity;

    public PullLayout pullLayout;

    public TabBarHolder tabs;

    private SortListPop popupMenu;

    /**
     * The host activity seen as a ScrollCallback; it receives the selection counts and the
     * onScrollStart/onScrollEnd calls when edit mode changes.
     */
    private ScrollCallback selectionBar;

    @Override
    public void onInit() {
        // The host activity must be both a ScrollCallback and a HomeActivity, or these casts throw
        // ClassCastException.
        activity = getActivity();
        selectionBar = (ScrollCallback) getActivity();
        bottomBar = ((HomeActivity) getActivity()).getTransferPage();

        super.onInit();
    }

    @Override
    protected View createErrorView() {
        // Builds the whole page: the pull-to-refresh list with its tab bar, the three adapters,
        // the music control bar and the refresh hook, then starts paged loading.
        View rootView = layoutInflater.inflate(R.layout.fragment_music_category, null);

        pullLayout = ButterKnife.findById(rootView, R.id.pull_layout);
        listView = ButterKnife.findById(pullLayout, R.id.lv_list);

        adBar = new AdBarLayout(getActivity());
        // The ad bar is a list header, so every click position is shifted by getHeaderViewsCount
        // in itemClickListener.
        listView.addHeaderView(adBar);

        tabs = new TabBarHolder(pullLayout);
        tabs.setListener(this);

        tabs.audioTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab that is already current does nothing, so the adapter and the
                // scroll position are not reset; updateBottomBar(true) resets the bottom bar's
                // count even when items were selected.
                if (tabs.getCurrentTab() != 1) {
                    tabs.setCurrentTab(1);
                    tabs.refreshTabs();
                    listView.setAdapter(audioAdapter);
                    updateBottomBar(true);
                }
            }
        });

        tabs.artistTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabs.getCurrentTab() != 2) {
                    tabs.setCurrentTab(2);
                    tabs.showSortBar();
                    listView.setAdapter(artistAdapter);
                    updateBottomBar(true);
                }
            }
        });

        tabs.albumTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabs.getCurrentTab() != 3) {
                    tabs.setCurrentTab(3);
                    tabs.showSortBar();
                    listView.setAdapter(albumAdapter);
                    updateBottomBar(true);
                }
            }
        });

        // The page always opens on tab 1, the song list that audioAdapter backs.
        tabs.setCurrentTab(1);
        tabs.refreshTabs();

        audioAdapter = new FileListAdapter(getActivity(), 3);

        artistAdapter = new AudioAlbumAdapter(getActivity(), 1);

        albumAdapter = new AudioAlbumAdapter(getActivity(), 2);

        // The lists may still be empty here; in that case sortAudioList returns early because the
        // adapter count is 0.
        updateAdapters(audioList, artistCategories, albumCategories, false);

        audioAdapter.setOnItemSelectListener(selectionListener);

        listView.setAdapter(audioAdapter);
        listView.setOnItemClickListener(itemClickListener);

        controlLayout = ButterKnife.findById(rootView, R.id.rl_music_control);
        playerBar = new MusicControlBarHolder(controlLayout);
        playerBar.setPlaybackController(controlClickListener);
        playerBar.setStateListener(playModeListener);

        // Takes over the bottom bar only when it already shows tab 2 with nothing selected, so a
        // selection made elsewhere is not wiped.
        if (bottomBar != null && bottomBar.getTab() == 2
                && bottomBar.getSelectedCount() == 0) {
            updateBottomBar(false);
        }

        pullLayout.setPullDownType(2);

        pullLayout.setOnRefreshListener(new PullLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadAsync();
            }
        });

        // The offset is the number of songs already in the adapter, so paging continues after
        // whatever audioList already held.
        requestData(audioAdapter.getCount());

        return rootView;
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long itemId) {
            // Converts the list position into an adapter index; with one ad header, a tap on row 1
            // is song 0, and a tap on the header gives -1 and is ignored.
            i -= listView.getHeaderViewsCount();
            if (i < 0) {
                return;
            }

            if (tabs.isAudioTab()) {
                // In edit mode a tap toggles the song's selection; otherwise playback starts with
                // the whole adapter list as the queue, beginning at the tapped song.
                if (audioAdapter.isAllSelected()) {
                    audioAdapter.toggleItem(i);
                    updateSelectionCount();

                } else {
                    MusicBarHelper.startPlayerAsync(activity, audioAdapter.getItems(), i,
                            3, null);

                }

            } else if (tabs.isArtistTab()) {
                List<MusicCategoryModel> items = artistAdapter.getItems();
                // Guards against rows past the end of the group list, such as a footer.
                if (i < items.size()) {
                    MusicCategoryModel categoryModel = items.get(i);
                    MusicListActivity.start(activity, categoryModel.mAudioList,
                            1, categoryModel.mArtistName);
                }

            } else if (tabs.isAlbumTab()) {
                List<MusicCategoryModel> items = albumAdapter.getItems();
                if (i < items.size()) {
                    MusicCategoryModel categoryModel = items.get(i);
                    MusicListActivity.start(activity, categoryModel.mAudioList,
                            2, categoryModel.mAlbumName);
                }
            }
        }
    };

    /**
     * The adapter reports selection changes here; they reach the bars only in edit mode.
     */
    private CategoryListener<Integer> selectionListener = new CategoryListener<Integer>() {
        @Override
        public void onChanged(Integer count) {
            if (audioAdapter.isAllSelected()) {
                updateSelectionCount();
            }
        }
    };

    /**
     * Callbacks from the music control bar: a playlist change plays the bar's current song against
     * the song list, and a clear toggles playback of that song.
     */
    private PlaylistCallback controlClickListener = new PlaylistCallback() {
        @Override
        public void onPlaylistChanged() {
            if (audioAdapter != null) {
                MusicInfo currentMusic = playerBar.currentMusic;
                MusicBarHelper.playMusic(activity, audioAdapter.getItems(), currentMusic);
            }
        }

        @Override
        public void onPlaylistCleared() {
            if (audioAdapter != null) {
                MusicBarHelper.togglePlayMusic(audioAdapter.getItems(), playerBar.currentMusic);
            }

        }
    };

    private MusicControlBarHolder.MusicStateListener playModeListener =
            new MusicControlBarHolder.MusicStateListener() {
                @Override
                public void onStateChanged(int state) {
                    // States -1, 2 and 3 only redraw the song rows, state 1 scrolls back to the
                    // playing song, and any other value is ignored.
                    switch (state) {
                        case -1:
                            audioAdapter.notifyDataSetChanged();
                            break;

                        case 1:
                            restoreScrollPosition();
                            break;

                        case 2:
                            audioAdapter.notifyDataSetChanged();
                            break;

                        case 3:
                            audioAdapter.notifyDataSetChanged();
                            break;
                    }
                }
            };

    @Override
    public LoadingPage.LoadResult fetchLoadResult() {
        // Paging stops before audioList is cleared, because onDataLoaded appends to that same
        // list.
        cancelLoad();

        audioList.clear();

        List<AudioModel> list = null;
        try {
            // Loads the first page (offset 0); reloadAsync calls this method from a worker thread.
            list = MediaQueryManager.getInstance().getAudioPage(getActivity(), 0, true);
        } catch (Exception e) {
            Logger.e(e, logTag + " load");
        }

        if (list != null) {
            audioList.addAll(list);
        }
        // Regrouping runs even when the query failed, so the artist and album lists become empty
        // rather than stale.
        groupCategories(audioList, artistCategories, albumCategories);

        LoadingPage.LoadResult loadResult;
        // ERROR only when the query threw or returned null; an empty page is EMPTY, and any songs
        // mean SUCCEED.
        if (list == null) {
            loadResult = LoadingPage.LoadResult.ERROR;

        } else if (list.size() > 0) {
            loadResult = LoadingPage.LoadResult.SUCCEED;

        } else {
            loadResult = LoadingPage.LoadResult.EMPTY;
        }
        return loadResult;
    }

    @Override
    public void onLoadFinished(LoadingPage.LoadResult result) {
        // The adapter is null until createErrorView has run, in which case only the bars are
        // updated.
        if (audioAdapter != null) {
            updateAdapters(audioList, artistCategories, albumCategories, false);
            audioAdapter.notifyDataSetChanged();

            playerBar.refreshMusicInfo(audioAdapter.getCount());
        }

        updateBottomBar(false);
        updateSelectionCount();
    }

    @Override
    protected List loadData(int offset) {
        return MediaQueryManager.getInstance().getAudioPage(getActivity(), offset, true);
    }

    /**
     * Each non-empty page is appended and the next page is requested at the new count: with 40
     * songs loaded and 20 arriving, the next request starts at offset 60. A null or empty page
     * ends the chain and scrolls back to the playing song.
     */
    @Override
    protected void onDataLoaded(List list) {
        if (list != null && list.size() > 0) {
            audioList.addAll(list);

            groupCategories(audioList, artistCategories, albumCategories);
            updateAdapters(audioList, artistCategories, albumCategories, false);

            updateSelectionCount();

            requestData(audioAdapter.getCount());

        } else {
            restoreScrollPosition();
        }
    }

    /**
     * Every call here passes newList as false, so all three adapters are cleared and refilled with
     * the full lists rather than extended.
     */
    private void updateAdapters(List<AudioModel> list,
                                List<MusicCategoryModel> artistCategories,
                                List<MusicCategoryModel> albumCategories, boolean newList) {

        if (!newList) {
            audioAdapter.clearAll();
            artistAdapter.clearAll();
            albumAdapter.clearAll();
        }

        audioAdapter.addItems(list);
        // Sorting comes after addItems because sortAudioList sorts the adapter's own item list,
        // not audioList, and skips an empty adapter.
        sortAudioList();

        artistAdapter.addItems(artistCategories);
        albumAdapter.addItems(albumCategories);

        audioAdapter.notifyDataSetChanged();
        artistAdapter.notifyDataSetChanged();
        albumAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds both group lists from scratch, with one bucket per distinct artist name and one per
     * distinct album name. For example, two songs by A and one by B, all on album X, give two
     * artist groups and one album group of three songs. A null name is a valid HashMap key, so
     * songs without a name share one bucket.
     */
    private void groupCategories(List<AudioModel> list,
                                 List<MusicCategoryModel> artistCategories,
                                 List<MusicCategoryModel> albumCategories) {
        artistCategories.clear();
        albumCategories.clear();

        Map<String, MusicCategoryModel> artistMap = new HashMap<>();
        Map<String, MusicCategoryModel> albumMap = new HashMap<>();

        for (AudioModel audioModel : list) {
            MusicCategoryModel artistModel = artistMap.get(audioModel.mArtistName);
            if (artistModel == null) {
                artistModel = new MusicCategoryModel();
                artistMap.put(audioModel.mArtistName, artistModel);
            }
            artistModel.add(audioModel);

            MusicCategoryModel albumCategoryModel = albumMap.get(audioModel.mAlbumName);
            if (albumCategoryModel == null) {
                albumCategoryModel = new MusicCategoryModel();
                albumMap.put(audioModel.mAlbumName, albumCategoryModel);
            }
            albumCategoryModel.add(audioModel);
        }

        artistCategories.addAll(artistMap.values());
        albumCategories.addAll(albumMap.values());

        Collections.sort(artistCategories, new Comparator<MusicCategoryModel>() {
            @Override
            public int compare(MusicCategoryModel a, MusicCategoryModel b) {
                // Groups with the same mArtistId compare equal; otherwise they sort by name, with
                // null names last and two null names equal.
                if (a.mArtistId == b.mArtistId) {
                    return 0;
                }

                if (a.mArtistName != null || b.mArtistName != null) {
                    if (a.mArtistName == null) {
                        return 1;
                    }
                    if (b.mArtistName == null) {
                        return -1;
                    }

                    return a.mArtistName.compareTo(b.mArtistName);

                } else {
                    return 0;
                }
            }
        });

        Collections.sort(albumCategories, new Comparator<MusicCategoryModel>() {
            @Override
            public int compare(MusicCategoryModel a, MusicCategoryModel b) {
                // Same rule as the artist sort: equal mAlbumId values compare equal, otherwise
                // name order with null names last.
                if (a.mAlbumId == b.mAlbumId) {
                    return 0;
                }

                if (a.mAlbumName != null || b.mAlbumName != null) {
                    if (a.mAlbumName == null) {
                        return 1;
                    }
                    if (b.mAlbumName == null) {
                        return -1;
                    }

                    return a.mAlbumName.compareTo(b.mAlbumName);

                } else {
                    return 0;
                }
            }
        });
    }

    public void openMenu() {
        // Passes a copy of the selection so the menu activity does not depend on later changes to
        // the adapter's selection.
        ArrayList selectedItems = new ArrayList<>(audioAdapter.getSelectedItems());
        SelectMenuActivity.launch(activity, selectedItems);
    }

    public void restoreScrollPosition() {
        // Acts only when the page is loaded, music is playing, a position for it is found and the
        // song tab is showing.
        if (isActivityGone() || !isPageLoaded() || !MusicBarHelper.isMusicPlaying(3, null)) {
            return;
        }

        final ListScrollPosition pos = MusicBarHelper.getListScrollPosition(listView, audioAdapter);

        if (pos == null) {
            return;
        }

        if (tabs.getCurrentTab() != 1) {
            return;
        }
        // Runs after 100 ms; both posted runnables check isActivityGone again because the activity
        // can finish during the delay.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isActivityGone()) {
                    return;
                }

                // The current scroll flag is saved before scrolling is disabled, so whatever was
                // set before comes back rather than a forced true.
                final boolean enableScroll = pullLayout.isScrollEnabled();

                pullLayout.resetState();
                pullLayout.setScroll(false);

                // Setting the adapter again before setSelectionFromTop makes the list jump
                // straight to the saved index and offset.
                listView.setAdapter(audioAdapter);
                listView.setSelectionFromTop(pos.getIndex(), pos.getTop());

                audioAdapter.notifyDataSetChanged();

                // Give the scroll state back once the list has settled
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isActivityGone()) {
                            return;
                        }

                        pullLayout.setScroll(enableScroll);
                    }
                }, 300);
            }
        }, 100);
    }

    public void deleteSelected() {
        // Takes a snapshot of the selection, since the dialog's callback runs later and the
        // selection can change in between.
        final List selected = new ArrayList<>(audioAdapter.getSelectedItems());
        if (selected.size() > 0) {
            FileDeleteDialog deleteDialog = new FileDeleteDialog(getActivity());
            deleteDialog.setListener(new FileDeleteDialog.FileDeleteListener() {
                @Override
                public void onDeleted(List<FileBase> list) {
                    // Receives the whole selection, including any files that were not actually
                    // deleted.
                    MusicBarHelper.checkPlayMusic(selected);

                    // The callback's list holds only the files that were deleted; they are removed
                    // from audioList and the adapter, dropped from song lists by audio id, and
                    // announced through two events.
                    if (list.size() > 0) {
                        List removed = new ArrayList<>(list);
                        audioList.removeAll(removed);
                        audioAdapter.removeItems(removed);

                        List<String> audioIds = MusicCollectionManager.getAudioIds(removed);
                        SongDeleteDialog.removeSongs(audioIds);

                        postAudioRemovedEvent(removed);
                        postPathsChangedEvent(audioIds);

                    } else {
                        ToastUtil.showDeleteFailed(getActivity());
                    }

                    // Leaves edit mode whether or not deletion succeeded, and switches to the
                    // empty page when no songs remain.
                    refreshEditState();
                    updateSelectionCount();

                    if (audioAdapter.getCount() == 0) {
                        showEmptyState();
                    }
                }
            });
            deleteDialog.deleteWithConfirm(selected, true);
        }
    }

    private void postPathsChangedEvent(List<String> audioIds) {
        // Sends the removed audio ids to EventBus subscribers as a FileGroup.
        FileGroup fileGroup = new FileGroup(null, false);
        fileGroup.addItems(audioIds);
        EventBus.getDefault().post(fileGroup);
    }

    private void postAudioRemovedEvent(List<AudioModel> audioModels) {
        // Sends the removed songs to EventBus subscribers wrapped in a TaggedValue with tag 3.
        TaggedValue taggedValue = new TaggedValue(3, audioModels);
        EventBus.getDefault().post(taggedValue);
    }

    @Override
    public void onDownloadItem(int type, SortCallback sortCallback) {
        // The sort popup is built once, anchored under the tab bar's sort view, and reused; each
        // call only updates its sort type before showing it.
        if (popupMenu == null) {
            popupMenu = new SortListPop(activity,
                    audioAdapter, type, sortCallback);
            popupMenu.anchorView(tabs.sortView)
                    .offset(-5, -3)
                    .dimEnabled(false)
                    .gravity(Gravity.BOTTOM)
                    .showAnim(null)
                    .dismissAnim(null);
        }
        popupMenu.setSortType(type);
        popupMenu.show();
    }

    private void sortAudioList() {
        if (tabs == null || audioAdapter == null || audioAdapter.getCount() == 0) {
            return;
        }

        // Sort type 1 orders by size, 2 by name and 0 by modification time; any other value keeps
        // the current order.
        int sortType = tabs.getSortType();
        switch (sortType) {
            case 1:
                Collections.sort(audioAdapter.getItems(), new FileSizeComparator());
                break;

            case 2:
                Collections.sort(audioAdapter.getItems(), new FileNameComparator());
                break;

            case 0:
                Collections.sort(audioAdapter.getItems(), new FileModifiedComparator());
                break;
        }
    }

    public void updateSelectionCount() {
        if (audioAdapter != null) {
            int selection = audioAdapter.getSelectedItems().size();
            int maxCount = audioAdapter.getCount();

            // Counts reach the bottom bar and the activity only in edit mode, so bottomBar must be
            // non-null whenever edit mode is on.
            if (audioAdapter.isAllSelected()) {
                bottomBar.updateSelectState(selection, maxCount);
                selectionBar.onScrollTo(selection, maxCount);
            }
            activity.getString(R.string.music_count, String.valueOf(audioAdapter.getCount()));
        }
    }

    @Override
    public void onShow() {
        if (isPageLoaded()) {
            // Selects every song and shows the bottom bar's all-selected state; onHide does the
            // reverse. Both act only after the page has loaded.
            audioAdapter.selectAll();
            updateSelectionCount();
            bottomBar.showAllSelected();
        }
    }

    @Override
    public void onHide() {
        if (isPageLoaded()) {
            audioAdapter.clearSelection();
            updateSelectionCount();
            bottomBar.showSelecting();
        }
    }

    @Override
    public void onRefresh() {
        // Enters edit mode: pull-to-refresh and the music control bar are turned off while songs
        // are being selected.
        if (isPageLoaded()) {
            pullLayout.setScroll(false);
            controlLayout.setVisibility(View.GONE);

            audioAdapter.setAllSelected(true);
            updateSelectionCount();
            bottomBar.showSelecting();

            selectionBar.onScrollEnd();
        }
    }

    @Override
    public void onDismiss() {
        // Leaves edit mode, restores pull and the control bar, and drops the selection.
        if (isPageLoaded()) {
            pullLayout.setScroll(true);
            controlLayout.setVisibility(View.VISIBLE);

            audioAdapter.setAllSelected(false);
            audioAdapter.clearSelection();
            bottomBar.showTabWithSelect();

            selectionBar.onScrollStart();
        }
    }

    public void refreshEditState() {
        // Leaves edit mode if it is on; deleteSelected uses it after each deletion.
        if (isPageLoaded()) {
            if (audioAdapter.isAllSelected()) {
                onDismiss();
            }
        }
    }

    public void showEmptyState() {
        showLoadingPage();
        showRetryPage();
    }

    /**
     * Removes the given songs, then regroups and refills all adapters so the artist and album
     * counts match.
     */
    public void removeAudios(List<AudioModel> list) {
        if (audioList != null) {
            audioList.removeAll(list);
            groupCategories(audioList, artistCategories, albumCategories);
            updateAdapters(audioList, artistCategories, albumCategories, false);
        }
    }

    /**
     * Opens SearchActivity, handing it the current song list through AllDataManager before the
     * activity starts.
     */
    @Override
    public void onDownloadStart() {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra("FileType", 3);
        intent.putExtra("DataSourceFrom", 3);

        AllDataManager.getInstance().setSelectedAudio(audioAdapter.getItems());
        activity.startActivity(intent);
    }

    /**
     * Pull-to-refresh reloads the first page on a worker thread and applies the result on the main
     * thread; the result is dropped if the page has gone away in the meantime.
     */
    public void reloadAsync() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final LoadingPage.LoadResult res = fetchLoadResult();
                if (isActivityGone() || !isPageLoaded()) {
                    return;
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateAdapters(audioList, artistCategories, albumCategories, false);
                        audioAdapter.notifyDataSetChanged();

                        pullLayout.finishRefresh(0);

                        // On success paging continues from the new count; otherwise edit mode is
                        // left and the empty page is shown.
                        if (res == LoadingPage.LoadResult.SUCCEED) {
                            requestData(audioAdapter.getCount());
                        } else {
                            onDismiss();
                            showEmptyState();
                        }

                        updateBottomBar(false);
                        updateSelectionCount();
                    }
                });
            }
        });
    }

    public void updateBottomBar(boolean force) {
        // Acts only when the bottom bar shows tab 2, and without force only when nothing is
        // selected there. It then resets the count, takes the bar's listener and shows the select
        // button only on the song tab when it has songs.
        if (bottomBar != null && bottomBar.getTab() == 2) {
            if (force || bottomBar.getSelectedCount() == 0) {
                bottomBar.setSelectedCount(0);
                bottomBar.setListener(this);

                if (audioAdapter != null && tabs.isAudioTab()) {
                    boolean visible = audioAdapter.getCount() > 0;
                    bottomBar.setSelectVisible(visible);

                } else {
                    bottomBar.setSelectVisible(false);
                }

                AdManager.getInstance().bindAdBar(activity, adBar);
            }
        }
    }
}
