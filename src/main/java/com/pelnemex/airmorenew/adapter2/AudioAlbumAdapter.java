/*
 * Backs a list of audio album rows, each drawn by a MusicCategoryItemView, and tracks which albums
 * the user has selected. A tap on a row's radio view goes to toggleSelection, which changes the
 * selection, updates that radio view in place and then tells the listener. toggleItem, selectAll
 * and clearSelection change the selection and redraw the whole list instead. bindItem reads the
 * selection list on every bind, so any redrawn row shows the current state.
 */
package com.pelnemex.airmorenew.adapter2;

import android.app.Activity;
import android.view.View;

import com.pelnemex.airmorenew.adapter.BaseDataAdapter;
import com.pelnemex.airmorenew.animation.AnimationFactory;
import com.pelnemex.airmorenew.filelist.MusicCategoryItemView;
import common.base.event.callback.CategoryListener;
import com.melvovan.odbc.model.AudioAlbumModel;

import java.util.ArrayList;
import java.util.List;

public class AudioAlbumAdapter<T extends AudioAlbumModel> extends BaseDataAdapter<T, MusicCategoryItemView> {

    /**
     * Given the tapped position after every radio tap, even when the current mode blocked the
     * change.
     */
    private CategoryListener<Integer> onItemSelectListener;

    /**
     * Selected albums in the order they were picked. Membership is by equals(), and the toggles
     * add an item only when it is absent.
     */
    private List<T> selectedItems = new ArrayList<>();

    private boolean multiSelect;

    private boolean editable;

    private boolean showCheckbox;

    /**
     * Passed to each row on bind; the constructor always overwrites this initial value.
     */
    public int viewMode = 3;

    public AudioAlbumAdapter(Activity context, int viewMode) {
        this.viewMode = viewMode;
    }

    @Override
    protected Class<MusicCategoryItemView> getPresenterClass() {
        return MusicCategoryItemView.class;
    }

    /**
     * Wires the radio view so a tap toggles the item at the position given here.
     */
    @Override
    protected void onPrepareItem(int position, final MusicCategoryItemView holder) {
        super.onPrepareItem(position, holder);
        holder.radioView.setOnClickListener(new View.OnClickListener() {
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
     * Empties both the data and the selection without notifying, so the caller has to refresh the
     * list itself.
     */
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

    public boolean isShowCheckbox() {
        return showCheckbox;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    /**
     * 重载布局
     */
    @Override
    protected void bindItem(int position, MusicCategoryItemView holder) {
        T item = getItem(position);
        holder.bindItem(item, viewMode, isMultiSelect(), isEditable(), isShowCheckbox());
        // The check state is recomputed from the selection on every bind, so a reused holder shows
        // this item's state and not the previous row's.
        holder.setSelectedState(selectedItems.contains(item));
    }

    public void toggleSelection(int position, MusicCategoryItemView holder) {
        T item = getItem(position);
        // Selection changes only in edit or multi-select mode. The radio is updated directly, with
        // no list redraw, and the animation is restarted only when selecting.
        if (isEditable() || isMultiSelect()) {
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

        if (onItemSelectListener != null) {
            onItemSelectListener.onChanged(position);
        }
    }

    public void removeItems(List<T> items) {
        if (items == null) {
            return;
        }
        getItems().removeAll(items);
    }

    public void toggleItem(int position) {
        // Only an index past the end is rejected: with 5 items, position 5 returns early.
        if (position > getCount() - 1) {
            return;
        }
        T item = getItem(position);
        if (isEditable() || isMultiSelect()) {
            if (selectedItems.contains(item)) {
                selectedItems.remove(item);
            } else {
                selectedItems.add(item);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces any earlier selection with every current item, in list order.
     */
    public void selectAll() {
        selectedItems.clear();
        selectedItems.addAll(getItems());
        notifyDataSetChanged();
    }

    public void setOnItemSelectListener(CategoryListener onItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setShowCheckbox(boolean showCheckbox) {
        this.showCheckbox = showCheckbox;
    }

    /**
     * Unlike setEditable and setShowCheckbox, this redraws the list so rows pick up the new mode
     * at once.
     */
    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        notifyDataSetChanged();
    }
}
