/*
 * Holds a growable list of items of type D behind a PresenterAdapter, so subclasses only supply
 * the row views. The count and item lookups read that list, and each item's id is simply its
 * position.
 */
package com.pelnemex.airmorenew.adapter;

import com.pelnemex.mvpframe.presenter.PresenterAdapter;
import lib.app.mvp.view.BaseView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDataAdapter<D, V extends BaseView> extends PresenterAdapter<V> {

    private List<D> items = new ArrayList<>();

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public D getItem(int position) {
        return items.get(position);
    }

    public void addItem(D item) {
        if (item != null) {
            items.add(item);
        }
    }

    public void addItems(List<D> itemList) {
        if (itemList != null) {
            items.addAll(itemList);
        }
    }

    /**
     * Both getItems and getData hand out the live backing list, not a copy, so changes made
     * through them show up at once in getCount and getItem.
     */
    public List<D> getItems() {
        return items;
    }

    public List<D> getData() {
        return items;
    }

    public void clearItems() {
        items.clear();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
