package com.galdanex.fanli.weex.component.nested.view;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Inner list of the nested list: scrolls inside the parent list's body row.
 */
public class ChildRecyclerView extends RecyclerView {

    public ChildRecyclerView(Context context) {
        super(context);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * @return true when the list cannot scroll further up
     */
    public boolean isOnRecyclerViewTop() {
        return !canScrollVertically(-1);
    }
}
