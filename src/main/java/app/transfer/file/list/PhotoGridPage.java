/*
 * Shows the images of one folder in a grid with sticky date headers, where single images or whole
 * day groups can be selected and sent. loadImages reads the folder's images from the image
 * database on a background executor and gives each one a day group id. On the UI thread it writes
 * the result into the folder model and passes the model to setData. setData refills and sorts the
 * adapter, and updateEmptyState chooses between the grid, the loading view and the empty hint.
 * Every selection change ends in refreshBackBar, which reports the counts to the host's bar. The
 * action callbacks wait for onInit to set ready.
 */
package app.transfer.file.list;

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
import com.pelnemex.airmorenew.activity.BaseActivity;
import com.pelnemex.airmorenew.adapter2.GroupedFileAdapter;
import com.pelnemex.airmorenew.sort.FileModifiedComparator;
import com.pelnemex.airmorenew.g.i.titlebar.ViewModeSwitcher;
import com.pelnemex.airmorenew.ui.activity.ImageGalleryActivity;
import com.pelnemex.airmorenew.ui.model.ImageFolderModel;
import com.pelnemex.airmorenew.ui.widget.refresh.PullLayout;
import com.pelnemex.common.thread.TaskExecutor;
import com.pelnemex.common.task.LoadTask;
import com.pelnemex.common.date.DateFormatter;
import com.pelnemex.transfer.ui.activity.file.TransferHomeActivity;
import common.base.event.callback.CategoryListener;
import app.transfer.SendFileManager;
import app.callback2.ActionCallback;
import app.core.transfer.ui.file.bar.BackBarHost;
import app.core.transfer.ui.file.bar.TitleView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.melvovan.odbc.dao.impl.ImageDao;
import com.melvovan.odbc.model.ImageModel;

import java.util.Collections;
import java.util.List;

public class PhotoGridPage extends BaseActivity implements ActionCallback {
    public TitleView titleBar;
    private FrameLayout hintLayout;
    private RelativeLayout emptyRelative;
    private LinearLayout emptyLayout;
    private RelativeLayout loadingLayout;
    public PullLayout pullLayout;
    public ViewModeSwitcher viewModeSwitcher;
    public StickyGridHeadersGridView imageGrid;
    public GroupedFileAdapter<ImageModel> imageAdapter;
    /**
     * Folder being shown; set by setData and read by loadImages on the worker thread to find the
     * bucket id to query.
     */
    private ImageFolderModel imageFolder;
    private Activity activity;
    public BackBarHost titleCallback;
    private String logTag = "PhotoDlg";
    public boolean ready = false;
    private Runnable pendingTask = null;

    @Override
    public void onFirst() {
        if (this.ready) {
            // Selects every image by selecting every date group.
            this.imageAdapter.selectAllGroups();
            this.refreshBackBar();
        }
    }

    @Override
    public void onSecond() {
        if (this.ready) {
            this.imageAdapter.clearSelection();
            this.refreshBackBar();
        }
    }

