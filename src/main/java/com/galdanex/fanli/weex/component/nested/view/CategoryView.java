package com.galdanex.fanli.weex.component.nested.view;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One page of the nested list: a child list that asks for more items when scrolled to its end
 * while its page is shown.
 */
public class CategoryView extends ChildRecyclerView {

    private OnLoadMoreListener onLoadMoreListener;
    private boolean userVisible;

    public interface OnLoadMoreListener {
        void loadMore();
    }

    public CategoryView(Context context) {
        super(context);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 && userVisible && !canScrollVertically(1) && onLoadMoreListener != null) {
                    onLoadMoreListener.loadMore();
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Called by the pager when this page becomes (or stops being) the shown page.
     */
    public void onUserVisibleChange(boolean isVisibleToUser) {
        this.userVisible = isVisibleToUser;
    }
}
