/*
 * Feeds a sticky-header photo grid in which items are grouped by mGroupID and whole groups can be
 * selected at once. Every item added through addItems, insertItem or appendItem goes into the flat
 * item list and into groupItems. Its group also gets a matching selection list in
 * selectedGroupItems, and its key is recorded in groupKeys; selection state lives only in those
 * per-group lists. groupLevel coarsens header IDs by integer division, and setGroupSelected and
 * isGroupFullySelected match raw keys against such coarsened IDs. Item clicks, group toggles and
 * header views all read and write the same per-group selection state.
 */
package com.pelnemex.airmorenew.adapter2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.airmore.R;
import com.pelnemex.airmorenew.adapter.BaseDataAdapter;
import com.pelnemex.airmorenew.animation.AnimationFactory;
import com.pelnemex.airmorenew.filelist.PhotoGridItemHolder;
import com.pelnemex.common.date.DateFormatter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.melvovan.odbc.model.FileBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import common.base.event.callback.CategoryListener;

/**
 * Groups file items by their group ID and shows a sticky header per group.
 */
public class GroupedFileAdapter<T extends FileBase> extends BaseDataAdapter<T,PhotoGridItemHolder> implements
        StickyGridHeadersSimpleAdapter {

    /**
     * Keyed by the raw mGroupID. selectedGroupItems uses the same keys, and each key's selection
     * list holds items drawn from that key's group.
     */
    private Map<Long, java.util.List<T>> groupItems = new HashMap<>();
    private Map<Long, java.util.List<T>> selectedGroupItems = new HashMap<>();
    private List<Long> groupKeys = new ArrayList<>();

    private CategoryListener<View> selectionListener;

    /**
     * At 3, getHeaderId keeps raw group IDs; at 2 it divides them by 100 and at 1 by 10000.
     * getHeaderText switches its date pattern on the same values.
     */
    private int groupLevel = 3;
    private Activity activity;

    public static class HeaderHolder {
        public TextView title;
        public ImageView checkBox;
    }

    public GroupedFileAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected Class<PhotoGridItemHolder> getPresenterClass() {
        return PhotoGridItemHolder.class;
    }

    /**
     * 获取分类索引对应的分组ID
     */
    @Override
    public long getHeaderId(int position) {
        // Example: mGroupID 123456 gives header 123456 at level 3, 1234 at level 2 and 12 at level
        // 1. Neighbouring raw groups therefore merge under one header as the level drops.
        long groupId = ((FileBase) getItems().get(position)).mGroupID;
        if (groupLevel == 2) {
            groupId /= 100L;
        } else if (groupLevel == 1) {
            groupId /= 10000L;
        }
        return groupId;
    }

    /**
     * 获取分类索引对应的分类头View
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.grid_header, parent, false);
            holder = new HeaderHolder();
            holder.title = (TextView)convertView.findViewById(R.id.tv_header);
            holder.checkBox = (ImageView)convertView.findViewById(R.id.iv_radio);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder)convertView.getTag();
        }
        String headerText = getHeaderText(position);
        long groupId = getHeaderId(position);
        // When hidden, the check box stays in the layout (INVISIBLE, not GONE). It shows as
        // selected only if every raw group under this header is fully selected.
        boolean showCheckbox = isSelectMode() || isGroupSelectable();
        holder.title.setText(headerText);
        holder.checkBox.setVisibility(showCheckbox ? View.VISIBLE : View.INVISIBLE);
        holder.checkBox.setSelected(showCheckbox ? isGroupFullySelected(groupId) : false);
        // Stores the header's coarsened group ID on the view, so it can be read back from the view
        // alone.
        convertView.setTag(R.id.tag_data, groupId);
        return convertView;
    }

    @Override
    protected void onPrepareItem(final int position, final PhotoGridItemHolder holder) {
        super.onPrepareItem(position, holder);
        holder.radioView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked(position, holder);
            }
        });
    }

    /**
     * Drops the item from its group and from that group's selection. The key, both lists and the
     * groupKeys entry are kept even when the lists become empty.
     */
    private void removeFromGroup(T photo) {
        long groupId = photo.mGroupID;
        java.util.List<T> items = groupItems.get(groupId);
        if (items != null) {
            items.remove(photo);
        }
        items = selectedGroupItems.get(groupId);
        if (items != null) {
            items.remove(photo);
        }
    }

    @Override
    public void addItems(List<T> pickups) {
        if (pickups == null)
            return;
        for (T pickup : pickups) {
            appendItem(pickup);
        }
    }

    public void insertItem(int position, T pickup) {
        if (pickup == null)
            return;
        // Bypasses the base addItem and writes the shared item list directly at the given index.
        // Grouping is then done the same way as for appended items.
        getItems().add(position, pickup);
        addToGroup(pickup);
    }

    public void appendItem(T pickup) {
        if (pickup == null) {
            return;
        }
        super.addItem(pickup);
        addToGroup(pickup);
    }

    private void addToGroup(T item) {
        long groupId = item.mGroupID;
        java.util.List<T> group = groupItems.get(groupId);

        // A new group gets both its item list and an empty selection list, so later lookups in
        // selectedGroupItems for this key find a list. groupKeys keeps keys in order of first
        // appearance.
        if (group == null) {
            synchronized (this) {
                if (group == null) {
                    group = new ArrayList<T>();
                    groupItems.put(groupId, group);
                    selectedGroupItems.put(groupId, new ArrayList<T>());
                    groupKeys.add(groupId);
                }
            }
        }
        // Prevents the same item from appearing twice within a group, although the flat list still
        // receives it again.
        if (!group.contains(item)) {
            group.add(item);
        }
    }

    public void removeItems(java.util.List<T> photoToDelete) {
        if (photoToDelete == null)
            return;
        getItems().removeAll(photoToDelete);
        for (T photo : photoToDelete) {
            removeFromGroup(photo);
        }
    }

    public void clearAll() {
        groupItems.clear();
        selectedGroupItems.clear();
        groupKeys.clear();
        getItems().clear();
    }

    public void clearSelection() {
        for (java.util.List<T> list : selectedGroupItems.values()) {
            list.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Sums the per-group selection lists and never consults the flat item list.
     */
    public int getSelectedCount() {
        int result = 0;
        for (java.util.List<T> list : selectedGroupItems.values()) {
            result += list.size();
        }
        return result;
    }

    /**
     * Returns a fresh list built group by group in the map's iteration order, so changing it does
     * not change the selection.
     */
    public java.util.List<T> getSelectedItems() {
        Collection<java.util.List<T>> collection = selectedGroupItems.values();
        java.util.List<T> selectedItems = new ArrayList<>();
        for (java.util.List<T> list : collection) {
            selectedItems.addAll(list);
        }
        return selectedItems;
    }

    public void selectAllGroups() {
        for (Long groupId : groupKeys) {
            setGroupSelected(groupId, true);
        }
    }

    /**
     * Flips a header's groups between fully selected and cleared; a partly selected group becomes
     * fully selected. The listener hears of it only through notifySelectionChanged, which passes
     * null.
     */
    public void toggleGroup(long groupId) {
        if (isGroupSelectable()) {
            if (isGroupFullySelected(groupId)) {
                setGroupSelected(groupId, false);
            } else {
                setGroupSelected(groupId, true);
            }
            notifySelectionChanged();
        }
    }

    public void toggleItem(int position) {
        T item = getItem(position);
        if (isSelectMode() || isGroupSelectable()) {
            toggleSelection(item);
            notifyDataSetChanged();
        }
    }

    /**
     * Items not in the flat list are never reported as selected, even if a selection list still
     * holds them.
     */
    public boolean isSelected(T item) {
        if (getItems().contains(item)) {
            Long groupId = item.mGroupID;
            java.util.List<T> selection = selectedGroupItems.get(groupId);
            return selection.contains(item);
        }
        return false;
    }

    public void toggleSelection(T item) {
        if (getItems().contains(item)) {
            Long groupId = item.mGroupID;
            java.util.List<T> group = selectedGroupItems.get(groupId);
            if (group != null) {
                if (group.contains(item)) {
                    group.remove(item);
                } else {
                    group.add(item);
                }
            }
        }
    }

    public synchronized void setGroupSelected(long groupId, boolean selected) {
        for (long key : groupItems.keySet()) {
            // The ID may be raw or coarsened. With groupId 1234, keys 1234 and 123456 both match
            // (123456 / 100 == 1234), so one header toggles every raw group beneath it. Each
            // matched selection is cleared first, then refilled with the whole group when
            // selecting.
            if (key == groupId || key / 100 == groupId || key / 10000 == groupId) {
                java.util.List<T> items = groupItems.get(key);
                java.util.List<T> selection = selectedGroupItems.get(key);
                selection.clear();
                if (selected) {
                    selection.addAll(items);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setSelectionListener(CategoryListener listener) {
        this.selectionListener = listener;
    }

    public void setSelectMode(boolean val) {
        this.selectMode = val;
    }

    public boolean isSelectMode() {
        return this.selectMode;
    }

    /**
     * Returns true when no key matches, so an unknown group ID counts as fully selected.
     */
    public boolean isGroupFullySelected(long groupId) {
        for (long key : groupItems.keySet()) {
            if (key == groupId || key / 100 == groupId || key / 10000 == groupId) {
                int groupSize = groupItems.get(key).size();
                int selectionSize = selectedGroupItems.get(key).size();
                if (groupSize != selectionSize) {
                    return false;
                }
            }
        }
        return true;
    }

    public void setGroupSelectable(boolean selectable) {
        this.groupSelectable = selectable;
        notifyDataSetChanged();
    }

    public boolean isGroupSelectable() {
        return groupSelectable;
    }

    public void setGroupLevel(int level) {
        groupLevel = level;
        notifyDataSetChanged();
    }

    private boolean groupSelectable;

    @Override
    protected void bindItem(final int position, final PhotoGridItemHolder holder) {
        // Out-of-range positions are skipped instead of being passed to getItem.
        if (position >= getCount() || position < 0) {
            return;
        }

        T item = getItem(position);
        holder.bind(item, isGroupSelectable(), isSelectMode());
        // Re-registers the radio click with the position being bound, so a reused holder reports
        // this row.
        holder.radioView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked(position, holder);
            }
        });
        holder.setChecked(isSelected(item));
        // keep a reference to the presenter instance
        holder.getRootView().setTag(holder);
    }

    /**
     * The radio's selected state is set from the selection before toggleSelection flips it, so the
     * animation plays only when an item becomes selected. The listener receives the root view
     * carrying the position under tag_data, even when selection is off.
     */
    public void onItemClicked(int position, PhotoGridItemHolder holder) {
        T item = getItem(position);
        if (isSelectMode() || isGroupSelectable()) {
            if (isSelected(item)) {
                holder.radioView.setSelected(false);
            } else {
                holder.radioView.setSelected(true);
                holder.radioView.clearAnimation();
                holder.radioView.startAnimation(AnimationFactory.createAnimationSet());
            }
            toggleSelection(item);
            notifyDataSetChanged();
        }
        if (selectionListener != null) {
            View view = holder.getRootView();
            view.setTag(R.id.tag_data, position);
            selectionListener.onChanged(view);
        }
    }

    public void notifySelectionChanged() {
        if (selectionListener != null) {
            if (isGroupSelectable())
                selectionListener.onChanged(null);
        }
    }

    private boolean selectMode;

    private String getHeaderText(int position) {
        T item = getItem(position);
        // mModifiedDate is scaled by 1000 before formatting. Levels 2 and 1 reformat with
        // month/year and year patterns to match the coarser header IDs.
        String headerText = DateFormatter.format(item.mModifiedDate * 1000L, "MM/dd/yyyy");
        if (groupLevel == 2) {
            headerText = DateFormatter.format(item.mModifiedDate * 1000L, "MM/yyyy");
        } else if (groupLevel == 1) {
            headerText = DateFormatter.format(item.mModifiedDate * 1000L, "yyyy");
        }
        return headerText;
    }
}
