/*
 * Shows the phone's image folders as a pull-to-refresh list, opens a tapped folder in a child
 * PhotoPresenter page, and runs a multi-select mode through the shared TopBarHolder.
 * fetchLoadResult runs off the main thread and builds one ImageFolderModel per folder with a cover
 * path, putting folders named in the priorDirNames property first. It then queues one task per
 * folder on the executor keyed by tag, and each task posts its image list back through
 * mainHandler. The top bar calls back into onRefresh, onDismiss, onShow and onHide, which act only
 * once isPageLoaded is true; createErrorView must run first because it creates the adapter, list
 * and folder page.
 */
package com.pelnemex.airmorenew.filelist;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.airmore.R;
import com.pelnemex.airmorenew.dialog.FileDeleteDialog;
import com.pelnemex.airmorenew.ui.activity.HomeActivity;
import com.pelnemex.airmorenew.ui.model.ImageFolderModel;
import com.pelnemex.airmorenew.ui.widget.LoadingPage;
import com.pelnemex.airmorenew.ui.widget.refresh.PullLayout;
import com.pelnemex.airmorenew.adapter2.ImageFolderAdapter;
import com.pelnemex.airmorenew.activity.PageLoadDelegate;
import com.pelnemex.airmorenew.g.i.titlebar.TopBarHolder;
import com.pelnemex.airmorenew.helper.ToastUtil;
import com.pelnemex.airmorenew.listener.ScrollCallback;
import com.pelnemex.airmorenew.listener.ViewCallback;
import com.pelnemex.airmorenew.presenter.PhotoPresenter;
import com.pelnemex.common.PropertiesReader;
import com.pelnemex.common.logger.Logger;
import com.pelnemex.common.thread.TaskExecutor;
import com.pelnemex.common.date.DateFormatter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.melvovan.odbc.dao.impl.ImageDao;
import com.melvovan.odbc.model.FileBase;
import com.melvovan.odbc.model.FolderModel;
import com.melvovan.odbc.model.ImageModel;

import common.base.event.callback.CategoryListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 相册缩略图列表
 */
public class AlbumListFragment extends PageLoadDelegate implements ViewCallback {
    private RelativeLayout albumLayout;
    private PullLayout pullLayout;
    private ListView listView;
    private FrameLayout upperLayout;

    /**
     * Static flag read and cleared by updateSelectMode: when it is set and the page is already
     * loaded, the next updateSelectMode on the photo tab runs refreshData; if the page is not
     * loaded yet, the flag is just cleared.
     */
    public static boolean pendingLoad = false;

    /**
     * Serves both as the log tag and as the key for TaskExecutor.getExecutor, so all per-folder
     * image tasks share one executor that cancelPendingTasks can reach.
     */
    private String tag = "AlbumListDlg";

    private TopBarHolder topBar;

    /**
     * Created in createErrorView and null before then, which is why onLoadFinished and
     * updateSelectMode check it.
     */
    public ImageFolderAdapter adapter;
    /**
     * Ordered result of the last fetchLoadResult; the adapter receives it through addItems, and
     * loadAllFolderImages iterates over a copy of it.
     */
    private List<ImageFolderModel> folders = new ArrayList<>();

    /**
     * Child page that shows one folder's images; createErrorView adds it hidden, and it is then
     * shown or hidden with a right-slide animation.
     */
    public PhotoPresenter folderFragment;
    /**
     * Set true when a folder is opened or the open folder gets fresh images; cleared when
     * folderPageListener hides the page.
     */
    public boolean folderChanged;

    private FragmentManager fragmentManager;

    private ScrollCallback homeCallback;

