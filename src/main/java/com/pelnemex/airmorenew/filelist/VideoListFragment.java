/*
 * Runs a paged list of the device's videos with pull-to-refresh, sorting, multi-select edit mode
 * and deletion. fetchLoadResult queries the video list and grades it as error, empty or success.
 * onLoadFinished and refreshData, which fetches on a worker thread and posts back to the main
 * handler, refill the adapter, sort it and update the shared bottom bar. createErrorView builds
 * the list, its ad header, the adapter, item clicks, the sort bar and the pull listener. The
 * ViewCallback methods switch between select-all, clear, entering edit mode and leaving it. They
 * keep the adapter, pullLayout, bottomBar and the activity's ScrollCallback in step.
 */
package com.pelnemex.airmorenew.filelist;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.airmore.R;
import com.pelnemex.airmorenew.dialog.FileDeleteDialog;
import com.pelnemex.airmorenew.adapter2.FileListAdapter2;
import com.pelnemex.airmorenew.helper.ToastUtil;
import com.pelnemex.airmorenew.listener.DownloadCallback;
import com.pelnemex.airmorenew.listener.ScrollCallback;
import com.pelnemex.airmorenew.listener.SortCallback;
import com.pelnemex.airmorenew.listener.ViewCallback;
import com.pelnemex.airmorenew.activity.PageLoadDelegate;
import com.pelnemex.airmorenew.g.i.titlebar.SortBarHolder;
import com.pelnemex.airmorenew.g.i.titlebar.TopBarHolder;
import com.pelnemex.airmorenew.popup.SortListPop;
import com.pelnemex.airmorenew.sort.FileModifiedComparator;
import com.pelnemex.airmorenew.sort.FileNameComparator;
import com.pelnemex.airmorenew.sort.FileSizeComparator;
import com.pelnemex.airmorenew.ui.activity.HomeActivity;
import com.pelnemex.airmorenew.ui.activity.file.SearchActivity;
import com.pelnemex.airmorenew.ui.widget.AdBarLayout;
import com.pelnemex.airmorenew.ui.widget.LoadingPage.LoadResult;
import com.pelnemex.airmorenew.ui.widget.refresh.PullLayout;
import com.pelnemex.airmorenew.update.AdManager;
import com.pelnemex.airmorenew.update.AllDataManager;
import com.pelnemex.airmorenew.update.MediaQueryManager;
import app.file.util.FileOpenUtil;
import com.pelnemex.common.thread.TaskExecutor;
import com.melvovan.odbc.model.FileBase;
import com.melvovan.odbc.model.VideoModel;

import common.base.event.callback.CategoryListener;

import java.util.Collections;
import java.util.List;

public class VideoListFragment extends PageLoadDelegate implements ViewCallback, DownloadCallback {

    public PullLayout pullLayout;
    public AdBarLayout adBar;
    public ListView listView;
    public FileListAdapter2 adapter;
    public SortBarHolder selectHelper;
    public TopBarHolder bottomBar;
    /**
     * Replaced on each fetch; the adapter receives its contents through addItems rather than
     * sharing this reference.
     */
    private List<VideoModel> videoList;
    private SortListPop popupMenu;
    private Activity activity;
    private ScrollCallback callback;
    private String tag = "VideoListDlg";

    /**
     * Sorts the adapter's own item list in place: type 0 by modified time, 1 by name, 2 by size;
     * any other value leaves the order alone. Callers must notify the adapter afterwards for the
     * list to redraw.
     */
    private void sortItems() {
        if (selectHelper == null || adapter == null || adapter.getCount() == 0) {
            return;
        }
        switch (selectHelper.getSortType()) {
            case 0:
                Collections.sort(adapter.getItems(), new FileModifiedComparator());
                break;
            case 1:
                Collections.sort(adapter.getItems(), new FileNameComparator());
                break;
            case 2:
                Collections.sort(adapter.getItems(), new FileSizeComparator());
                break;
        }
    }

    @Override
    public LoadResult fetchLoadResult() {
        cancelLoad();
        if (videoList != null) {
            videoList.clear();
        }
        videoList = MediaQueryManager.getInstance().getVideoList(getActivity(),true);
        Log.d(tag, "mLoadData:" + (videoList == null ? "null" : videoList.size()));
        if (videoList == null) {
            return LoadResult.ERROR;
        }
        if (videoList.size() <= 0) {
            return LoadResult.EMPTY;
        }
        return LoadResult.SUCCEED;
    }

    @Override
    public void onLoadFinished(LoadResult result) {
        if (adapter != null) {
            adapter.clearAll();
            adapter.addItems(videoList);
            sortItems();
            adapter.notifyDataSetChanged();
        }
        setRefreshing(false);
        updateSelectionCount();
    }

    /**
     * Selection changes refresh the counts only while edit mode is on.
     */
    private CategoryListener<Integer> selectionListener = new CategoryListener<Integer>() {
        @Override
        public void onChanged(Integer v) {
            if (adapter.isEditMode()) {
                updateSelectionCount();
            }
        }
    };

    public void refreshIfSelecting() {
        if (isPageLoaded() && adapter.isEditMode()) {
            onDismiss();
        }
    }

