/*
 * Shows the files of one category as FileHolder rows and tracks which files the user has selected.
 * The constructor builds a map from each lowercased category name to its icon. bindItem then uses
 * that map, the current category and the file's type to choose each row's icon, and uses the
 * selection list to set its check mark. Radio taps go through toggleSelection, which updates the
 * tapped row in place and notifies the listener, while toggleItem and selectAll redraw the list.
 * setCategory must be called before the first bind.
 */
package com.pelnemex.airmorenew.adapter2;

import android.app.Activity;
import android.view.View;

import com.airmore.R;
import com.pelnemex.airmorenew.adapter.BaseDataAdapter;
import com.pelnemex.airmorenew.animation.AnimationFactory;
import com.pelnemex.airmorenew.file.FileIconResolver;
import com.pelnemex.airmorenew.file.FileTypeDetector;
import com.pelnemex.airmorenew.file.ThumbnailManager;
import com.pelnemex.airmorenew.filelist.FileCategoryConstants;
import com.pelnemex.airmorenew.filelist.FileHolder;
import com.pelnemex.airmorenew.ui.frame.SimpleImageLoader;
import common.base.event.callback.CategoryListener;
import com.melvovan.odbc.dao.impl.FileDaoImpl;
import com.melvovan.odbc.model.FileBase;
import com.melvovan.odbc.model.FileCategoryModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FileAdapter<T extends FileBase> extends BaseDataAdapter<T, FileHolder> {
    private CategoryListener<Integer> onItemSelectListener;
    
    private List<T> selectedItems = new ArrayList<>();

    private boolean editable;
    private boolean allSelected;

    private FileCategoryModel category;

    /**
     * Keys are enum names lowercased in the default locale, the same form compared against
     * mCategoryId.
     */
    private Map<String, Integer> categoryIcons;

    /**
     * With the constant Apk this gives "apk", which bindItem matches against the category id to
     * enable thumbnail loading.
     */
    private final String apkCategoryName = FileDaoImpl.FileCategory.Apk.name().toLowerCase(Locale.getDefault());
    private final String bigFileCategoryName = FileDaoImpl.FileCategory.BigFile.name().toLowerCase(Locale.getDefault());

    public FileAdapter(Activity context) {
        categoryIcons = new HashMap<>();
        FileDaoImpl.FileCategory[] categories = FileCategoryConstants.categories;
        int[] icons = FileCategoryConstants.categoryIcons;
        // The two constant arrays are parallel: the icon at index i belongs to the category at
        // index i, so icons must be at least as long as categories.
        for (int i = 0; i < categories.length; i++) {
            categoryIcons.put(categories[i].name().toLowerCase(Locale.getDefault()), icons[i]);
        }
    }

    @Override
    protected Class<FileHolder> getPresenterClass() {
        return FileHolder.class;
    }

    @Override
    protected void onPrepareItem(int position, final FileHolder holder) {
        super.onPrepareItem(position, holder);
        holder.radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelection(position, holder);
            }
        });
    }

    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }


    public void clearAll() {
        getItems().clear();
        getSelectedItems().clear();
    }

    public List<T> getSelectedItems() {
        return selectedItems;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    /**
     * 重载布局
     */
    @Override
    protected void bindItem(int position, FileHolder holder) {
        T item = getItem(position);
        int categoryIcon;
        SimpleImageLoader.ImageLoadOptions options = null;
        // Reads category, so setCategory must have run first. APK rows are the only ones that get
        // thumbnail load options; every other row gets null.
        if (apkCategoryName.equals(category.mCategoryId)) {
            options = ThumbnailManager.getInstance().getContextThumbLoader();
            categoryIcon = categoryIcons.get(category.mCategoryId);
        } else if (bigFileCategoryName.equals(category.mCategoryId)) {
            int fileType = FileTypeDetector.getTypeByName(item.mPath);
            categoryIcon = FileIconResolver.getIconResource(fileType);
        } else {
            categoryIcon = categoryIcons.get(category.mCategoryId);
        }

        // An icon id of 0 means none was resolved, so the unknown-file mipmap is shown instead.
        categoryIcon = categoryIcon == 0 ? R.mipmap.ic_unknown : categoryIcon;
        holder.bindData(item, isAllSelected(), isEditable(), categoryIcon, options);
        holder.setChecked(selectedItems.contains(item));
    }

    public void toggleSelection(int position, FileHolder holder) {
        T item = getItem(position);
        // Selection changes only in edit or all-selected mode; the radio is changed and animated
        // directly, with no redraw.
        if (isEditable() || isAllSelected()) {
            if (selectedItems.contains(item)) {
                selectedItems.remove(item);
                holder.radio.setSelected(false);
            } else {
                selectedItems.add(item);
                holder.radio.setSelected(true);
                holder.radio.clearAnimation();
                holder.radio.startAnimation(AnimationFactory.createAnimationSet());
            }
        }

        // Runs even when the mode blocked the change, so the listener sees every tap.
        if (onItemSelectListener != null) {
            onItemSelectListener.onChanged(position);
        }
    }

    public void toggleItem(int position) {
        // Only an index past the end is rejected: with 3 items, position 3 returns early.
        if (position > getCount() - 1) {
            return;
        }
        T item = getItem(position);

        if (isEditable() || isAllSelected()) {
            if (selectedItems.contains(item)) {
                selectedItems.remove(item);
            } else {
                selectedItems.add(item);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the selection with all current items and redraws so every check mark updates.
     */
    public void selectAll() {
        selectedItems.clear();
        selectedItems.addAll(getItems());
        notifyDataSetChanged();
    }

    public void setOnItemSelectListener(CategoryListener onItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener;
    }

    public void setCategory(FileCategoryModel category) {
        this.category = category;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Redraws because bindItem passes this flag to every row.
     */
    public void setAllSelected(boolean allSelected) {
        this.allSelected = allSelected;
        notifyDataSetChanged();
    }
}
