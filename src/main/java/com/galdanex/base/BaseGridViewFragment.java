package com.galdanex.base;

import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.galdanex.fanli.R;

/**
 * A paged grid loaded like the older lists, without a header row.
 */
public abstract class BaseGridViewFragment extends BaseListFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_old_gridview;
    }

    @Override
    protected void setUpList(AbsListView list, ListAdapter adapter) {
        ((GridView) list).setAdapter(adapter);
    }
}
