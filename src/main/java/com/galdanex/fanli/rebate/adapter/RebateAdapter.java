/*
 * Binds rebate list rows to HuigouV1RebateModel items. getRealView reuses a recycled row that
 * carries a ViewHolder tag, or else inflates rebate_list_cell and caches its child views in a new
 * holder. It then fills in the name, the commission rate and the logo from the item at that
 * position in _data.
 */
package com.galdanex.fanli.rebate.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.data.model.HuigouV1RebateModel;
import com.galdanex.base.ListBaseAdapter;
import com.galdanex.fanli.R;
import com.galdanex.ui.RoundCornerImage;
import com.galdanex.utils.StringUtils;

public class RebateAdapter extends ListBaseAdapter {

	/*
	 * (non-Javadoc)
	 * @see com.galdanex.base.ListBaseAdapter#getRealView(int, android.view.View, android.view.ViewGroup)
	 */
	@SuppressLint("InflateParams")
	@Override
	protected View getRealView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// A recycled view with no tag has no holder to reuse, so it is handled like a missing view
		// and replaced by a fresh inflation.
		if (convertView == null || convertView.getTag() == null) {
			convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.rebate_list_cell, null);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		HuigouV1RebateModel item = (HuigouV1RebateModel) _data.get(position);
		vh.mName.setText(item.getName());
		vh.mCommissionRate.setText(item.getCommissionRate());

		// 图片
		if (!StringUtils.isEmpty(item.getLogo())) {
			String imageUrl = item.getLogo();
			vh.mImage.setImageUrl(imageUrl);
		} else {
			// Clearing the drawable stops a reused row from still showing the previous item's logo
			// when this item has none.
			vh.mImage.setImageDrawable(null);
		}
		return convertView;
	}

	static class ViewHolder {
		public TextView mName;
		public TextView mCommissionRate;
		public RoundCornerImage mImage;

		public ViewHolder(View view) {
			mName = (TextView) view.findViewById(R.id.rebate_tv_name);
			mCommissionRate = (TextView) view.findViewById(R.id.rebate_tv_rate);
			mImage = (RoundCornerImage) view.findViewById(R.id.rebate_image);
		}
	}
}
