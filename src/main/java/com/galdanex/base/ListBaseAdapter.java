package com.galdanex.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the older lists: holds the loaded rows in _data; subclasses draw one row in
 * getRealView.
 */
public abstract class ListBaseAdapter<T> extends BaseAdapter {

    protected ArrayList<T> _data = new ArrayList<>();

    @Override
    public int getCount() {
        return _data.size();
    }

    /** The row at this position, or null outside the list. */
    @Override
    public T getItem(int position) {
        return position >= 0 && position < _data.size() ? _data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addData(List<T> data) {
        if (data != null) {
            _data.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        _data.clear();
        notifyDataSetChanged();
    }

    protected LayoutInflater getLayoutInflater(Context context) {
        return LayoutInflater.from(context);
    }

    /** Minimum row height in pixels; 0 leaves the row's own height. */
    protected float cellHight() {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = getRealView(position, convertView, parent);
        if (cellHight() > 0) {
            view.setMinimumHeight((int) cellHight());
        }
        return view;
    }

    protected abstract View getRealView(int position, View convertView, ViewGroup parent);
}
