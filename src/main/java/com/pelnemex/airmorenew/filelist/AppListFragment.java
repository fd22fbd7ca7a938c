/*
 * Lists installed apps of one type in a selectable list, with a header that shows the app count
 * and the free internal storage. fetchLoadResult scans the installed packages and keeps those with
 * appType 1 when musicMode is set, or 2 otherwise. onLoadFinished or refreshData then refills the
 * adapter, sorts it by the sort bar's type and refreshes the selection counts. The multi-select
 * bar drives edit mode through the PlayerCallback methods: onNext enters it, onPlay selects all,
 * onPause clears the selection and onPrevious leaves it. activity, callback and bottomBar are set
 * only in bindViews, and musicMode is read at load time, so both must be in place before the page
 * loads.
 */
package com.pelnemex.airmorenew.filelist;

import android.app.Activity;
import android.content.Intent;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import app.device.info.DeviceUtils;
import app.packages.AppInfo;
import app.packages.PackageScanner;
import com.airmore.R;
import com.pelnemex.airmorenew.activity.PageLoadDelegate;
import com.pelnemex.airmorenew.adapter2.SelectableItemAdapter;
import com.pelnemex.airmorenew.g.i.titlebar.MultiSelectBarHolder;
import com.pelnemex.airmorenew.g.i.titlebar.SortBarHolder;
import com.pelnemex.airmorenew.listener.DownloadCallback;
import com.pelnemex.airmorenew.listener.PlayerCallback;
import com.pelnemex.airmorenew.listener.ScrollCallback;
import com.pelnemex.airmorenew.listener.SortCallback;
import com.pelnemex.airmorenew.popup.SortListPop;
import com.pelnemex.airmorenew.sort.PathTimeComparator;
import com.pelnemex.airmorenew.sort.SizeComparator;
import com.pelnemex.airmorenew.sort.TitleComparator;
import com.pelnemex.airmorenew.ui.activity.file.AppActivity;
import com.pelnemex.airmorenew.ui.activity.file.SearchActivity;
import com.pelnemex.airmorenew.ui.widget.LoadingPage;
import com.pelnemex.airmorenew.ui.widget.refresh.PullLayout;
import com.pelnemex.airmorenew.update.AllDataManager;
import com.pelnemex.common.thread.TaskExecutor;
import com.pelnemex.common.logger.Logger;
import common.base.event.callback.CategoryListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Also serves as the sort bar's sort listener and the multi-select bar's action listener.
 */
public class AppListFragment extends PageLoadDelegate implements PlayerCallback,DownloadCallback {
    private Activity activity;
    private List<AppInfo> appList;
    private String TAG = "AppListDlg";
    /**
     * true keeps apps with appType 1 and uses pull-down type 1; false keeps appType 2 and
     * pull-down type 2.
     */
    private boolean musicMode = false;
    public PullLayout refreshLayout;
    public SelectableItemAdapter adapter;
    public SortBarHolder sortMenu;
    public MultiSelectBarHolder bottomBar;
    private ScrollCallback callback;
    /**
     * Created on the first onDownloadItem call and reused after that.
     */
    private SortListPop itemMenu;

    public TextView appCountText;
    public TextView freeSpaceText;
    public ListView listView;

    /**
     * Returns early when detached or before createErrorView has found the header views; a null
     * appList counts as 0 apps, and commas in the formatted size become dots, so "1,5 GB" is shown
     * as "1.5 GB".
     */
    private void updateHeader() {
        if (isDetached() || appCountText == null) {
            return;
        }
        long availSize = DeviceUtils.getInternalAvailableSize();
        String availableSize = Formatter.formatFileSize(activity, availSize).replace(",", ".");
        int size = appList == null ? 0 : appList.size();
        appCountText.setText(activity.getString(R.string.app_count, String.valueOf(size)));
        freeSpaceText.setText(activity.getString(R.string.app_free_space, availableSize));
    }

    /**
     * Sorts the list returned by adapter.getItems() in place, so callers must call
     * notifyDataSetChanged afterwards; type 0 sorts by path and time, 1 by title, 2 by size, and
     * any other value leaves the order unchanged.
     */
    private void sortItems() {
        if (sortMenu == null || adapter == null || adapter.getCount() == 0) {
            return;
        }
        int type = sortMenu.getSortType();
        switch (type) {
            case 0:
                Collections.sort(adapter.getItems(), new PathTimeComparator());
                break;
            case 1:
                Collections.sort(adapter.getItems(), new TitleComparator());
                break;
            case 2:
                Collections.sort(adapter.getItems(), new SizeComparator());
                break;
        }
    }

