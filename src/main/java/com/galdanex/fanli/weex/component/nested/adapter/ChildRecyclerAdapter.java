/*
 * Binds a list of mixed items to a RecyclerView, showing each item in a CellGrid configured by a
 * shared cell attribute string. Items are typed by class: String items report TYPE_TEXT and all
 * others report TYPE_CATEGORY, but both types get the same cell class, and the cell itself handles
 * whatever object is passed to updateViewData.
 */
package com.galdanex.fanli.weex.component.nested.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galdanex.fanli.weex.component.nested.view.cells.CellGrid;
import com.galdanex.fanli.weex.component.nested.view.cells.CellViewInterface;
import com.galdanex.fanli.weex.component.nested.viewholder.SimpleViewHolder;

import java.util.ArrayList;

public class ChildRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_TEXT = 0;
    public static final int TYPE_CATEGORY = 1;

    private ArrayList<Object> mDataList;
    private String cellAttribute;

    public ChildRecyclerAdapter(ArrayList<Object> dataList, String cellAttribute) {
        this.mDataList = dataList;
        this.cellAttribute = cellAttribute;
    }

    @Override
    public int getItemViewType(int position) {
        Object object = mDataList.get(position);
        if (object instanceof String) {
            return TYPE_TEXT;
        } else {
            return TYPE_CATEGORY;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not used here; every holder wraps a new CellGrid built with cellAttribute.
        CellGrid cellGrid = new CellGrid(parent.getContext(), cellAttribute);
        return new SimpleViewHolder(cellGrid);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A position at or beyond the list size is skipped, and the holder keeps its previous
        // content.
        if (mDataList.size() > position) {
            CellViewInterface cell = (CellViewInterface) holder.itemView;
            cell.updateViewData(mDataList.get(position));
        }
    }

    public int getItemCount() {
        return this.mDataList.size();
    }
}
