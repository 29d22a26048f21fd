package com.galdanex.base;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.data.ListEntity;
import com.galdanex.fanli.R;

import java.io.Serializable;

/**
 * A paged two-column grid under a header (getHeaderView). The header takes the first row, so item
 * n is at position n+2. A page parses to T; its rows are K.
 */
public abstract class BaseHeaderGridViewFragment<T extends ListEntity, K> extends BaseListFragment {

    private static final int COLUMNS = 2;

    /** The rows' adapter, typed. */
    protected ListBaseAdapter<K> mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_old_gridview;
    }

    protected abstract View getHeaderView();

    @Override
    protected abstract T parseList(String response) throws Exception;

    @Override
    protected abstract T readList(Serializable seri);

    /** isClear: the request starts the list over. */
    protected abstract void sendRequestData(boolean isClear);

    @Override
    protected void sendRequestData() {
        sendRequestData(mState == STATE_REFRESH);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void setUpList(AbsListView list, ListAdapter adapter) {
        mAdapter = (ListBaseAdapter<K>) adapter;
        ((GridView) list).setNumColumns(COLUMNS);
        ((GridView) list).setAdapter(new HeaderAdapter(getHeaderView(), adapter));
    }

    /** The header, then an empty cell beside it as tall as the header, then the rows. */
    private static class HeaderAdapter extends BaseAdapter {
        private final View header;
        private final ListAdapter rows;

        HeaderAdapter(View header, ListAdapter rows) {
            this.header = header;
            this.rows = rows;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
            rows.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            rows.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return COLUMNS + rows.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < COLUMNS ? null : rows.getItem(position - COLUMNS);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return rows.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position < COLUMNS ? rows.getViewTypeCount() + position : rows.getItemViewType(position - COLUMNS);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                return header;
            }
            if (position < COLUMNS) {
                // as tall as the header, so the first row of items starts below it
                View beside = convertView != null ? convertView : new View(parent.getContext());
                beside.setMinimumHeight(header.getMeasuredHeight());
                return beside;
            }
            return rows.getView(position - COLUMNS, convertView, parent);
        }
    }
}