    @Override
    public void onFinish() {
        if (this.ready) {
            // Replaces the shared send list with this page's current selection, clears the
            // selection, then sends on a separate thread so the UI stays responsive.
            SendFileManager.getInstance().getFileList().clear();
            SendFileManager.getInstance().getFileList().addAll(this.imageAdapter.getSelectedItems());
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
    public void onInit() {
        super.onInit();
        this.activity = this.getHostActivity();
        // The host must be a TransferHomeActivity; its back bar receives the page and the
        // selection counts.
        this.titleCallback = ((TransferHomeActivity) this.getHostActivity()).getBackBarHost();
        this.titleBar = new TitleView(this.getContentView());
        this.pullLayout = (PullLayout) ButterKnife.findById(this.getContentView(), R.id.pull_layout);
        // The grid is looked up inside the pull layout, not the whole content view.
        this.imageGrid = (StickyGridHeadersGridView) ButterKnife.findById(this.pullLayout, R.id.gv_grid);
        this.imageGrid.setStickyHeaderIsTranscluent(true);
        this.hintLayout = (FrameLayout) this.findView(R.id.fl_hint_layout);
        this.emptyRelative = (RelativeLayout) this.findView(R.id.rl_empty_layout);
        this.emptyLayout = (LinearLayout) this.findView(R.id.ll_empty_hint);
        this.loadingLayout = (RelativeLayout) this.findView(R.id.rl_loading_layout);
        this.imageAdapter = new GroupedFileAdapter<ImageModel>(this.activity);
        this.imageAdapter.setSelectMode(true);
        this.imageAdapter.setSelectionListener(imageClickCallback);
        // Pauses image loading while the grid scrolls and while it flings, which keeps scrolling
        // smooth.
        PauseOnScrollListener l = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
        this.imageGrid.setOnScrollListener(l);
        this.imageGrid.setAdapter(this.imageAdapter);
        this.imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The gallery receives the full item list, the tapped position and this adapter,
                // and the extras open it in selection mode.
                ImageGalleryActivity.setImageList(PhotoGridPage.this.imageAdapter.getItems(), position);
                ImageGalleryActivity.setSourceAdapter(PhotoGridPage.this.imageAdapter);
                Intent intent = new Intent(PhotoGridPage.this.activity, ImageGalleryActivity.class);
                intent.putExtra("isSelected", true);
                intent.putExtra("from_where", 1);
                ImageGalleryActivity.start(PhotoGridPage.this.activity, intent);
            }
        });
        this.imageGrid.setOnHeaderClickListener(new StickyGridHeadersGridView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(AdapterView<?> adapterView, View view, long headerItemId) {
                // The header view carries its group id as a Long under tag_data. A fully selected
                // group is cleared and any other group is fully selected; for example, a day group
                // with two of three images picked becomes fully selected.
                long groupID = (Long) view.getTag(R.id.tag_data);
                if (PhotoGridPage.this.imageAdapter.isGroupFullySelected(groupID)) {
                    PhotoGridPage.this.imageAdapter.setGroupSelected(groupID, false);
                } else {
                    PhotoGridPage.this.imageAdapter.setGroupSelected(groupID, true);
                }

                PhotoGridPage.this.refreshBackBar();
            }
        });
        this.viewModeSwitcher = new ViewModeSwitcher(this.pullLayout);
        this.viewModeSwitcher.firstView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switcher and the adapter are both given the same level so the highlighted
                // mode and the grouping shown stay in step: first view gives 3, second gives 2,
                // third gives 1.
                PhotoGridPage.this.viewModeSwitcher.setLevel(3);
                PhotoGridPage.this.imageAdapter.setGroupLevel(3);
            }
        });
        this.viewModeSwitcher.secondView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoGridPage.this.viewModeSwitcher.setLevel(2);
                PhotoGridPage.this.imageAdapter.setGroupLevel(2);
            }
        });
        this.viewModeSwitcher.thirdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoGridPage.this.viewModeSwitcher.setLevel(1);
                PhotoGridPage.this.imageAdapter.setGroupLevel(1);
            }
        });
        // The switcher starts at level 3, the same level the first view sets.
        this.viewModeSwitcher.setLevel(3);
        this.pullLayout.setPullDownType(2);
        this.pullLayout.setOnRefreshListener(new PullLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                PhotoGridPage.this.loadImages();
            }
        });
        this.emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoGridPage.this.loadImages();
            }
        });
        this.refreshBackBar();
        // Set last so that onFirst, onSecond and onFinish do nothing until the adapter and views
        // exist.
        this.ready = true;
    }

    private CategoryListener<View> imageClickCallback = new CategoryListener<View>() {
        @Override
        public void onChanged(View v) {
            // Opens the gallery at the tapped index only when the adapter is neither in select
            // mode nor group-selectable, and only while the host activity is alive; in every other
            // case the tap is a selection change, so just the counts are refreshed.
            if (!PhotoGridPage.this.imageAdapter.isSelectMode() && !PhotoGridPage.this.imageAdapter.isGroupSelectable()) {
                int index = (Integer) v.getTag(R.id.tag_data);
                if (PhotoGridPage.this.activity != null && !PhotoGridPage.this.activity.isFinishing()) {
                    ImageGalleryActivity.setImageList(PhotoGridPage.this.imageAdapter.getItems(), index);
                    Intent intent = new Intent(PhotoGridPage.this.activity, ImageGalleryActivity.class);
                    ImageGalleryActivity.start(PhotoGridPage.this.activity, intent);
                }
            } else {
                PhotoGridPage.this.refreshBackBar();
            }

        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_photo2;
    }

    private void loadImages() {
        // Removes a queued load that has not started; a load already running still completes.
        this.cancelLoad();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                final LoadTask loadTask = new LoadTask(true);
                // With no folder or an empty folder id the task is cancelled, so no query runs and
                // images stays null.
                if (PhotoGridPage.this.imageFolder == null || TextUtils.isEmpty(PhotoGridPage.this.imageFolder.mFolderId)) {
                    loadTask.cancel();
                }

                List<ImageModel> images = null;
                if (loadTask.isValid()) {
                    images = (new ImageDao(PhotoGridPage.this.getHostActivity(), false)).listByBucket(PhotoGridPage.this.imageFolder.mFolderId);
                }
                if (images != null) {
                    for (ImageModel image : images) {
                        // The modified date is in seconds, so it is multiplied by 1000 to get
                        // milliseconds, formatted as yyyyMMdd and parsed as a number; images from
                        // the same calendar day therefore share one eight-digit group id, and
                        // those ids sort in day order.
                        image.mGroupID = Long.valueOf(DateFormatter.format((long) image.mModifiedDate * 1000L, "yyyyMMdd"));
                    }
                }

                if (!PhotoGridPage.this.isPageDestroyed()) {
                    final List<ImageModel> loadedImages = images;
                    PhotoGridPage.this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An invalid task or a null result skips the model update, but the
                            // refresh indicator is still stopped and the counts refreshed below.
                            if (loadTask.isValid() && loadedImages != null) {
                                List<ImageModel> imageList = PhotoGridPage.this.imageFolder.mImageList;
                                // An existing image list is refilled in place, so any other holder
                                // of the folder's list sees the new contents; only a folder
                                // without a list takes the loaded list itself.
                                if (imageList == null) {
                                    imageList = loadedImages;
                                } else {
                                    imageList.clear();
                                    imageList.addAll(loadedImages);
                                }

                                PhotoGridPage.this.imageFolder.mImageList = imageList;
                                PhotoGridPage.this.imageFolder.mCount = imageList.size();
                                PhotoGridPage.this.setData(PhotoGridPage.this.imageFolder);
                            }

                            PhotoGridPage.this.pullLayout.finishRefresh(0);
                            PhotoGridPage.this.refreshBackBar();
                        }
                    });
                }

            }
        };
        TaskExecutor.getExecutor(this.logTag).execute(task);
        this.pendingTask = task;
    }

    public void cancelLoad() {
        if (this.pendingTask != null) {
            TaskExecutor.getExecutor(this.logTag).remove(this.pendingTask);
            this.pendingTask = null;
        }

    }

    public void setData(ImageFolderModel folder) {
        // Logs "null" rather than a size when the folder has no list yet, which is the loading
        // state.
        Log.d(this.logTag, "setData size:" + (folder.mImageList == null ? "null" : folder.mImageList.size()));
        this.imageFolder = folder;
        this.imageAdapter.clearAll();
        this.imageAdapter.addItems(folder.mImageList);
        // Sorts the adapter's own item list in place by modified time; the selection is cleared
        // afterwards because earlier selections belong to the old contents.
        Collections.sort(this.imageAdapter.getItems(), new FileModifiedComparator());
        this.imageAdapter.clearSelection();
        this.pullLayout.resetState();
        this.updateEmptyState(folder);
    }

    /**
     * Also sets the title and registers this page with the host bar before choosing what to show.
     */
    private void updateEmptyState(ImageFolderModel folder) {
        this.titleBar.setTitle(folder.mShowName);
        if (this.titleCallback != null) {
            this.titleCallback.setCurrentPage(this);
        }

        if (this.imageAdapter.getCount() == 0) {
            this.hintLayout.setVisibility(View.VISIBLE);
            this.imageGrid.setVisibility(View.INVISIBLE);
            // A null image list means the load has not finished, so the loading view shows; a
            // non-null but empty list shows the empty hint.
            if (folder != null && folder.mImageList == null) {
                this.emptyRelative.setVisibility(View.INVISIBLE);
                this.loadingLayout.setVisibility(View.VISIBLE);
            } else {
                this.emptyRelative.setVisibility(View.VISIBLE);
                this.loadingLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            // Only the hint container and the grid are switched here, so the loading and empty
            // views keep their last state inside the hidden container.
            this.hintLayout.setVisibility(View.INVISIBLE);
            this.imageGrid.setVisibility(View.VISIBLE);
        }

    }

    public void refreshBackBar() {
        // The selected count is logged even before ready, but the bar is updated only after onInit
        // has finished.
        Log.d(this.logTag, "refreshBackBar:" + this.imageAdapter.getSelectedCount());
        if (this.ready) {
            int selectedCount = this.imageAdapter.getSelectedCount();
            int totalCount = this.imageAdapter.getCount();
            if (this.titleCallback != null) {
                this.titleCallback.updateSelection(selectedCount, totalCount);
            }
        }

    }
}
