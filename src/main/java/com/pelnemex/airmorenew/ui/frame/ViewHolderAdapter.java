/*
 * Inflates a row only when no recycled view is passed in, recovers the ViewHolder from a recycled
 * view's tag, and lets convert fill the row from the item. Besides convert, subclasses supply
 * getItem and BaseAdapter's getCount.
 */
package com.pelnemex.airmorenew.ui.frame;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * BaseAdapter over a list of T whose rows all use one layout; subclasses fill a row in convert().
 */
public abstract class ViewHolderAdapter<T> extends BaseAdapter {

    protected Context context;

    protected List<T> items;

    private final int layoutId;

    public ViewHolderAdapter(Context context, List<T> items, int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
    }

    public abstract void convert(ViewHolder vh, T item);

    @Override
    public abstract T getItem(int position);

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids change when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated against parent but not attached to it, so the parent's layout params apply.
            holder = new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
        } else {
            // A recycled view must have been made by this adapter, since its tag is cast to
            // ViewHolder.
            holder = (ViewHolder) convertView.getTag();
        }
        convert(holder, getItem(position));
        return holder.convertView;
    }
}
