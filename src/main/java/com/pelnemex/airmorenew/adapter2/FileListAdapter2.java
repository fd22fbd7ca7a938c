/*
 * Keeps a flat selection list for file rows rendered through VideoItemHolder. Taps on a row's
 * radio view go to onItemClicked, which flips the item's membership in selectedItems and updates
 * the radio in place. toggleItem, selectAll and clearSelection change the same list and redraw
 * through notifyDataSetChanged. bindItem reads the list back so recycled rows show the right check
 * state, and taps and toggles change the selection only while the adapter is selectable or in edit
 * mode.
 */
package com.pelnemex.airmorenew.adapter2;

import android.app.Activity;
import android.view.View;

import com.pelnemex.airmorenew.adapter.BaseDataAdapter;
import com.pelnemex.airmorenew.animation.AnimationFactory;
import com.pelnemex.airmorenew.filelist.VideoItemHolder;
import com.melvovan.odbc.model.FileBase;

import java.util.ArrayList;
import java.util.List;

import common.base.event.callback.CategoryListener;

public class FileListAdapter2<T extends FileBase> extends BaseDataAdapter<T, VideoItemHolder> {

    private CategoryListener<Integer> selectionListener;

    /**
     * Membership is tested with contains and remove, so it relies on the items' equals.
     * getSelectedItems returns this same list, so callers share it.
     */
    private List<T> selectedItems = new ArrayList<>();
    private boolean selectable;
    private boolean editMode;

    public FileListAdapter2(Activity activity) {}

    @Override
    protected Class<VideoItemHolder> getPresenterClass() {
        return VideoItemHolder.class;
    }

    @Override
    protected void onPrepareItem(final int position, final VideoItemHolder holder) {
        super.onPrepareItem(position, holder);
        holder.radioView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked(position, holder);
            }
        });
    }

    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Empties both lists without calling notifyDataSetChanged, so the view keeps showing old rows
     * until something else notifies.
     */
    public void clearAll() {
        getItems().clear();
        getSelectedItems().clear();
    }

    public List<T> getSelectedItems() {
        return selectedItems;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    protected void bindItem(int position, VideoItemHolder holder) {
        T item = getItem(position);
        holder.bind(item, isEditMode(), isSelectable());
        holder.setChecked(selectedItems.contains(item));
    }

    /**
     * Updates the tapped radio view directly instead of rebinding the list. The listener is told
     * the position even when selection is off and nothing changed.
     */
    public void onItemClicked(int position, VideoItemHolder holder) {
        T item = getItem(position);
        if (isSelectable() || isEditMode()) {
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

    /**
     * Positions past the end are ignored; for example, with 3 items, position 3 returns at once.
     */
    public void toggleItem(int position) {
        if (position > getCount() - 1) {
            return;
        }
        T item = getItem(position);
        if (isSelectable() || isEditMode()) {
            if (selectedItems.contains(item)) {
                selectedItems.remove(item);
            } else {
                selectedItems.add(item);
            }
            notifyDataSetChanged();
        }
    }

    public void selectAll() {
        this.selectedItems.clear();
        this.selectedItems.addAll(getItems());
        notifyDataSetChanged();
    }

    public void setSelectionListener(CategoryListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Unlike setEditMode this does not redraw, so rows pick up the new flag only when they are
     * next bound.
     */
    public void setSelectable(boolean val) {
        this.selectable = val;
    }

    public void setEditMode(boolean edit) {
        editMode = edit;
        notifyDataSetChanged();
    }
}
