/*
 * Shows the images of one folder in the same grouped grid. Its PlayerCallback methods work as
 * selection controls: onPlay selects all, onPause clears, onNext enters selection mode and
 * onPrevious leaves it and refreshes the empty or loading hints. setData is the entry point: it
 * loads folderModel's list into the adapter, sorts it with FileModifiedComparator and returns to
 * normal mode. loadFolderImages queries the folder through ImageDao on a named executor, gives
 * each image a day-based group id, and on the UI thread writes the result back into folderModel
 * before calling setData. viewLoaded keeps most methods from touching views until initViews has
 * finished, and a delete sets PhotoAllFragment.needReload.
 */
package com.pelnemex.airmorenew.filelist;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.airmore.R;
import com.pelnemex.airmorenew.dialog.FileDeleteDialog;
import com.pelnemex.airmorenew.sort.FileModifiedComparator;
import com.pelnemex.airmorenew.ui.activity.ImageGalleryActivity;
import com.pelnemex.airmorenew.ui.model.ImageFolderModel;
import com.pelnemex.airmorenew.ui.widget.refresh.PullLayout;
import com.pelnemex.airmorenew.adapter2.GroupedFileAdapter;
import com.pelnemex.airmorenew.helper.ToastUtil;
import com.pelnemex.airmorenew.listener.PlayerCallback;
import com.pelnemex.airmorenew.activity.BaseActivity;
import com.pelnemex.airmorenew.g.i.titlebar.BottomActionBar;
import com.pelnemex.airmorenew.g.i.titlebar.MultiSelectBarHolder;
import com.pelnemex.airmorenew.g.i.titlebar.ViewModeSwitcher;
import com.pelnemex.common.task.LoadTask;
import com.pelnemex.common.thread.TaskExecutor;
import com.pelnemex.common.date.DateFormatter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.melvovan.odbc.dao.impl.ImageDao;
import com.melvovan.odbc.model.FileBase;
import com.melvovan.odbc.model.ImageModel;

import java.util.Collections;
import java.util.List;

import common.base.event.callback.CategoryListener;

