package com.pelnemex.airmorenew.adapter;

import com.pelnemex.mvpframe.presenter.PresenterAdapter;
import app.base.view.delegate.ViewDelegate;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDataAdapter<D, V extends ViewDelegate> extends PresenterAdapter<V> {

    private List<D> items = new ArrayList<>();

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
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

    public List<D> getItems() {
        return items;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
