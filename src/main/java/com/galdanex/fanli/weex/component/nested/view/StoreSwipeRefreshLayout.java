/*
 * Pull-to-refresh container that passes its context to SwipeRefreshLayout and adds no behaviour of
 * its own.
 */
package com.galdanex.fanli.weex.component.nested.view;

import android.content.Context;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh around the nested list.
 */
public class StoreSwipeRefreshLayout extends SwipeRefreshLayout {

    public StoreSwipeRefreshLayout(Context context) {
        super(context);
    }
}
