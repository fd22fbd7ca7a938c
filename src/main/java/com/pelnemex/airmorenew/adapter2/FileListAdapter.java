/*
 * Keeps a list of file entries drawn through MusicItemHolder rows and tracks which ones are picked
 * in the shared selectedItems list. Picks change only while the adapter is editable or flagged
 * all-selected. A tap on a row's radio view updates and animates that row directly, while
 * toggleItem and selectAll change the list and redraw every row. bindItem rereads the list and the
 * mode flags on each draw.
 */
package com.pelnemex.airmorenew.adapter2;

import android.app.Activity;
import android.view.View;

import com.pelnemex.airmorenew.adapter.BaseDataAdapter;
import com.pelnemex.airmorenew.animation.AnimationFactory;
import com.pelnemex.airmorenew.filelist.MusicItemHolder;
import common.base.event.callback.CategoryListener;
import com.melvovan.odbc.model.FileBase;

import java.util.ArrayList;
import java.util.List;

public class FileListAdapter<T extends FileBase> extends BaseDataAdapter<T, MusicItemHolder> {
    
    private CategoryListener<Integer> onItemSelectListener;
    
    /**
     * Lookups use contains and remove, so they depend on T's equals, and toggling only adds an
     * entry when contains finds none.
     */
    private List<T> selectedItems = new ArrayList<>();

    public FileListAdapter(Activity context, int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Field initializers run before the constructor body, so the constructor's argument replaces
     * this default.
     */
    private int sourceType = 3;

    private boolean editable;
    
    private boolean allSelected;

    private String sourceName;

    @Override
    protected Class<MusicItemHolder> getPresenterClass() {
        return MusicItemHolder.class;
    }

    @Override
    protected void onPrepareItem(int position, final MusicItemHolder holder) {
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
    protected void bindItem(int position, MusicItemHolder holder) {
        T item = getItem(position);

        holder.bindData(position, item, sourceType, sourceName, isAllSelected(), isEditable());
        // Sets the mark from selectedItems on every bind, so a row never keeps the state of the
        // item it showed before.
        holder.setSelectedState(selectedItems.contains(item));
    }

    public void toggleSelection(int position, MusicItemHolder holder) {
        T item = getItem(position);
        // Outside both modes the tap leaves the selection unchanged, yet the listener below still
        // fires with the position.
        if (isEditable() || isAllSelected()) {
            if (selectedItems.contains(item)) {
                selectedItems.remove(item);
                holder.radioView.setSelected(false);
            } else {
                selectedItems.add(item);
                holder.radioView.setSelected(true);
                // Clearing first restarts the animation if one is still running on the view.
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
        // Positions past the last item are ignored; with 5 items, position 5 returns early.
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

    public void selectAll() {
        // Clearing first keeps already-picked entries from being listed twice.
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

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setAllSelected(boolean allSelected) {
        // Redraws all rows because bindItem passes this flag to every holder.
        this.allSelected = allSelected;
        notifyDataSetChanged();
    }
}
