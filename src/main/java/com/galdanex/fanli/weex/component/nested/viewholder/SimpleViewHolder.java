package com.galdanex.fanli.weex.component.nested.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder that only keeps its item view.
 */
public class SimpleViewHolder extends RecyclerView.ViewHolder {

    public SimpleViewHolder(View itemView) {
        super(itemView);
    }
}
