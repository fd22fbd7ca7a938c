/*
 * Lists file categories as CategoryItemView rows and tracks which categories the user has
 * selected. The constructor builds a map from lowercased category name to icon, and bindItem looks
 * up each row's icon by its mCategoryId. Selection changes only while editable is set; radio taps
 * update the row in place and notify the listener, while toggleItem and selectAll redraw the list.
 * getTotalCount and getSelectedCount turn categories into file counts for display.
 */
package com.pelnemex.airmorenew.adapter2;

import android.app.Activity;
import android.view.View;

import com.pelnemex.airmorenew.adapter.BaseDataAdapter;
import com.pelnemex.airmorenew.animation.AnimationFactory;
import com.pelnemex.airmorenew.filelist.CategoryItemView;
import com.pelnemex.airmorenew.filelist.FileCategoryConstants;
import common.base.event.callback.CategoryListener;
import com.melvovan.odbc.dao.impl.FileDaoImpl;
import com.melvovan.odbc.model.FileCategoryModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FileCategoryAdapter<T extends FileCategoryModel> extends BaseDataAdapter<T, CategoryItemView> {

    private CategoryListener<Integer> onItemSelectListener;
    private boolean editable;
    /**
     * Keys are enum names lowercased in the default locale; row ids must use the same form to find
     * their icon.
     */
    private Map<String, Integer> categoryIcons;

    private List<T> selectedItems = new ArrayList<>();

    public FileCategoryAdapter(Activity context) {
        categoryIcons = new HashMap<>();
        FileDaoImpl.FileCategory[] categories = FileCategoryConstants.categories;
        int[] icons = FileCategoryConstants.categoryIcons;
        // Index i of the icon array is the icon for index i of the category array.
        for (int i = 0; i < categories.length; i++) {
            categoryIcons.put(categories[i].name().toLowerCase(Locale.getDefault()), icons[i]);
        }
    }

    @Override
    protected Class<CategoryItemView> getPresenterClass() {
        return CategoryItemView.class;
    }

    @Override
    protected void onPrepareItem(int position, final CategoryItemView holder) {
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

    /**
     * Counts files across every category. It uses the loaded list's size when there is one and
     * mCount otherwise: a category with 3 loaded files plus one with a null list and mCount 5
     * gives 8. It iterates over a copy of the item list.
     */
    public int getTotalCount() {
        int size = 0;
        List<FileCategoryModel> categories = new ArrayList<>(getItems());
        for (FileCategoryModel category : categories) {
            size += (category.mFileList == null ? category.mCount : category.mFileList.size());
        }
        return size;
    }

    /**
     * Sums only mCount, even for categories whose file list is loaded, iterating over a copy of
     * the selection.
     */
    public int getSelectedCount() {
        int size = 0;
        List<FileCategoryModel> categories = new ArrayList<>(getSelectedItems());
        for (FileCategoryModel category : categories) {
            size += category.mCount;
        }
        return size;
    }

    public List<T> getSelectedItems() {
        return selectedItems;
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * 重载布局
     */
    @Override
    protected void bindItem(int position, CategoryItemView holder) {
        T item = getItem(position);
        // The unboxing to int requires every row's mCategoryId to be a key in the icon map.
        int categoryIcon = categoryIcons.get(item.mCategoryId);
        holder.bindItem(position, item, isEditable(), categoryIcon);
        holder.setChecked(selectedItems.contains(item));
    }

    /**
     * Only edit mode allows a change; the listener is told of every tap either way.
     */
    private void toggleSelection(int position, CategoryItemView holder) {
        T item = getItem(position);
        if (editable) {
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

        if (onItemSelectListener != null) {
            onItemSelectListener.onChanged(position);
        }
    }

    public void toggleItem(int position) {
        // Rejects only positions past the last item.
        if (position > getCount() - 1) {
            return;
        }
        T item = getItem(position);

        if (editable) {
            if (selectedItems.contains(item)) {
                selectedItems.remove(item);
            } else {
                selectedItems.add(item);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces any earlier selection with all current categories.
     */
    public void selectAll() {
        selectedItems.clear();
        selectedItems.addAll(getItems());
        notifyDataSetChanged();
    }

    public void setOnItemSelectListener(CategoryListener onItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener;
    }

    /**
     * Redraws so every row shows or hides its radio for the new mode.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        notifyDataSetChanged();
    }
}