    /**
     * Runs on a TaskExecutor thread when called from refreshData. appList is always replaced by a
     * freshly built list, so the result is SUCCEED when at least one app matches and EMPTY when
     * none does.
     */
    @Override
    public LoadingPage.LoadResult fetchLoadResult() {
        cancelLoad();

        if (appList != null) {
            appList.clear();
        }

        List<AppInfo> apps = new ArrayList<>();
        List<AppInfo> allApps = new PackageScanner(activity).getInstalledApps();

        // keep only the apps of the type this page shows
        if (null != allApps && allApps.size() > 0) {
            for (AppInfo app : allApps) {
                if (musicMode) {
                    if (app.appType == 1) {
                        apps.add(app);
                    }
                } else {
                    if (app.appType == 2) {
                        apps.add(app);
                    }
                }
            }
        }

        appList = apps;

        Logger.debug(TAG,musicMode+" LoadData:"+(appList == null ? "null" : appList.size()));
        if (appList == null) {
            return LoadingPage.LoadResult.ERROR;
        } else if (appList.size() <= 0) {
            return LoadingPage.LoadResult.EMPTY;
        }

        return LoadingPage.LoadResult.SUCCEED;
    }

    /**
     * Refills the adapter from appList whatever the result is, sorts it, and then refreshes the
     * selection counts.
     */
    @Override
    public void onLoadFinished(LoadingPage.LoadResult result) {
        if (adapter != null) {
            adapter.clearAll();
            adapter.addItems(appList);
            sortItems();
            adapter.notifyDataSetChanged();
        }

        updateSelectionUi();
    }

    /**
     * Leaves edit mode if it is on, but only once the page has loaded, since the adapter is
     * created with the page view; AppTabsFragment calls this for its first tab.
     */
    public void refreshSelectionState() {
        if (!isPageLoaded()) {
            return;
        }
        if (adapter.isEditable()) {
            onPrevious();
        }
    }

    /**
     * Routes the bar's actions to this fragment's PlayerCallback methods; does nothing if
     * bindViews has not found the bar yet.
     */
    public void registerBottomBar() {
        if (bottomBar == null) {
            return;
        }
        bottomBar.setActionListener(this);
    }

    /**
     * Fired by the adapter when an item's selection changes; the counts are pushed only while edit
     * mode is on.
     */
    private CategoryListener<Integer> selectionListener = new CategoryListener<Integer>() {
        @Override
        public void onChanged(Integer position) {
            if (adapter.isEditable()) {
                updateSelectionUi();
            }
        }
    };

    /**
     * In edit mode, sends the selected and total counts to both the bottom bar and the host's
     * ScrollCallback, e.g. 3 of 10 selected gives updateSelectState(3, 10) and onScrollTo(3, 10).
     */
    public void updateSelectionUi() {
        if (adapter == null) {
            return;
        }
        int selectCount = adapter.getSelectedItems().size();
        int allCount = adapter.getCount();
        if (adapter.isEditable()) {
            bottomBar.updateSelectState(selectCount, allCount);
            callback.onScrollTo(selectCount, allCount);
        }
        String songs = activity.getString(R.string.music_count, String.valueOf(adapter.getCount()));
    }

    /**
     * Handles pull-to-refresh: the package scan runs on a background thread, and the adapter and
     * views are then updated on the main thread through mainHandler. Nothing is posted if the
     * fragment has been detached or its page is not loaded.
     */
    public void refreshData() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final LoadingPage.LoadResult result = fetchLoadResult();
                if (isDetached() || !isPageLoaded()) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.clearAll();
                        adapter.addItems(appList);
                        sortItems();
                        adapter.notifyDataSetChanged();

                        // Resets the list to the top after the refill. A successful scan is
                        // reported through requestData with the new count; otherwise edit mode is
                        // left and the retry page is shown.
                        refreshLayout.scrollToPosition(0);
                        if (result == LoadingPage.LoadResult.SUCCEED) {
                            requestData(adapter.getCount());
                        } else {
                            onPrevious();
                            showFallbackPage();
                        }