    /**
     * Does nothing when no item is selected. After the dialog reports back, the files it returns
     * are removed from the adapter, or a failure toast is shown if none came back. Selection is
     * then cleared and edit mode left in both cases, and the default state is shown once the list
     * is empty.
     */
    public void deleteSelected() {
        List<FileBase> selectedList = adapter.getSelectedItems();
        if (selectedList.size() > 0) {
            FileDeleteDialog fileDeleteDialog = new FileDeleteDialog(getActivity());
            fileDeleteDialog.setListener(new FileDeleteDialog.FileDeleteListener() {
                @Override
                public void onDeleted(List<FileBase> result) {
                    if (result.size() > 0) {
                        adapter.getItems().removeAll(result);
                    } else {
                        ToastUtil.showDeleteFailed(getActivity());
                    }
                    onHide();
                    onDismiss();
                    if (adapter.getCount() == 0) {
                        showDefaultState();
                    }
                }

            });
            fileDeleteDialog.deleteWithConfirm(selectedList, true);
        }
    }

    public void setRefreshing(boolean refreshing) {

        // The bar is only updated while it shows tab 3
        if (bottomBar == null || bottomBar.getTab() != 3) {
            return;
        }
        bottomBar.setListener(this);
        if (adapter == null) {
            bottomBar.setSelectVisible(false);
        } else {
            bottomBar.setSelectVisible(adapter.getCount() > 0);
        }
        AdManager.getInstance().bindAdBar(activity, adBar);
    }

    /**
     * In edit mode it passes the selected count and the total to both the bar and the activity
     * callback; for example, two of five selected sends (2, 5) to each.
     */
    public void updateSelectionCount() {
        if (adapter != null) {
            int count = adapter.getSelectedItems().size();
            int size = adapter.getCount();
            if (adapter.isEditMode()) {
                bottomBar.updateSelectState(count, size);
                callback.onScrollTo(count, size);
            }
            String title = activity.getString(R.string.video_count, String.valueOf(adapter.getCount()));
        }
    }

    /**
     * The query runs on the TaskExecutor thread and the adapter is only touched inside the posted
     * runnable on the main thread. The worker stops early if the fragment is detached or the page
     * is not loaded.
     */
    public void refreshData() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final LoadResult result = fetchLoadResult();
                if (isDetached() || !isPageLoaded()) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.clearAll();
                        adapter.addItems(videoList);
                        sortItems();
                        adapter.notifyDataSetChanged();
                        // Stops the pull indicator. Any result other than SUCCEED also leaves edit
                        // mode and shows the default state.
                        pullLayout.finishRefresh(0);
                        if (result != LoadResult.SUCCEED) {
                            onDismiss();
                            showDefaultState();
                        }
                        setRefreshing(false);
                        updateSelectionCount();
                    }
                });
            }
        });
    }

    public void showDefaultState() {
        showLoadingPage();
        showRetryPage();
    }

    @Override
    public void onShow() {
        if (isPageLoaded()) {
            adapter.selectAll();
            updateSelectionCount();
            bottomBar.showAllSelected();
        }
    }

    @Override
    public void onHide() {
        if (isPageLoaded()) {
            adapter.clearSelection();
            updateSelectionCount();
            bottomBar.showSelecting();
        }
    }

    @Override
    public void onRefresh() {
        if (isPageLoaded()) {
            pullLayout.setScroll(false);
            adapter.setEditMode(true);
            updateSelectionCount();
            bottomBar.showSelecting();
            callback.onScrollEnd();
        }

    }

    @Override
    public void onDismiss() {
        if (isPageLoaded()) {
            pullLayout.setScroll(true);
            adapter.setEditMode(false);
            adapter.clearSelection();
            bottomBar.showTabWithSelect();
            callback.onScrollStart();
        }

    }

    @Override
    public void onDownloadStart() {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra("FileType", 4);
        AllDataManager.getInstance().setSelectedAudio(adapter.getItems());
        activity.startActivity(intent);
    }

    @Override
    public void initViews() {
        activity = getActivity();
        callback = (ScrollCallback) getActivity();
        bottomBar = ((HomeActivity) getActivity()).getTransferPage();
        super.initViews();
    }

    @Override
    public void onDownloadItem(int sortType, SortCallback sortCallback) {
        if (popupMenu == null) {
            popupMenu = (SortListPop) new SortListPop(activity, adapter, sortType, sortCallback)
                    .anchorView(selectHelper.sortIcon)
                    .offset(-5, -3)
                    .dimEnabled(false)
                    .gravity(Gravity.BOTTOM)
                    .showAnim(null)
                    .dismissAnim(null);
        }
        popupMenu.setSortType(sortType);
        popupMenu.show();
    }

    @Override
    protected View createErrorView() {
        View loadView = layoutInflater.inflate(R.layout.layout_list, null);
        pullLayout = ButterKnife.findById(loadView, R.id.pull_layout);
        listView = ButterKnife.findById(pullLayout, R.id.lv_list);
        adBar = new AdBarLayout(getActivity());
        // The ad bar is added as a header before setAdapter, so list positions are offset by the
        // header count.
        listView.addHeaderView(adBar);
        adapter = new FileListAdapter2<VideoModel>(getActivity());
        adapter.addItems(videoList);
        adapter.setSelectionListener(selectionListener);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions include the ad header
                int index = i - listView.getHeaderViewsCount();
                if (index < 0) {
                    return;
                }
                if (adapter.isEditMode()) {
                    adapter.toggleItem(index);
                    updateSelectionCount();
                } else {
                    // In normal mode the tap opens the file at the model's path; in edit mode it
                    // toggles that item's selection instead.
                    VideoModel model = (VideoModel) adapter.getItems().get(index);

                    FileOpenUtil.openFile(getActivity(), model.mPath);
                }
            }
        });
        selectHelper = new SortBarHolder(pullLayout);
        selectHelper.setSortListener(this);
        pullLayout.setPullDownType(2);
        // A pull gesture starts a background reload through refreshData.
        pullLayout.setOnRefreshListener(new PullLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        return loadView;
    }


}
