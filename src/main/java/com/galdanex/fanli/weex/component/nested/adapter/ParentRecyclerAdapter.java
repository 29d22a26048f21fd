/*
 * Drives the outer RecyclerView of a nested layout with two prebuilt frames, a header and a body.
 * Rows whose item equals "header" get the header frame and all other rows get the body frame.
 * Nothing is bound per position, so row content lives wholly in those frames. The adapter also
 * relays two hooks to its owner: one supplies the active ChildRecyclerView, and one is called from
 * destroy().
 */
package com.galdanex.fanli.weex.component.nested.adapter;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.galdanex.fanli.weex.component.nested.view.ChildRecyclerView;
import com.galdanex.fanli.weex.component.nested.viewholder.SimpleViewHolder;

import java.util.ArrayList;

/**
 * 父页面RecyclerView
 */
public class ParentRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private FrameLayout headerView;
    private FrameLayout bodyView;
    private ArrayList<Object> mDataList;

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_CATEGORY = 1;

    public ParentRecyclerAdapter(ArrayList<Object> dataList, FrameLayout headerView, FrameLayout bodyView) {
        this.mDataList = dataList;
        this.headerView = headerView;
        this.bodyView = bodyView;
    }

    @Override
    public int getItemViewType(int position) {
        // equals is called on the item itself, so a null entry throws a NullPointerException.
        if (mDataList.get(position).equals("header")) {
            return TYPE_HEADER;
        } else {
            return TYPE_CATEGORY;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Holders wrap the shared frames themselves rather than new views.
        if (viewType == TYPE_HEADER) {
            return new SimpleViewHolder(headerView);
        } else if (viewType == TYPE_CATEGORY) {
            return new SimpleViewHolder(bodyView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    public int getItemCount() {
        return this.mDataList.size();
    }

    private OnGetCurrentChildRecyclerViewListener onGetCurrentChildRecyclerViewListener;

    /**
     * Returns null when no listener is set; otherwise it asks the listener on each call, so the
     * result follows whichever child list the owner reports at that moment.
     */
    public ChildRecyclerView getCurrentChildRecyclerView() {
        if (onGetCurrentChildRecyclerViewListener != null) {
            return onGetCurrentChildRecyclerViewListener.getCurrentChildRecyclerView();
        }
        return null;
    }

    public interface OnGetCurrentChildRecyclerViewListener {
        ChildRecyclerView getCurrentChildRecyclerView();
    }

    public void setGetCurrentChildRecyclerViewListener(OnGetCurrentChildRecyclerViewListener listener) {
        onGetCurrentChildRecyclerViewListener = listener;
    }

    private OnDestroyListener onDestroyListener;

    public interface OnDestroyListener {
        void destroy();
    }

    /**
     * Does nothing without a listener; the actual cleanup is left to the listener.
     */
    public void destroy() {
        if (onDestroyListener != null) {
            onDestroyListener.destroy();
        }
    }

    public void setOnDestroyListener(OnDestroyListener onDestroyListener) {
        this.onDestroyListener = onDestroyListener;
    }
}