    /**
     * Callback handed to the folder page; any change hides that page and redraws the folder list
     * so counts loaded meanwhile appear.
     */
    private CategoryListener<Integer> folderPageListener = new CategoryListener<Integer>() {
        @Override
        public void onChanged(Integer integer) {
            hideFolderPage();
            folderChanged = false;
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Item-selection callback from the adapter; the top bar and home activity are told only while
     * adapter.isAllSelected() is true, the same guard that notifySelectChanged applies.
     */
    private CategoryListener<Integer> selectListener = new CategoryListener<Integer>() {
        @Override
        public void onChanged(Integer integer) {
            if (adapter.isAllSelected()) {
                notifySelectChanged();
            }
        }
    };

    /**
     * Runnables submitted by loadAllFolderImages, kept so cancelPendingTasks can withdraw them
     * before a new load rebuilds folders.
     */
    private List<Runnable> pendingTasks = new ArrayList<>();

    /**
     * Queues one background load per folder. Iterating a copy keeps the loop unaffected if
     * fetchLoadResult clears folders, and each task is recorded before it is submitted so that it
     * can be cancelled.
     */
    private void loadAllFolderImages() {
        List<ImageFolderModel> folderList = new ArrayList<>(folders);
        for (final ImageFolderModel folder : folderList) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    loadFolderImages(folder);
                }
            };
            pendingTasks.add(task);
            TaskExecutor.getExecutor(tag).execute(task);
        }
    }

    /**
     * Runs on the tag executor: reads the folder's images from ImageDao, then hands the list to
     * the main thread, where the folder model, the open folder page and the adapter are updated.
     * Returns quietly if the DAO yields null.
     */
    private void loadFolderImages(final ImageFolderModel folder) {
        final List<ImageModel> images = new ImageDao(getActivity(), false).listByBucket(folder.mFolderId);
        if (images == null) return;
        for (ImageModel i : images) {
            // mModifiedDate is multiplied by 1000 (seconds to milliseconds), formatted as yyyyMMdd
            // and parsed as a number, so images modified on the same calendar day share one group
            // ID.
            i.mGroupID = Long.valueOf(DateFormatter.format(i.mModifiedDate * 1000L, "yyyyMMdd"));
        }
        // Without a handler the loaded list is dropped; with one, every change to the model and
        // the adapter happens on the main thread.
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    folder.mCount = images.size();
                    folder.mImageList = images == null ? new ArrayList<ImageModel>() : images;
                    // Skipped once the fragment is detached or before the adapter exists, though
                    // the folder model itself is still updated.
                    if (!isDetached() && adapter != null) {
                        ImageFolderModel currentFolder = folderFragment.getFolder();
                        // Identity comparison: the folder page is re-set only if it currently
                        // shows this very model object, so the open page picks up the new list.
                        if (folder == currentFolder) {
                            folderFragment.setFolder(folder);
                            folderChanged = true;
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Reads comma-separated folder display names from the bundled properties file. A null or empty
     * value gives an empty list, so no folder is moved ahead. Two names joined by a comma give two
     * entries, kept as written without trimming.
     */
    private List<String> loadPriorDirNames() {
        PropertiesReader reader = new PropertiesReader("/assets/pelnemex.properties");
        String priorDirNames = reader.getProperty("priorDirNames");
        Log.d(tag, "load priorDirNames : " + priorDirNames);
        List<String> priorDirList = new ArrayList<>();
        if (!TextUtils.isEmpty(priorDirNames)) {
            Collections.addAll(priorDirList, priorDirNames.split(","));
        }
        Log.d(tag, "load priorDirList : " + priorDirList);
        return priorDirList;
    }

    /**
     * Hides the folder page with the slide animation; commitAllowingStateLoss lets this run even
     * after the state has been saved. It only logs when the manager is null or destroyed.
     */
    private void hideFolderPage() {
        if (fragmentManager != null && !fragmentManager.isDestroyed()) {
            FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.translate_right_in, R.anim.translate_right_out);
            fragmentTransaction.hide(folderFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            Logger.d(tag + " FragmentManager : " + (fragmentManager == null ? "null" : fragmentManager.isDestroyed()));
        }

    }

    /**
     * Pull-to-refresh path: reruns fetchLoadResult on the default executor, then on the main
     * thread replaces the adapter's items and selection with the new folders and ends the refresh
     * animation. Any result other than SUCCEED leaves select mode and shows the empty page.
     */
    private void refreshData() {
        TaskExecutor.getDefault().execute(new Runnable() {
            @Override
            public void run() {
                final LoadingPage.LoadResult result = fetchLoadResult();
                // Results are dropped if the fragment was detached, or the page never loaded,
                // while the query ran.
                if (!isDetached() && isPageLoaded()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.getItems().clear();
                            adapter.getSelectedFolders().clear();
                            adapter.addItems(folders);
                            adapter.notifyDataSetChanged();
                            pullLayout.finishRefresh(0);
                            if (result != LoadingPage.LoadResult.SUCCEED) {
                                onDismiss();
                                showEmptyPage();
                            }
                            updateSelectMode(false);
                            notifySelectChanged();
                        }
                    });
                }
            }
        });
    }

    /**
     * Counterpart of hideFolderPage: shows the same child fragment with the same animations and
     * the same manager checks.
     */
    private void showFolderPage() {
        if (fragmentManager != null && !fragmentManager.isDestroyed()) {
            FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.translate_right_in, R.anim.translate_right_out);
            fragmentTransaction.show(folderFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            Logger.d(tag + " FragmentManager : " + (fragmentManager == null ? "null" : fragmentManager.isDestroyed()));
        }

    }

    /**
     * Runs on a background thread. It cancels outstanding per-folder tasks and clears folders
     * first, so tasks and entries from the previous load don't mix into the new list. Returns
     * EMPTY when the DAO yields null or no folders, and SUCCEED otherwise, even if every folder
     * was skipped.
     */
    @Override
    protected LoadingPage.LoadResult fetchLoadResult() {
        cancelPendingTasks();
        folders.clear();
        ImageDao dbOperation = new ImageDao(getActivity(), false);
        List<FolderModel> folderList = dbOperation.queryFolders();
        if (folderList != null && folderList.size() != 0) {
            List<String> priorDirList = loadPriorDirNames();
            List<ImageFolderModel> priorDirFolders = new ArrayList<>();
            List<ImageFolderModel> otherFolders = new ArrayList<>();
            for (FolderModel fm : folderList) {
                // Folders with a count below 1, or with no first image to use as a cover, are left
                // out.
                if (fm.mCount < 1) continue;
                Log.d(tag, "folderModel:" + fm.toString());
                FileBase file = dbOperation.getFirstInBucket(fm.mFolderId);
                if (file == null) continue;
                ImageFolderModel img = new ImageFolderModel();
                img.copy(fm);
                img.mCoverPath = file.mPath;
                // Prior folders keep their DAO order among themselves: with folders A, B, C where
                // only C is listed, the result is C, A, B.
                if (!TextUtils.isEmpty(img.mShowName) && priorDirList.contains(img.mShowName)) {
                    priorDirFolders.add(img);
                } else {
                    otherFolders.add(img);
                }
            }
            folders.addAll(priorDirFolders);
            folders.addAll(otherFolders);
            // Image lists are filled asynchronously after this; until then each folder has only
            // its cover and the count copied from the DAO.
            loadAllFolderImages();
            return LoadingPage.LoadResult.SUCCEED;
        }
        return LoadingPage.LoadResult.EMPTY;
    }

    /**
     * Copies folders into the adapter after the first load. The adapter may still be null here if
     * the view has not been created.
     */
    @Override
    public void onLoadFinished(LoadingPage.LoadResult result) {
        if (adapter != null) {
            adapter.getItems().clear();
            adapter.getSelectedFolders().clear();
            adapter.addItems(folders);
            adapter.notifyDataSetChanged();
        }
        updateSelectMode(false);
        notifySelectChanged();
    }

    /**
     * pendingTasks is emptied even of tasks that already ran, so it only ever holds tasks from the
     * latest load.
     */
    public void cancelPendingTasks() {
        for (Runnable task : pendingTasks) {
            TaskExecutor.getExecutor(tag).cancel(task);
        }
        pendingTasks.clear();
    }

    /**
     * When the page is loaded, lets the folder page refresh if it is editing, and leaves select
     * mode on the list if it is active.
     */
    public void refreshFolderPage() {
        if (isPageLoaded()) {
            if (folderFragment.presenter != null) {
                ((PhotoFolderFragment) folderFragment.presenter).refreshIfEditing();
            }
            if (adapter.isAllSelected()) {
                onDismiss();
            }
        }
    }

    /**
     * Opens a confirm dialog for the images of the selected folders, and does nothing when none
     * are selected. If anything was deleted, the selected folders leave the list; otherwise a
     * failure toast shows. Either way the selection is cleared, select mode ends, and the
     * all-photos page is flagged to reload.
     */
    public void deleteSelectedImages() {
        List<ImageModel> selected = adapter.getSelectedImages();
        if (selected.size() > 0) {
            FileDeleteDialog deleteTips = new FileDeleteDialog(getActivity());
            deleteTips.setListener(new FileDeleteDialog.FileDeleteListener() {
                @Override
                public void onDeleted(List<FileBase> deleted) {
                    if (deleted.size() > 0) {
                        adapter.getItems().removeAll(adapter.getSelectedFolders());
                    } else {
                        ToastUtil.showDeleteFailed(getActivity());
                    }
                    onHide();
                    onDismiss();
                    if (adapter.getCount() == 0) {
                        showEmptyPage();
                    }
                    PhotoAllFragment.needReload = true;
                }
            });
            deleteTips.deleteWithConfirm(selected, true);
        }
    }

    /**
     * Sets up the top bar for this list while the photo tab is active. It acts only when forced or
     * when the bar's selectedCount is already 1. It then points the bar's listener at this
     * fragment and shows the select button only if the adapter holds folders.
     */
    public void updateSelectMode(boolean forceReload) {
        if (topBar == null) return;
        int tab = topBar.getTab();
        // 1 is the photo tab
        if (tab != 1) return;
        if (forceReload || topBar.getSelectedCount() == 1) {
            topBar.setSelectedCount(1);
            topBar.setListener(AlbumListFragment.this);
            if (adapter == null) {
                topBar.setSelectVisible(false);
            } else {
                topBar.setSelectVisible(adapter.getCount() > 0);
            }
            if (pendingLoad) {
                // a page not loaded yet reads the media store in its first load
                if (isPageLoaded()) refreshData();
                pendingLoad = false;
            }
        }
    }

    /**
     * Reports selected folders against the total to the top bar, which switches between its
     * select-all and cancel-all states, and to the home activity. Does nothing outside select
     * mode.
     */
    public void notifySelectChanged() {
        if (adapter != null && adapter.isAllSelected()) {
            int selectedCount = adapter.getSelectedFolders().size();
            int folderCount = adapter.getCount();
            topBar.updateSelectState(selectedCount, folderCount);
            homeCallback.onScrollTo(selectedCount, folderCount);
        }
    }

    public void showEmptyPage() {
        showLoadingPage();
        showRetryPage();
    }

    /**
     * Select-all tapped: selects every folder and switches the bar to its cancel-all state.
     */
    @Override
    public void onShow() {
        if (isPageLoaded()) {
            adapter.selectAll();
            notifySelectChanged();
            topBar.showAllSelected();
        }
    }

    /**
     * Must be called before createErrorView; otherwise the folder page is never added, and showing
     * or hiding it only logs.
     */
    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Cancel-all tapped: clears the selection and returns the bar to its select-all state.
     */
    @Override
    public void onHide() {
        if (isPageLoaded()) {
            adapter.clearSelection();
            notifySelectChanged();
            topBar.showSelecting();
        }
    }

    /**
     * Select tapped on the top bar: enters select mode and turns off pull-to-refresh, so a drag
     * can't reload the list mid-selection, then tells the home activity.
     */
    @Override
    public void onRefresh() {
        if (isPageLoaded()) {
            pullLayout.setScroll(false);
            adapter.setAllSelected(true);
            notifySelectChanged();
            topBar.showSelecting();
            homeCallback.onScrollEnd();
        }
    }

    /**
     * Leaves select mode: turns pull-to-refresh back on, clears the selection and shows the tab
     * bar with its select button.
     */
    @Override
    public void onDismiss() {
        if (isPageLoaded()) {
            pullLayout.setScroll(true);
            adapter.setAllSelected(false);
            adapter.clearSelection();
            topBar.showTabWithSelect();
            homeCallback.onScrollStart();
        }
    }

    /**
     * The host activity must be a HomeActivity that also implements ScrollCallback, or either cast
     * throws ClassCastException; topBar comes from that activity.
     */
    @Override
    public void initCallbacks() {
        getActivity();
        homeCallback = (ScrollCallback) getActivity();
        HomeActivity home = (HomeActivity) getActivity();
        topBar = home.getTransferPage();
        super.initCallbacks();
    }

    /**
     * Builds this page's content view and wires the list. The folder page is added and hidden in
     * one transaction, so it exists but stays invisible until a folder is tapped.
     */
    @Override
    protected View createErrorView() {
        View root = layoutInflater.inflate(R.layout.fragment_album, null);
        albumLayout = (RelativeLayout) ButterKnife.findById(root, R.id.rl_album_layout);
        upperLayout = (FrameLayout) ButterKnife.findById(root, R.id.fl_upper_layout);
        pullLayout = (PullLayout) ButterKnife.findById(albumLayout, R.id.pull_layout);
        listView = (ListView) ButterKnife.findById(pullLayout, R.id.lv_list);

        upperLayout.setVisibility(View.INVISIBLE);
        folderChanged = false;
        folderFragment = PhotoPresenter.newInstance();
        folderFragment.setCallback(folderPageListener);
        if (fragmentManager != null && !fragmentManager.isDestroyed()) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.fl_above_layout, this.folderFragment);
            fragmentTransaction.hide(folderFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            Logger.d(tag + " FragmentManager : " + (fragmentManager == null ? "null" : fragmentManager.isDestroyed()));
        }

        adapter = new ImageFolderAdapter(getActivity());
        adapter.addItems(folders);
        adapter.setOnItemSelectListener(selectListener);
        // Pauses image loading while the list scrolls or flings.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In select mode a tap toggles the folder's selection; otherwise it opens the
                // folder page for that folder.
                if (adapter.isAllSelected()) {
                    adapter.toggleItem(position);
                    notifySelectChanged();
                } else {
                    ImageFolderModel folder = (ImageFolderModel) adapter.getItem(position);
                    if (folder != null) {
                        folderFragment.setFolder(folder);
                        showFolderPage();
                        folderChanged = true;
                    }
                }
            }
        });
        pullLayout.setPullDownType(1);
        pullLayout.setOnRefreshListener(new PullLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        return root;
    }
}
