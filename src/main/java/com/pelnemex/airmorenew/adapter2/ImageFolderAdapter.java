/*
 * Lists image folders as FolderItemHolder rows and tracks which folders are selected. Radio taps
 * go to toggleSelection, which updates the tapped row in place and notifies the listener, while
 * toggleItem, selectAll and clearSelection redraw the list. getSelectedImages flattens the
 * selected folders into one list of images for the caller to act on.
 */
package com.pelnemex.airmorenew.adapter2;

import android.app.Activity;
import android.view.View;

import com.pelnemex.airmorenew.adapter.BaseDataAdapter;
import com.pelnemex.airmorenew.animation.AnimationFactory;
import com.pelnemex.airmorenew.filelist.FolderItemHolder;
import com.pelnemex.airmorenew.ui.model.ImageFolderModel;
import com.melvovan.odbc.model.ImageModel;
import common.base.event.callback.CategoryListener;

import java.util.ArrayList;
import java.util.List;

public class ImageFolderAdapter extends BaseDataAdapter<ImageFolderModel, FolderItemHolder> {

    private CategoryListener<Integer> onItemSelectListener;

    /**
     * Selected folders in pick order; the toggles add a folder only when it is absent.
     */
    private List<ImageFolderModel> selectedItems = new ArrayList<>();

    private boolean editable;

    /**
     * Passed to every row on bind, and, like editable, it allows selection changes.
     */
    private boolean allSelected;

    public ImageFolderAdapter(Activity context) {

    }

    @Override
    protected Class<FolderItemHolder> getPresenterClass() {
        return FolderItemHolder.class;
    }

    @Override
    protected void onPrepareItem(int position, final FolderItemHolder holder) {
        super.onPrepareItem(position, holder);
        holder.radioIcon.setOnClickListener(new View.OnClickListener() {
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

    /**
     * Joins the image lists of the selected folders in selection order, skipping folders whose
     * list is null. The selection is copied before iterating.
     */
    public List<ImageModel> getSelectedImages() {
        List<ImageFolderModel> folders = new ArrayList<>(getSelectedFolders());
        List<ImageModel> items = new ArrayList<>();
        for (ImageFolderModel folder : folders) {
            if (folder.mImageList != null) {
                items.addAll(folder.mImageList);
            }
        }
        return items;
    }

    /**
     * Returns the live selection list, not a copy, so changes made by the caller alter the
     * adapter's state.
     */
    public List<ImageFolderModel> getSelectedFolders() {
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
    protected void bindItem(int position, FolderItemHolder holder) {
        ImageFolderModel item = getItem(position);
        // The check state comes from the selection each time, so a reused holder shows this
        // folder's state.
        holder.bindData(item, isAllSelected(), isEditable());
        holder.setChecked(selectedItems.contains(item));
    }

    private void toggleSelection(int position, FolderItemHolder holder) {
        ImageFolderModel item = getItem(position);
        // A change is allowed in edit or all-selected mode; the radio is updated and animated
        // directly, with no redraw.
        if (isEditable() || isAllSelected()) {
            if (selectedItems.contains(item)) {
                selectedItems.remove(item);
                holder.radioIcon.setSelected(false);
            } else {
                selectedItems.add(item);
                holder.radioIcon.setSelected(true);
                holder.radioIcon.clearAnimation();
                holder.radioIcon.startAnimation(AnimationFactory.createAnimationSet());
            }
        }

        if (onItemSelectListener != null) {
            onItemSelectListener.onChanged(position);
        }
    }

    public void toggleItem(int position) {
        // Only an index past the end is rejected.
        if (position > getCount() - 1) {
            return;
        }
        ImageFolderModel item = getItem(position);
        if (isEditable() || isAllSelected()) {
            if (selectedItems.contains(item)) {
                selectedItems.remove(item);
            } else {
                selectedItems.add(item);
            }
            notifyDataSetChanged();
        }
    }

    public void selectAll() {
        selectedItems.clear();
        selectedItems.addAll(getItems());
        notifyDataSetChanged();
    }

    public void setOnItemSelectListener(CategoryListener onItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener;
    }

    /**
     * Only stores the flag; rows already drawn keep their look until the next redraw.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Redraws because every row receives this flag on bind.
     */
    public void setAllSelected(boolean allSelected) {
        this.allSelected = allSelected;
        notifyDataSetChanged();
    }
}
