/*
 * Lists installed apps as AppItemView rows and tracks which apps the user has selected while edit
 * mode is on. A tap on a row's radio goes to toggleSelection, which changes the selection, updates
 * that row in place and notifies the listener. toggleItem, selectAll and clearSelection redraw the
 * list, and bindItem sets each row's check mark from the selection.
 */
package com.pelnemex.airmorenew.adapter2;

import android.app.Activity;
import android.view.View;

import com.pelnemex.airmorenew.adapter.BaseDataAdapter;
import com.pelnemex.airmorenew.animation.AnimationFactory;
import com.pelnemex.airmorenew.filelist.AppItemView;
import app.packages.AppInfo;
import common.base.event.callback.CategoryListener;

import java.util.ArrayList;
import java.util.List;

public class SelectableItemAdapter extends BaseDataAdapter<AppInfo, AppItemView> {

    private CategoryListener<Integer> onItemSelectListener;
    /**
     * Apps in pick order, matched by equals(); the toggles never add one that is already present.
     */
    private List<AppInfo> selectedItems = new ArrayList<>();
    private boolean editable;

    public SelectableItemAdapter(Activity context) {

    }

    @Override
    protected Class<AppItemView> getPresenterClass() {
        return AppItemView.class;
    }


    @Override
    protected void onPrepareItem(int position, final AppItemView holder) {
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


    /**
     * Empties data and selection without notifying, so the caller must refresh the list.
     */
    public void clearAll() {
        getItems().clear();
        getSelectedItems().clear();
    }

    public List<AppInfo> getSelectedItems() {
        return selectedItems;
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * 重载布局
     */
    @Override
    protected void bindItem(int position, AppItemView holder) {
        AppInfo item = getItem(position);
        holder.bindItem(position, item, editable);
        // The check state is recomputed on every bind, so a reused row shows this app's state.
        holder.setChecked(selectedItems.contains(item));
    }

    public void toggleSelection(int position, AppItemView holder) {
        AppInfo item = getItem(position);
        // Only edit mode allows a change; the radio is changed and animated directly, with no list
        // redraw.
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

        // Called on every tap, even when edit mode is off and nothing changed.
        if (onItemSelectListener != null) {
            onItemSelectListener.onChanged(position);
        }
    }

    public void toggleItem(int position) {
        // Rejects only positions past the last item: with 4 apps, position 4 returns early.
        if (position > getCount() - 1) {
            return;
        }
        AppInfo item = getItem(position);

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
     * Replaces the selection with every current app.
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
     * Redraws because each row gets the edit flag on bind.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        notifyDataSetChanged();
    }
}
