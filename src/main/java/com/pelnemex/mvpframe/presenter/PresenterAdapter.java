package com.pelnemex.mvpframe.presenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import lib.app.mvp.view.BaseView;

/**
 * BaseAdapter whose rows are view delegates of type V, kept as the row view's tag.
 */
public abstract class PresenterAdapter<V extends BaseView> extends BaseAdapter {

    protected abstract Class<V> getPresenterClass();

    /**
     * Called before each bind with the row's current position (click listeners go here).
     */
    protected void onPrepareItem(int position, V view) {
    }

    protected abstract void bindItem(int position, V view);

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        V view;
        if (convertView == null) {
            view = Presenters.newDelegate(getPresenterClass());
            view.create(Presenters.findActivity(parent.getContext()), LayoutInflater.from(parent.getContext()), parent, null);
            view.init();
            view.getRootView().setTag(view);
        } else {
            view = (V) convertView.getTag();
        }
        onPrepareItem(position, view);
        bindItem(position, view);
        return view.getRootView();
    }
}