                        updateSelectionUi();
                        updateHeader();
                    }
                });
            }
        });
    }

    /**
     * Shows the loading page first and then the retry page.
     */
    public void showFallbackPage() {
        showLoadingPage();
        showRetryPage();
    }

    public void setMusicMode(boolean musicMode) {
        this.musicMode = musicMode;
    }

    /**
     * Starts an uninstall for each selected package. When anything was selected it clears the
     * selection and leaves edit mode; the list itself is only reloaded by a later refresh.
     */
    public void deleteSelectedApps() {
        List<AppInfo> selected = adapter.getSelectedItems();
        for (AppInfo app : selected) {
            DeviceUtils.uninstallApp(activity, app.packageName);
        }

        if (selected.size() > 0) {
            onPause();
            onPrevious();
        }
    }

    /**
     * Selects every item and switches the bottom bar to its all-selected state.
     */
    @Override
    public void onPlay() {
        if (!isPageLoaded()) {
            return;
        }

        adapter.selectAll();
        updateSelectionUi();
        bottomBar.showAllSelectedMode();
    }

    /**
     * Does nothing on this page.
     */
    @Override
    public void onStop() {

    }

    /**
     * Clears the selection but keeps edit mode on.
     */
    @Override
    public void onPause() {
        if (!isPageLoaded()) {
            return;
        }

        adapter.clearSelection();
        updateSelectionUi();
        bottomBar.showNormalMode();
    }

    /**
     * Enters edit mode: pull scrolling is turned off while items are being selected, and the host
     * is told through onScrollEnd.
     */
    @Override
    public void onNext() {
        if (!isPageLoaded()) {
            return;
        }

        refreshLayout.setScroll(false);
        adapter.setEditable(true);
        updateSelectionUi();
        bottomBar.showNormalMode();
        callback.onScrollEnd();
    }

    /**
     * Leaves edit mode by reversing onNext: pull scrolling is turned back on, the selection is
     * cleared and the host is told through onScrollStart.
     */
    @Override
    public void onPrevious() {
        if (!isPageLoaded()) {
            return;
        }

        refreshLayout.setScroll(true);
        adapter.setEditable(false);
        adapter.clearSelection();
        bottomBar.setSelectionMode(true);
        callback.onScrollStart();
    }

    /**
     * Hands the adapter's full item list to AllDataManager before opening SearchActivity with a
     * FileType extra of 18.
     */
    @Override
    public void onDownloadStart() {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra("FileType", 18);
        AllDataManager.getInstance().setSelectedAudio(adapter.getItems());
        activity.startActivity(intent);
    }

    /**
     * The host activity must be an AppActivity that implements ScrollCallback, or these casts
     * throw ClassCastException. The fields are set before super.bindViews runs.
     */
    @Override
    public void bindViews() {
        activity = getActivity();
        callback = (ScrollCallback) getActivity();
        bottomBar = ((AppActivity) getActivity()).getMultiSelectBar();
        super.bindViews();
    }

    /**
     * The popup is built once and anchored under the sort icon. The adapter, position and callback
     * given at creation stay with it; later calls only update its sort type before showing it.
     */
    @Override
    public void onDownloadItem(int position, SortCallback callback) {
        if (itemMenu == null) {
            itemMenu = new SortListPop(activity, adapter, position, callback);
            itemMenu.anchorView(sortMenu.sortIcon).offset(-5, -3).dimEnabled(false).gravity(Gravity.BOTTOM).showAnim(null).dismissAnim(null);
        }
        itemMenu.setSortType(position);
        itemMenu.show();
    }

    /**
     * Inflates the whole app page and wires its header, list, sort bar, adapter and
     * pull-to-refresh. It then fills the header and reports the adapter's current count through
     * requestData.
     */
    @Override
    protected View createErrorView() {
        View view  = layoutInflater.inflate(R.layout.fragment_app, null);
        refreshLayout = (PullLayout) ButterKnife.findById(view, R.id.pull_layout);
        listView = (ListView) ButterKnife.findById(refreshLayout, R.id.lv_list);
        sortMenu = new SortBarHolder(refreshLayout);
        sortMenu.setSortListener(this);
        appCountText = (TextView) ButterKnife.findById(view, R.id.tv_app_count);
        freeSpaceText = (TextView) ButterKnife.findById(view, R.id.tv_free_space);
        adapter = new SelectableItemAdapter(getActivity());
        adapter.addItems(appList);
        adapter.setOnItemSelectListener(selectionListener);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Outside edit mode, a tap on an item does nothing here.
                if (adapter.isEditable()) {
                    adapter.toggleItem(position);
                    updateSelectionUi();
                }
            }
        });
        if(musicMode)
            refreshLayout.setPullDownType(1);
        else
            refreshLayout.setPullDownType(2);
        refreshLayout.setOnRefreshListener(new PullLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        updateHeader();

        requestData(adapter.getCount());
        return view;
    }
}
