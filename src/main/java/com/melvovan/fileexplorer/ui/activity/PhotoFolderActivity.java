/*
 * Lists the device's image folders with a cover thumbnail and photo count, and lets the user
 * select folders to delete, copy, cut, share or select all. getStateSource appends qualifying
 * folders to folderList, and getContentView builds the adapter over that same list object.
 * getContentView also starts one background load per folder already in the list, and each load
 * writes the real photo count back on the main thread. Selection lives in selectedFolders, which
 * the row checkboxes, the operation bar and the title counter all share. Each MSG_REFRESH redraws
 * the list, counter and bar and closes the progress dialog.
 */
package com.melvovan.fileexplorer.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnemex.common.bitmap.BitmapUtils;
import com.pelnemex.common.storage.ThumbCache;
import com.pelnemex.common.thread.ThreadPool;
import com.melvovan.fileexplorer.R;
import com.melvovan.fileexplorer.manager.FileItem;
import com.melvovan.fileexplorer.manager.FileManager;
import com.melvovan.fileexplorer.ui.adapter.BaseGridAdapter;
import com.melvovan.fileexplorer.ui.adapter.ImageLoaders;
import com.melvovan.fileexplorer.ui.adapter.ViewHolder;
import com.melvovan.fileexplorer.ui.dialog.ConfirmDialog;
import com.melvovan.fileexplorer.ui.view.OperationBar;
import com.melvovan.fileexplorer.ui.widget.PageStateView;
import com.melvovan.fileexplorer.util.Constants;
import com.melvovan.fileexplorer.util.FileItemConverter;
import com.melvovan.fileexplorer.util.FileItemConverter.PhotoFolder;
import com.melvovan.fileexplorer.util.FileOpenUtils;
import com.melvovan.media.data.image.ImageStore;
import com.melvovan.media.model.ImageFolder;
import com.melvovan.media.model.ImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoFolderActivity extends CommonActivity implements View.OnClickListener {
    /**
     * Handled only in onMessage; sending it redraws the list, the counter and the bottom bar, and
     * dismisses the progress dialog.
     */
    private static final int MSG_REFRESH = 513;

    private TextView leftTitleView;
    private TextView rightTitleView;
    private ListView listView;
    private OperationBar selectHelper;
    private ConfirmDialog deleteDialog;
    private ProgressDialog progressDialog;
    private BaseGridAdapter<PhotoFolder> photoFolderAdapter;
    /**
     * Read from dimension resources in getContentView; these sizes set each row's icon, the
     * thumbnail decode size and the thumbnail cache path, so changing them produces new cache
     * files.
     */
    private int iconWidth;
    private int iconHeight;
    private FileManager fileManager;
    /**
     * Backing list of the adapter: createAdapter passes this exact object, so any change here
     * shows only after notifyDataSetChanged.
     */
    private List<PhotoFolder> folderList = new ArrayList<PhotoFolder>();
    /**
     * Selected subset of folderList; row taps toggle entries, selectAll replaces the whole set,
     * and copy, cut and a successful delete clear it.
     */
    private List<PhotoFolder> selectedFolders = new ArrayList<PhotoFolder>();
    
    /**
     * Dispatches the operation bar buttons by view id; any other id is ignored.
     */
    private View.OnClickListener operationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ll_operation_delete) {
                showDeleteDialog();
            } else if (id == R.id.ll_operation_copy) {
                copySelected();
            } else if (id == R.id.ll_operation_cut) {
                cutSelected();
            } else if (id == R.id.ll_operation_share) {
                shareSelected();
            } else if (id == R.id.ll_operation_select_all) {
                selectAll();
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
        
        refresh();
    }

    @Override
    protected void onResume() {
        fileManager.setContext(appContext);
        // Each reported file change posts a refresh 500 ms later; that refresh is what closes the
        // progress dialog opened by a delete.
        fileManager.addListener(new FileManager.Listener() {
            @Override
            public void onChanged() {
                handler.sendEmptyMessageDelayed(MSG_REFRESH, 500L);
            }
        });
        
        super.onResume();
    }
    
    @Override
    protected void onDestroy() {
        // Closes a still-showing progress dialog so it is not left attached to a window that is
        // going away.
        dismissProgress();
        
        super.onDestroy();
    }
    
    @Override
    protected View initScreenSize() {
        return inflateView(R.layout.title_layout2);
    }
    
    @Override
    protected View getOperationView() {
        return inflateView(R.layout.operation_layout);
    }
    
    /**
     * Uses the title views: the left one acts as back, and the right one shows the selected/total
     * counter and clears the selection when tapped.
     */
    private void initStateLayout() {
        leftTitleView = (TextView) titleLayout.findViewById(R.id.tv_title_left);
        rightTitleView = (TextView) titleLayout.findViewById(R.id.tv_title_right);
        
        leftTitleView.setText(R.string.photo_titil_name);
        
        leftTitleView.setOnClickListener(this);
        rightTitleView.setOnClickListener(this);
    }
    
    private void initLayouts() {
        selectHelper = new OperationBar(operationLayout);
        selectHelper.setListener(operationClickListener);
    }
    
    private void initDialogs() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.ing);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        
        deleteDialog = new ConfirmDialog(this, R.style.TranslucentDialog);
        // Removes folders locally only when fileManager.delete returns true and the progress
        // dialog exists; e.g. 3 of 5 selected and a successful delete leave folderList with 2 and
        // an empty selection, so the counter reads 0/2 after the next refresh.
        deleteDialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedFolders.size() > 0) {
                    List<FileItem> items = FileItemConverter.toFileItems(selectedFolders);
                    // An empty conversion result ends the delete without calling fileManager.
                    if ((items == null) || (items.size() == 0)) {
                        deleteDialog.dismiss();
                        return;
                    }
                    
                    if (fileManager.delete(items) && (progressDialog != null)) {
                        progressDialog.show();
                        
                        folderList.removeAll(selectedFolders);
                        selectedFolders.clear();
                    }
                }
                
                deleteDialog.dismiss();
            }
        });
    }
    
    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        
        switch (msg.what) {
        case MSG_REFRESH:
            // The progress dialog is closed first, so a delete's spinner ends on the first refresh
            // after it.
            dismissProgress();
            
            if (photoFolderAdapter != null) {
                photoFolderAdapter.notifyDataSetChanged();
            }
            
            updateCountText();
            updateBottomBar();
            
            break;
        default:
            break;
        }
    }
    
    private void dismissProgress() {
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_title_left) {
            finishWithAnimation();
        } else if (v.getId() == R.id.tv_title_right) {
            // Clears both the selection list and the bar's all-selected state before the redraw;
            // otherwise the bar could still show everything selected.
            selectedFolders.clear();
            selectHelper.clearSelection();
            
            handler.sendEmptyMessage(MSG_REFRESH);
        }
    }
    
    private void showDeleteDialog() {
        if (deleteDialog != null) {
            deleteDialog.show();
        }
    }
    
    /**
     * An empty selection reports failure and copies nothing; otherwise the items go to
     * fileManager.copy, the selection is cleared, and openStorageForPaste is called.
     */
    private void copySelected() {
        List<FileItem> list = FileItemConverter.toFileItems(selectedFolders);
        if ((list == null) || (list.size() == 0)) {
            showToast(R.string.copy_failed, 0);
            return;
        }
        
        showToast(R.string.copy_success, 0);
        fileManager.copy(list);
        
        selectedFolders.clear();
        handler.sendEmptyMessage(MSG_REFRESH);
        
        openStorageForPaste();
    }
    
    /**
     * Same flow as copySelected, but it hands the items to fileManager.cut.
     */
    private void cutSelected() {
        List<FileItem> list = FileItemConverter.toFileItems(selectedFolders);
        if ((list == null) || (list.size() == 0)) {
            showToast(R.string.cut_failed, 0);
            return;
        }
        
        showToast(R.string.cut_success, 0);
        fileManager.cut(list);
        
        selectedFolders.clear();
        handler.sendEmptyMessage(MSG_REFRESH);
        
        openStorageForPaste();
    }
    
    /**
     * Shares the folder paths themselves, not the images inside them; an empty selection passes an
     * empty list.
     */
    private void shareSelected() {
        List<String> list = new ArrayList<String>();
        for (ImageFolder pf : selectedFolders) {
            list.add(pf.folderPath);
        }
        
        FileOpenUtils.shareFiles(appContext, list);
    }
    
    /**
     * Works as a toggle: if the bar reports all selected, everything is cleared; otherwise every
     * folder is selected. Clearing first keeps selectedFolders free of duplicates.
     */
    private void selectAll() {
        selectedFolders.clear();
        
        if (selectHelper.isAllSelected()) {
            selectHelper.clearSelection();
        } else {
            selectHelper.selectAll();
            selectedFolders.addAll(folderList);
        }
        
        handler.sendEmptyMessage(MSG_REFRESH);
    }

    @Override
    protected PageStateView.State getStateSource() {
        // Only folders with at least one photo and a non-null cover image are added. A store that
        // returns folders but no qualifying ones still yields SUCCEED, with an empty list.
        ImageStore loader = new ImageStore(appContext, false);
        
        List<ImageFolder> folders = loader.getFolders();
        if ((folders == null) || (folders.size() == 0)) {
            return PageStateView.State.EMPTY;
        }
        
        for (ImageFolder folder : folders) {
            if (folder.photoCount >= 1) {
                ImageInfo image = loader.getCoverImage(folder.folderId);
                if (image != null) {
                    PhotoFolder pf = new PhotoFolder();
                    pf.setFolderInfo(folder);
                    // The count starts at 0, so the row shows "(0)" until loadFolderPhotos fills
                    // in the real count.
                    pf.photoCount = 0;
                    pf.coverPath = image.imagePath;
                    
                    folderList.add(pf);
                }
            }
        }
        
        return PageStateView.State.SUCCEED;
    }
    
    private void loadFolderThumbs() {
        // Starts one pool task per folder present right now; folders added later get no count
        // load.
        for (final PhotoFolder info : folderList) {
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    loadFolderPhotos(info.folderId);
                }
            });
        }
    }
    
    /**
     * Runs on a pool thread. An empty or null image list leaves the folder's count at 0, and the
     * main-thread update is never posted.
     */
    private void loadFolderPhotos(final String folderId) {
        ImageStore loader = new ImageStore(appContext, false);
        
        final List photos = loader.getImages(folderId);
        if ((photos == null) || (photos.size() <= 0)) {
            return;
        }
        
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Changes folderList only on the main thread, where the adapter also reads it. It
                // updates the first folder whose id matches.
                for (PhotoFolder folder : folderList) {
                    if (folderId.equals(folder.folderId)) {
                        folder.photoCount = photos.size();
                        folder.photos = photos;
                        break;
                    }
                }
                
                photoFolderAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected View getContentView() {
        View layout = inflateView(R.layout.list_layout);
        
        listView = (ListView) layout.findViewById(R.id.lv_listview);
        
        iconWidth = getDimensionSize(R.dimen.list_photo_item_icon_width);
        iconHeight = getDimensionSize(R.dimen.list_photo_item_icon_height);
        
        createAdapter();
        listView.setAdapter(photoFolderAdapter);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(appContext, PhotoActivity.class);
                // Guards against a click position beyond the list; an empty folder id leaves the
                // click without effect.
                if (position < folderList.size()) {
                    String folderId = folderList.get(position).folderId;
                    if (!TextUtils.isEmpty(folderId)) {
                        intent.putExtra("folderId", folderId);
                        
                        startActivityWithAnimation(intent);
                    }
                }
            }
        });
        
        updateCountText();
        updateBottomBar();
        
        loadFolderThumbs();
        
        return layout;
    }
    
    private void createAdapter() {
        // Rows are recycled, so every bind resets the checkbox state and may swap the icon.
        photoFolderAdapter = new BaseGridAdapter<PhotoFolder>(this, folderList, R.layout.list_photo_item) {
            @Override
            public void convert(final ViewHolder holder, final PhotoFolder folder) {
                holder.setText(R.id.tv_item_name, folder.folderName);
                holder.setText(R.id.tv_item_count, "(" + folder.photoCount + ")");
                
                ImageView boxView = (ImageView) holder.findView(R.id.iv_item_check);
                boxView.setSelected(selectedFolders.contains(folder));
                boxView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // remove returns false when the folder was not selected, so the same tap
                        // adds it; each tap flips membership.
                        if (!selectedFolders.remove(folder)) {
                            selectedFolders.add(folder);
                        }
                        
                        holder.findView(R.id.iv_item_check).setSelected(selectedFolders.contains(folder));
                        
                        // Only the counter and bar are refreshed here; the checkbox was updated
                        // directly above, so the list is not redrawn.
                        updateCountText();
                        updateBottomBar();
                    }
                });
                
                String imagePath = folder.coverPath;
                ImageView iconView = (ImageView) holder.findView(R.id.iv_item_icon);
                
                ViewGroup.LayoutParams params = iconView.getLayoutParams();
                params.width = iconWidth;
                params.height = iconHeight;
                
                // The suffix keeps folder covers apart from plain image entries in the loader
                String imageKey = imagePath + "_PhotoFolder";
                // When the view's tag differs from this key, the placeholder is shown and the
                // cover is requested; e.g. cover "/a/b.jpg" gives key "/a/b.jpg_PhotoFolder". An
                // empty cover path leaves only the placeholder.
                if (!imageKey.equals(iconView.getTag())) {
                    iconView.setImageResource(R.drawable.icon_photo_folder);
                    
                    if (!TextUtils.isEmpty(imagePath)) {
                        holder.setImage(R.id.iv_item_icon, imageKey, thumbnailLoader);
                    }
                }
            }
        };
    }
    
    private void updateCountText() {
        // Counter of selected over total folders, e.g. "2/7".
        rightTitleView.setText(selectedFolders.size() + "/" + folderList.size());
    }
    
    private void updateBottomBar() {
        // The bar is visible only while something is selected. Its all-selected state follows the
        // counts: 7 of 7 calls selectAll, 6 of 7 calls clearSelection.
        if (selectedFolders.size() > 0) {
            operationLayout.setVisibility(View.VISIBLE);
            
            if (selectedFolders.size() == folderList.size()) {
                selectHelper.selectAll();
            } else {
                selectHelper.clearSelection();
            }
        } else {
            operationLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Decodes at iconWidth by iconHeight; the width and height parameters are not used.
     */
    private ImageLoaders.ImageLoader thumbnailLoader = new ImageLoaders.ImageLoader() {
        @Override
        public Bitmap loadImage(String filePath, int width, int height) {
            // Strips the suffix added in convert, turning "/a/b.jpg_PhotoFolder" back into
            // "/a/b.jpg" so the real file is read.
            if (filePath.endsWith("_PhotoFolder")) {
                filePath = filePath.substring(0, filePath.indexOf("_PhotoFolder"));
            }
            
            String cachePath = ThumbCache.getThumbPath(filePath, 
                    "" + iconWidth, "" + iconHeight, Constants.thumbCacheDir, true);
            
            // Decode and cache a scaled thumbnail only when none is cached yet
            if (!new File(cachePath).exists()) {
                // A failed decode returns null, and nothing is written to the cache.
                Bitmap bitmap = BitmapUtils.decodeScaled(filePath, iconWidth, iconHeight);
                if (bitmap == null) {
                    return null;
                }

                // The freshly decoded bitmap is returned directly after saving, so the first load
                // does not read the cache file back.
                BitmapUtils.saveBitmap(bitmap, cachePath, 100);

                return bitmap;
            }
            
            // Later loads read the cached thumbnail file instead of decoding the full image again.
            return BitmapFactory.decodeFile(cachePath, null);
        }
    };
}