public class PhotoFolderFragment extends BaseActivity implements
        PlayerCallback {
    private String TAG = "PhotoGridDlg";
    public MultiSelectBarHolder toolbar;
    public RelativeLayout bottomLayout;
    public BottomActionBar bottomActionBar;
    public PullLayout pullLayout;
    public ViewModeSwitcher filterBar;

    private FrameLayout hintLayout;
    private RelativeLayout emptyLayout;
    private LinearLayout emptyHint;
    private RelativeLayout loadingLayout;

    public StickyGridHeadersGridView gridView;
    public GroupedFileAdapter adapter;


    /**
     * Set to true only on the last line of initViews. Methods that touch views return early while
     * it is false.
     */
    public boolean viewLoaded = false;
    /**
     * The last queued load, kept so that cancelLoad can remove it from the named executor.
     */
    private Runnable loadTask;
    private Activity activity;
    private ImageFolderModel folderModel;


    /**
     * Outside selection mode item must be non-null, because its R.id.tag_data tag, the position to
     * open the gallery at, is read without a check.
     */
    private CategoryListener<View> thumbClickListener = new CategoryListener<View>() {
        @Override
        public void onChanged(View item) {
            // 当前界面可以选择的时候
            if (adapter.isGroupSelectable()) {
                updateSelectionBar();
            } else {
                int index = (int) item.getTag(R.id.tag_data);
                if (activity != null && !activity.isFinishing()) {
                    ImageGalleryActivity.setImageList(adapter.getItems(), index);
                    Intent intent = new Intent(activity,
                            ImageGalleryActivity.class);
                    ImageGalleryActivity.start(activity, intent);
                }
            }
        }
    };

    /**
     * Any earlier queued load is removed first, so repeated pulls or retry taps do not queue
     * duplicate queries.
     */
    private void loadFolderImages() {
        cancelLoad();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // The task is cancelled when there is no folder or its id is empty. Then the DAO
                // is not queried, list stays null, and the UI step only ends the refresh.
                LoadTask task = new LoadTask(true);
                // 文件相册加载数据
                if (folderModel == null
                        || TextUtils.isEmpty(folderModel.mFolderId)) {
                    task.cancel();
                }
                List<ImageModel> list = null;
                if (task.isActive()) {
                    ImageDao dao = new ImageDao(getHostActivity(), false);
                    list = dao.listByBucket(folderModel.mFolderId);
                }
                if (list != null) {
                    // mModifiedDate is in seconds, so it is multiplied by 1000 for milliseconds,
                    // formatted as yyyyMMdd and parsed into a long. Images modified on the same
                    // calendar day therefore share one eight-digit group id.
                    for (ImageModel item : list) {
                        // 设置图片分组id
                        item.mGroupID = Long
                                .valueOf(DateFormatter
                                        .format(
                                                item.mModifiedDate * 1000L,
                                                "yyyyMMdd"));
                    }
                }
                // Stops before posting to the UI once the page is closed.
                if (isClosed()) {
                    return;
                }
                final List<ImageModel> reload = list;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When folderModel already has a list, it is refilled in place with clear
                        // and addAll, so anything holding that list sees the new contents.
                        // Otherwise the new list is adopted. mCount follows the new size.
                        if (task.isActive() && reload != null) {
                            List<ImageModel> refer = folderModel.mImageList;
                            if (refer == null) {
                                refer = reload;
                            } else {
                                refer.clear();
                                refer.addAll(reload);
                            }
                            folderModel.mImageList = refer;
                            // 更新文件相册个数
                            folderModel.mCount = refer.size();
                            setData(folderModel);
                        }

                        // Runs in every case, so the pull animation ends even when nothing was
                        // loaded.
                        pullLayout.finishRefresh(0);

                    }
                });
            }
        };
        // The named executor is keyed by TAG, and the same key is used in cancelLoad to find the
        // task again.
        TaskExecutor.getNamed(TAG).execute(task);
        loadTask = task;
    }

    /**
     * Ignored until the views exist. The confirm dialog reports the deleted files, which are
     * removed from both folderModel's list and the adapter, and an empty report shows a failure
     * toast. mCount is then synced from the adapter, the selection is cleared, selection mode is
     * left, and the all-photos page is flagged to reload.
     */
    public void deleteSelected() {
        if (!viewLoaded) {
            return;
        }

        final List<ImageModel> selected = adapter
                .getSelectedItems();
        if (selected.size() > 0) {
            FileDeleteDialog dialog = new FileDeleteDialog(
                    activity);
            dialog.setListener(new FileDeleteDialog.FileDeleteListener() {
                @Override
                public void onDeleted(List<FileBase> resultList) {
                    if (resultList.size() > 0) {
                        if(folderModel.mImageList!=null){
                            folderModel.mImageList.removeAll(resultList);
                        }
                        adapter.removeItems(resultList);
                    } else {
                        ToastUtil.showDeleteFailed(getHostActivity());
                    }

                    folderModel.mCount = adapter.getCount();
                    onPause();
                    onPrevious();
                    if (adapter.getCount() == 0) {
                        onPrevious();
                    }
                    // 通知全部图片页重新加载
                    PhotoAllFragment.needReload=true;
                }
            });
            dialog.deleteWithConfirm(selected, true);
        }
    }

    /**
     * Leaves selection mode through onPrevious when the views exist and selection mode is on.
     */
    public void refreshIfEditing() {
        if (viewLoaded && adapter.isGroupSelectable()) {
            onPrevious();
        }
    }

    /**
     * 更新工具栏按钮当前可见
     */
    public void updateSelectionBar() {
        // Acts only in selection mode. For example, 0 of 25 selected hides the bottom bar, and 2
        // of 25 shows it with those counts.
        if (!viewLoaded) {
            return;
        }
        // 当前界面可以选择的时候
        if (adapter.isGroupSelectable()) {

            int selectedCount = adapter.getSelectedCount();
            int total = adapter.getCount();
            // 更新已选数量
            toolbar.updateSelectState(selectedCount, total);

            // 更新底栏数量
            bottomActionBar.setSelectCount(selectedCount, total);
            // 工具栏显示当表格内有选中项的时候
            bottomLayout.setVisibility(selectedCount > 0 ? View.VISIBLE
                    : View.GONE);
        }
    }

    /**
     * 在列表中删除一个指定的item
     */
    public void removeItem(ImageModel item) {
        // Removes the item from folderModel's list, the adapter's selection and the adapter's
        // items, then syncs mCount. When the grid empties, onPrevious switches to the empty hint.
        if (item == null || folderModel == null || adapter == null) {
            return;
        }
        // 移除数据
        List<ImageModel> images = folderModel.mImageList;
        if (images != null) {
            images.remove(item);
        }
        // 列表移除数据
        if (adapter.getSelectedItems().contains(item)) {
            adapter.getSelectedItems().remove(item);
        }

        if (adapter.getItems().contains(item)) {
            adapter.getItems().remove(item);
        }
        adapter.notifyDataSetChanged();
        // 图片个数改变
        folderModel.mCount = adapter.getCount();
        // 更新已选数量
        updateSelectionBar();
        // 当列表中没有数据的时候,刷新列表
        if (adapter.getCount() == 0) {
            onPrevious();
        }
    }

    /**
     * set must not be null, and the adapter must already be built by initViews. The adapter's item
     * list is sorted in place after it is filled, and then the selection is cleared, the hints are
     * refreshed through onPrevious and the pull layout is reset.
     */
    public void setData(ImageFolderModel set) {
        Log.d(TAG, "setData size:"
                + (set.mImageList == null ? "null" : set.mImageList.size()));
        folderModel = set;
        // 加载图片到表格

        adapter.clearAll();

        adapter.addItems(set.mImageList);
        // 排序
        Collections.sort(adapter.getItems(), new FileModifiedComparator());

        adapter.clearSelection();
        onPrevious();
        pullLayout.resetState();
    }

    // 父页面切换的回调===================================

    @Override
    public void onPlay() {
        // Select-all: every group is selected and the toolbar changes to its all-selected mode.
        if (!viewLoaded) {
            return;
        }
        // 执行全部选择
        adapter.selectAllGroups();
        updateSelectionBar();
        // 全选状态
        toolbar.showAllSelectedMode();
    }

    @Override
    public void onPause() {
        // Clears the selection and puts the toolbar back in normal mode, but leaves the grid
        // selectable.
        if (!viewLoaded) {
            return;
        }
        adapter.clearSelection();
        updateSelectionBar();
        //选择状态
        toolbar.showNormalMode();
    }

    /**
     * 选择
     */
    @Override
    public void onNext() {
        // Pull-to-refresh is turned off while selecting. The bottom bar is shown, but
        // updateSelectionBar keeps it hidden until at least one item is selected.
        if (!viewLoaded) {
            return;
        }
        pullLayout.setScroll(false);// 设置不可滚动
        adapter.setGroupSelectable(true);
        updateSelectionBar();
        toolbar.showNormalMode();
        bottomActionBar.show();
    }

    @Override
    public void onPrevious() {
        // Leaves selection mode and sets the toolbar title to the folder name, or to an empty
        // title when there is no folder.
        Log.d(TAG, "switchInit bLoadedView:" + viewLoaded + "size:"
                + adapter.getCount());
        if (!viewLoaded) {
            return;
        }
        pullLayout.setScroll(true);
        adapter.setGroupSelectable(false);
        adapter.clearSelection();
        toolbar.setSelectionMode(true);
        String title;
        if (folderModel == null) {
            title = "";
        } else {
            title = folderModel.mShowName;
        }
        toolbar.setTitle(title);
        // 底栏不显示
        bottomLayout.setVisibility(View.GONE);
        // 提示信息显示
        if (adapter.getCount() == 0) {
            hintLayout.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.INVISIBLE);
            if (folderModel != null && folderModel.mImageList == null) {
                emptyLayout.setVisibility(View.INVISIBLE);
                loadingLayout.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            hintLayout.setVisibility(View.INVISIBLE);
            gridView.setVisibility(View.VISIBLE);
        }
        // The select button appears only when the grid has items.
        toolbar.setSelectVisible(adapter.getCount() > 0);
    }

    // 返回按钮由 PhotoPresenter 处理
    @Override
    public void onStop() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_photo;
    }

    /**
     * super.initViews() runs first so the root view exists for the findView calls. viewLoaded is
     * set last, so the guarded methods start working only once every view and the adapter are
     * assigned.
     */
    @Override
    public void initViews() {
        super.initViews();
        this.activity = getHostActivity();
        toolbar = new MultiSelectBarHolder(getRootView());
        toolbar.setActionListener(this);
        bottomLayout = (RelativeLayout) findView(R.id.rl_bottom_layout);
        bottomActionBar = new BottomActionBar(bottomLayout);
        pullLayout = ButterKnife.findById(getRootView(), R.id.pull_layout);
        gridView = ButterKnife.findById(pullLayout, R.id.gv_grid);
        gridView.setStickyHeaderIsTranscluent(true);
        hintLayout = (FrameLayout) findView(R.id.fl_hint_layout);
        emptyLayout = (RelativeLayout) findView(R.id.rl_empty_layout);
        emptyHint = (LinearLayout) findView(R.id.ll_empty_hint);
        loadingLayout = (RelativeLayout) findView(R.id.rl_loading_layout);

        // Created after activity is assigned just above, so the adapter gets a non-null context.
        adapter = new GroupedFileAdapter<ImageModel>(activity);
        adapter.setSelectionListener(thumbClickListener);
        PauseOnScrollListener scrollListener = new PauseOnScrollListener(
                ImageLoader.getInstance(), true, true);
        gridView.setOnScrollListener(scrollListener);
        gridView.setAdapter(adapter);

        // 打开图片相册查看
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                ImageGalleryActivity.setImageList(adapter.getItems(), position);
                ImageGalleryActivity.setSourceAdapter(adapter);
                Intent intent = new Intent(activity, ImageGalleryActivity.class);
                intent.putExtra("isSelected", adapter.isGroupSelectable());
                ImageGalleryActivity.start(activity, intent);
            }
        });

        // In selection mode a header tap selects the whole day group, or deselects it when every
        // item in it is already selected. For example, 2 of 5 selected becomes all 5, and a second
        // tap clears all 5.
        gridView.setOnHeaderClickListener(new StickyGridHeadersGridView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(AdapterView<?> parent, View header,
                                     long groupId) {
                long date = (long) header.getTag(R.id.tag_data);
                // 当前界面可以选择的时候
                if (adapter.isGroupSelectable()) {
                    // 同时选中或取消选中不同的项
                    if (adapter.isGroupFullySelected(date)) {
                        adapter.setGroupSelected(date, false);
                    } else {
                        adapter.setGroupSelected(date, true);
                    }
                    updateSelectionBar();
                }
            }
        });

        // The three switcher buttons map to group levels 3, 2 and 1, and the bar starts at level
        // 3.
        filterBar = new ViewModeSwitcher(pullLayout);
        filterBar.firstView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterBar.setLevel(3);
                adapter.setGroupLevel(3);
            }
        });
        filterBar.secondView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterBar.setLevel(2);
                adapter.setGroupLevel(2);
            }
        });
        filterBar.thirdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterBar.setLevel(1);
                adapter.setGroupLevel(1);
            }
        });
        filterBar.setLevel(3);

        pullLayout.setPullDownType(2);
        pullLayout.setOnRefreshListener(new PullLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFolderImages();
            }
        });
        // Tapping the empty hint retries the folder query.
        emptyHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFolderImages();
            }
        });


        updateSelectionBar();

        viewLoaded = true;
    }

    /**
     * Removes the queued load from the named executor and drops the reference, so the next load
     * stores its own.
     */
    public void cancelLoad() {

        if (loadTask != null) {
            TaskExecutor.getNamed(TAG).remove(loadTask);
            loadTask = null;
        }
    }

    @Override
    public void initData() {}

}
