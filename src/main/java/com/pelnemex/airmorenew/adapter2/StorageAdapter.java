/*
 * Backs a file list that shows either storage roots with usage bars or ordinary file rows with a
 * flat selection. In storage mode every row takes view type 1, and getView inflates and fills a
 * storage row itself. Otherwise the base adapter builds FileItemView rows and bindItem marks them
 * from selectedItems. Taps on a row's radio view go to onItemClicked, while toggleItem,
 * selectAllFiles and clearSelectedItems change the same selectedItems list and redraw.
 */
package com.pelnemex.airmorenew.adapter2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airmore.R;
import com.pelnemex.airmorenew.file.FileCategoryHelper;
import com.pelnemex.airmorenew.file.FileTypeDetector;
import com.pelnemex.airmorenew.adapter.BaseDataAdapter;
import com.pelnemex.airmorenew.animation.AnimationFactory;
import com.pelnemex.airmorenew.helper.FileSizeFormatter;
import com.pelnemex.airmorenew.filelist.FileItemView;
import com.pelnemex.common.storage.StoragePath;
import com.melvovan.odbc.model.FileBase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import common.base.event.callback.CategoryListener;

public class StorageAdapter<T extends FileBase> extends BaseDataAdapter<T, FileItemView> {

    private boolean selectMode;
    private CategoryListener<Integer> selectionListener;
    private List<T> selectedItems = new ArrayList<>();
    private Activity activity;
    private boolean storageMode;

    public StorageAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected Class<FileItemView> getPresenterClass() {
        return FileItemView.class;
    }

    @Override
    protected void onPrepareItem(final int position, final FileItemView holder) {
        super.onPrepareItem(position, holder);
        holder.radioView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked(position, holder);
            }
        });
    }

    /**
     * Two types let storage rows and file rows be recycled separately; getView treats type 1 as a
     * storage row.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (storageMode) {
            return 1;
        }
        return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == 1) {
            View rootView = convertView;
            if (rootView == null) {
                // Inflated without a parent when there is no convertView to reuse. bindStorageItem
                // refills every field on each call.
                rootView = LayoutInflater.from(activity).inflate(R.layout.list_item_storage, null);
            }

            bindStorageItem(position, rootView);
            return rootView;
        }
        return super.getView(position, convertView, parent);
    }

    private void bindStorageItem(int position, View convertView) {
        ImageView iconView = (ImageView) convertView.findViewById(R.id.iv_item_icon);
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_item_name);
        TextView countView = (TextView) convertView.findViewById(R.id.tv_item_count);
        ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.pb_progressbar);

        T item = getItem(position);
        // Paths in the secondary storage list are shown with external storage figures and fill the
        // secondary progress. Every other path uses internal storage figures and the primary
        // progress. The figures come from the helper, not from the item's own path.
        if (StoragePath.getSecondaryStorageList().contains(item.mPath)) {
            iconView.setImageResource(R.mipmap.storage_sd);
            FileCategoryHelper.StorageInfo info = FileCategoryHelper.getExternalStorage();
            long total = info.total;
            long avail = info.available;
            // Used space in ten-thousandths of the total: total 200 and available 50 give 150 *
            // 10000 / 200 = 7500. A zero total gives 0 instead of dividing by zero.
            progressBar.setSecondaryProgress((int) (total > 0 ? (total - avail) * 10000 / total : 0));
            String sTotal = FileSizeFormatter.format(activity, total);
            String sAvail = FileSizeFormatter.format(activity, avail);
            countView.setText(activity.getString(R.string.storage_root_space, sAvail, sTotal));
        } else {
            iconView.setImageResource(R.mipmap.storage_phone);
            FileCategoryHelper.StorageInfo info = FileCategoryHelper.getInternalStorage();
            long total = info.total;
            long avail = info.available;
            progressBar.setProgress((int) (total > 0 ? (total - avail) * 10000 / total : 0));
            String sTotal = FileSizeFormatter.format(activity, total);
            String sAvail = FileSizeFormatter.format(activity, avail);
            countView.setText(activity.getString(R.string.storage_root_space, sAvail, sTotal));
        }
        nameView.setText(item.mShowName);
    }

    @Override
    protected void bindItem(int position, FileItemView holder) {
        T item = getItem(position);
        holder.bind(item, selectMode);
        holder.setChecked(selectedItems.contains(item));
    }

    public void clearSelectedItems() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Clears the items and the selection without notifying the list.
     */
    public void clearAll() {
        getItems().clear();
        selectedItems.clear();
    }

    /**
     * Counts entries whose path is not a directory on disk, so missing paths count as files. Each
     * call checks the file system once per item.
     */
    public int countFiles() {
        int count = 0;
        for (T info : getItems()) {
            File f = new File(info.mPath);
            if (!f.isDirectory()) {
                count++;
            }
        }
        return count;
    }

    public List<T> getFileItems() {
        List<T> result = new ArrayList<>();
        for (T info : getItems()) {
            File f = new File(info.mPath);
            if (!f.isDirectory()) {
                result.add(info);
            }
        }
        return result;
    }

    public List<T> getSelectedItems() {
        return selectedItems;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void onItemClicked(int position, FileItemView holder) {
        T item = getItem(position);
        // When FileTypeDetector reports type 1 for the path, the tap returns before any selection
        // change and before the listener is called.
        if (selectMode) {
            int fileType = FileTypeDetector.getFileType(new File(item.mPath));
            if (fileType == 1) {
                return;
            }
            if (selectedItems.contains(item)) {
                selectedItems.remove(item);
                holder.radioView.setSelected(false);
            } else {
                selectedItems.add(item);
                holder.radioView.setSelected(true);
                holder.radioView.clearAnimation();
                holder.radioView.startAnimation(AnimationFactory.createAnimationSet());
            }
        }
        if (selectionListener != null) {
            selectionListener.onChanged(position);
        }
    }

    public void toggleItem(int position) {
        // Positions past the end are ignored. Unlike onItemClicked, no file type check is made
        // here.
        if (position > getCount() - 1) {
            return;
        }
        T item = getItem(position);
        if (selectMode) {
            if (selectedItems.contains(item)) {
                selectedItems.remove(item);
            } else {
                selectedItems.add(item);
            }
            notifyDataSetChanged();
        }

    }

    public void selectAllFiles() {
        // this should only select files
        this.selectedItems.clear();
        // Rebuilds the selection from scratch with every non-directory entry, so a previously
        // selected directory is dropped.
        for (T info : getItems()) {
            File f = new File(info.mPath);
            if (!f.isDirectory()) {
                selectedItems.add(info);
            }
        }
        notifyDataSetChanged();
    }

    public void setSelectionListener(CategoryListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Does not redraw, so the new view types appear only after a later notify.
     */
    public void setStorageMode(boolean storage) {
        this.storageMode = storage;
    }

    /**
     * Redraws so every row rebinds with the new mode; the existing selection is kept.
     */
    public void setSelectMode(boolean val) {
        this.selectMode = val;
        notifyDataSetChanged();
    }
}
