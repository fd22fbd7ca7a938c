/*
 * Lists the device's videos in a three-column grid of thumbnails and lets the user delete, copy,
 * cut or share a selection of them. getStateSource fills allItems from two VideoLoader queries and
 * drops entries whose files are gone, and getContentView then binds that list to the grid through
 * an adapter. The selection lives in selectedItems, which the item clicks, the operation bar and
 * the delete confirmation all share. After each change the title count and the bottom bar are
 * refreshed, most often by sending message 513 to the handler. FileManager change callbacks post
 * 513 after a delay, so the progress dialog closes and the grid redraws once an operation ends.
 */
package com.melvovan.fileexplorer.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnemex.common.bitmap.BitmapUtils;
import com.pelnemex.common.file.MediaScanner;
import com.pelnemex.common.file.ThumbCache;
import com.melvovan.media.model.MediaInfo;
import com.melvovan.media.provider.query.VideoLoader;
import com.melvovan.fileexplorer.ResourceIds;
import com.melvovan.fileexplorer.core.FileItem;
import com.melvovan.fileexplorer.core.FileManager;
import com.melvovan.fileexplorer.util.Constants;
import com.melvovan.fileexplorer.util.FileItemConverter;
import com.melvovan.fileexplorer.util.FileOpenUtils;
import com.melvovan.fileexplorer.ui.adapter.BaseGridAdapter;
import com.melvovan.fileexplorer.ui.adapter.ImageLoaders;
import com.melvovan.fileexplorer.ui.adapter.ViewHolder;
import com.melvovan.fileexplorer.ui.view.OperationBar;
import com.melvovan.fileexplorer.ui.dialog.ConfirmDialog;
import com.melvovan.fileexplorer.ui.widget.PageStateView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoActivity extends CommonActivity implements View.OnClickListener {
    private GridView gridView;
    private TextView titleLeft, titleRight;

    private BaseGridAdapter<MediaInfo> gridAdapter;
    private OperationBar operationBar;
    private ProgressDialog progressDialog;
    private ConfirmDialog confirmDialog;

    /**
     * Side length in pixels of each square thumbnail cell, set in getContentView. The thumbnail
     * loader also uses it as the decode and cache size.
     */
    private int itemSize;
    private FileManager fileManager;
    /**
     * Sends each operation bar button to its action by view id. Clicks on any other view do
     * nothing.
     */
    private View.OnClickListener operationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == ResourceIds.ViewId.ll_operation_delete) {
                showConfirmDialog();
            } else if (id == ResourceIds.ViewId.ll_operation_copy) {
                copySelected();
            } else if (id == ResourceIds.ViewId.ll_operation_cut) {
                cutSelected();
            } else if (id == ResourceIds.ViewId.ll_operation_share) {
                shareSelected();
            } else if (id == ResourceIds.ViewId.ll_operation_select_all) {
                toggleSelectAll();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fileManager = FileManager.getInstance();
        initStateLayout();
        initLayouts();
        initDialogs();

        loadPage();
    }

    @Override
    protected void onResume() {
        fileManager.setContext(appContext);
        // The listener is registered again on each resume. onChanged does not refresh directly: it
        // posts message 513 with a 500 ms delay, so the refresh runs through the handler.
        fileManager.setListener(new FileManager.Listener() {
            @Override
            public void onChanged() {
                handler.sendEmptyMessageDelayed(513, 500L);
            }
        });
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Stores the new intent so that later getIntent calls return it instead of the one that
        // first launched the activity.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // Closes a dialog that is still showing before the activity is destroyed, so it is not
        // left attached to a finished window.
        dismissProgress();
        super.onDestroy();
    }

    @Override
    protected View initScreenSize() {
        return inflateView(ResourceIds.LayoutId.title_layout2);
    }

    @Override
    protected View getOperationView() {
        return inflateView(ResourceIds.LayoutId.operation_layout);
    }

    private void initStateLayout() {
        titleLeft = (TextView) titleLayout.findViewById(ResourceIds.ViewId.tv_title_left);
        titleRight = (TextView) titleLayout.findViewById(ResourceIds.ViewId.tv_title_right);
        titleLeft.setText(ResourceIds.StringId.video_titil_name);

        titleLeft.setOnClickListener(this);
        titleRight.setOnClickListener(this);
    }

    private void initLayouts() {
        operationBar = new OperationBar(operationLayout);

        operationBar.setOnOperationClickListener(operationClickListener);
    }

    private void initDialogs() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(ResourceIds.StringId.ing);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        confirmDialog = new ConfirmDialog(this, ResourceIds.StyleId.TranslucentDialog);
        confirmDialog.setOnConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the selection converts to no FileItems, the dialog just closes. Once delete
                // returns true, the progress dialog opens and stays up until message 513 arrives
                // from the change listener.
                if (selectedItems.size() > 0) {
                    List<FileItem> items = FileItemConverter.toFileItems(selectedItems);
                    if (items == null || items.size() == 0) {
                        confirmDialog.dismiss();
                        return;
                    }
                    if (fileManager.delete(items)) {
                        if (progressDialog != null) {
                            progressDialog.show();
                            // The deleted items have to be removed from allItems before the
                            // selection is cleared. Clearing first would leave nothing to remove.
                            allItems.removeAll(selectedItems);
                            selectedItems.clear();
                        }
                    }
                }
                confirmDialog.dismiss();
            }
        });
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            // Message 513 is the common refresh. It closes the progress dialog, redraws the grid
            // and updates the count and the bar. It is sent by the change listener, the
            // clear-selection title, copy, cut and select-all.
            case 513:
                dismissProgress();
                // The adapter exists only after getContentView has run, so an earlier message
                // skips the redraw.
                if (gridAdapter != null) {
                    gridAdapter.notifyDataSetChanged();
                }
                updateCountText();
                updateBottomBar();
                break;
        }
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.ViewId.tv_title_left) {
            finishWithAnimation();
        } else if (v.getId() == ResourceIds.ViewId.tv_title_right) {
            // The right title text clears the selection and unchecks the bar.
            selectedItems.clear();
            operationBar.uncheckAll();
            handler.sendEmptyMessage(513);
        }
    }

    private void showConfirmDialog() {
        if (confirmDialog != null) {
            confirmDialog.show();
        }
    }

    private void copySelected() {
        List<FileItem> items = FileItemConverter.toFileItems(selectedItems);
        if (items != null && items.size() != 0) {
            // The success toast appears before copy is called and does not depend on what copy
            // returns.
            showToast(ResourceIds.StringId.copy_success, 0);
            fileManager.copy(items);

            // The selection is cleared right after the items are handed to FileManager. The grid
            // then refreshes through 513 before openStorageForPaste runs.
            selectedItems.clear();
            handler.sendEmptyMessage(513);
            openStorageForPaste();
        } else {
            showToast(ResourceIds.StringId.copy_failed, 0);
        }
    }

    private void cutSelected() {
        List<FileItem> items = FileItemConverter.toFileItems(selectedItems);
        if (items != null && items.size() != 0) {
            showToast(ResourceIds.StringId.cut_success, 0);
            fileManager.cut(items);

            selectedItems.clear();
            handler.sendEmptyMessage(513);
            openStorageForPaste();
        } else {
            showToast(ResourceIds.StringId.cut_failed, 0);
        }
    }

    private void shareSelected() {
        // Shares the raw paths of the selection. updateBottomBar hides the bar when nothing is
        // selected, so this normally gets at least one path.
        List<String> paths = new ArrayList<String>();
        for (MediaInfo item : selectedItems) {
            paths.add(item.path);
        }
        FileOpenUtils.shareFiles(appContext, paths);
    }

    private void toggleSelectAll() {
        selectedItems.clear();
        // If the bar already shows all-checked, this toggles it off and leaves the selection
        // empty. Otherwise every loaded item is selected.
        if (operationBar.isAllChecked()) {
            operationBar.uncheckAll();
        } else {
            operationBar.checkAll();
            selectedItems.addAll(allItems);
        }
        handler.sendEmptyMessage(513);
    }

    private List<MediaInfo> allItems = new ArrayList<MediaInfo>();
    private List<MediaInfo> selectedItems = new ArrayList<MediaInfo>();

    @Override
    protected PageStateView.State getStateSource() {
        // The two loaders differ only in their boolean flag. Both results are appended to
        // allItems.
        List<MediaInfo> list1 = new VideoLoader(appContext, false).load();
        if (list1 != null && list1.size() > 0) {
            allItems.addAll(list1);
        }

        List<MediaInfo> list2 = new VideoLoader(appContext, true).load();
        if (list2 != null) {
            for (MediaInfo info : list2) {
                // Paths under /system are filtered out of the second query only. The first query's
                // results are kept unchanged.
                if (!info.path.startsWith("/system")) {
                    allItems.add(info);
                }
            }
        }

        // With nothing loaded, the method returns early and skips the file check.
        if (allItems.size() == 0) {
            return PageStateView.State.EMPTY;
        }

        // drop entries whose files no longer exist and tell the media scanner about them
        List<MediaInfo> deletes = new ArrayList<MediaInfo>();
        List<String> deletePaths = new ArrayList<String>();
        for (MediaInfo info : allItems) {
            File file = new File(info.path);
            // A path that now names a directory counts as missing, the same as a deleted file.
            if (!file.exists() || !file.isFile()) {
                deletes.add(info);
                deletePaths.add(info.path);
            }
        }

        if (deletes.size() > 0) {
            allItems.removeAll(deletes);
            // The stale paths are passed to the media scanner only when at least one entry was
            // dropped.
            MediaScanner.scanFiles(appContext, deletePaths.toArray(new String[deletePaths.size()]), true);
        }

        if (allItems.size() == 0) {
            return PageStateView.State.EMPTY;
        } else {
            return PageStateView.State.SUCCEED;
        }
    }

    @Override
    protected View getContentView() {
        View layout = inflateView(ResourceIds.LayoutId.grid_layout);
        gridView = (GridView) layout.findViewById(ResourceIds.ViewId.gv_gridview);

        // Two horizontal paddings and two gaps sit around and between three columns. For example,
        // a 1080 px screen with 12 px padding and 6 px spacing gives (1080 - 24 - 12) / 3 = 348 px
        // per cell.
        itemSize = (screenWidth - gridView.getPaddingLeft() * 2
                - getDimensionSize(ResourceIds.DimenId.grid_photo_layout_horizontalSpacing) * 2) / 3;

        initGridAdapter();
        gridView.setAdapter(gridAdapter);

        updateCountText();
        updateBottomBar();
        return layout;
    }

    private void initGridAdapter() {
        gridAdapter = new BaseGridAdapter<MediaInfo>(VideoActivity.this, allItems, ResourceIds.LayoutId.grid_video_item) {
            @Override
            public void convert(final ViewHolder holder, final MediaInfo item) {
                holder.setText(ResourceIds.ViewId.tv_item_name, item.name);

                final ImageView checkbox = (ImageView) holder.getView(ResourceIds.ViewId.iv_item_check);
                // The checkbox state is set on every bind because views are recycled. It comes
                // only from selectedItems, never from the view's previous state.
                checkbox.setSelected(selectedItems.contains(item));
                checkbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // remove returns false when the item was not selected, so the item is
                        // added instead. Clicking the checkbox or the cell therefore toggles
                        // membership.
                        if (!selectedItems.remove(item)) {
                            selectedItems.add(item);
                        }
                        holder.getView(ResourceIds.ViewId.iv_item_check).setSelected(selectedItems.contains(item));

                        updateCountText();
                        updateBottomBar();
                    }
                });

                holder.getView(ResourceIds.ViewId.gv_item_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!selectedItems.remove(item)) {
                            selectedItems.add(item);
                        }
                        holder.getView(ResourceIds.ViewId.iv_item_check).setSelected(selectedItems.contains(item));

                        updateCountText();
                        updateBottomBar();
                    }
                });
                holder.getView(ResourceIds.ViewId.iv_item_launch).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        File file = new File(item.path);
                        if (file != null && file.isFile()) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(file), "video/*");
                            startActivity(intent);
                            overridePendingTransition(ResourceIds.AnimId.fade_in, ResourceIds.AnimId.fade_out);

                        }
                    }
                });
                final ImageView image = (ImageView) holder.getView(ResourceIds.ViewId.iv_item_icon);
                ViewGroup.LayoutParams params = image.getLayoutParams();
                // Forces every thumbnail to a square of itemSize, whatever the layout declares.
                params.width = itemSize;
                params.height = itemSize;

                // the tag holds the path of the thumbnail already shown in this view
                String tag = (String) image.getTag();
                // When the tag already matches the path, the view keeps its image and no reload
                // starts. On a mismatch, the placeholder first covers the recycled view's old
                // picture.
                if (!item.path.equals(tag)) {
                    image.setImageResource(ResourceIds.DrawableId.icon_video_big);
                    if (!TextUtils.isEmpty(item.path)) {
                        holder.loadImage(ResourceIds.ViewId.iv_item_icon, item.path, thumbnailProvider);
                    }
                }
            }
        };
    }

    private void updateCountText() {
        // Shows selected and total counts, for example "3/12".
        titleRight.setText(selectedItems.size() + "/" + allItems.size());
    }

    private void updateBottomBar() {
        if (selectedItems.size() > 0) {
            operationLayout.setVisibility(View.VISIBLE);
            // When every item is selected, the bar shows all-checked, so the next select-all press
            // clears the selection.
            if (selectedItems.size() == allItems.size()) {
                operationBar.checkAll();
            } else {
                operationBar.uncheckAll();
            }
        } else {
            operationLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Ignores the width and height arguments and always uses itemSize. The cache path is built
     * from the url and that size.
     */
    private ImageLoaders.ImageLoader thumbnailProvider = new ImageLoaders.ImageLoader() {
        @Override
        public Bitmap load(String url, int width, int height) {
            String cachePath = ThumbCache.getThumbPath(url, "" + itemSize, "" + itemSize, Constants.THUMB_DIR, true);
            File cacheFile = new File(cachePath);
            Bitmap image;
            // On a cache miss, the video thumbnail is decoded and saved at quality 100. If
            // decoding fails, null is returned and nothing is written, so the next bind tries
            // again.
            if (!cacheFile.exists()) {
                image = BitmapUtils.decodeThumbnail(url, itemSize, itemSize, false);
                if (image == null) {
                    return null;
                }
                BitmapUtils.saveBitmap(image, cachePath, 100);
            } else {
                // On a cache hit, the saved bitmap is read back without decoding the video again.
                image = BitmapFactory.decodeFile(cachePath, null);
            }
            return image;
        }
    };
}
