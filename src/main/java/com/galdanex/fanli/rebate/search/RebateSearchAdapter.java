/*
 * Binds search-result rows with the same rebate_list_cell layout and HuigouV1RebateModel fields as
 * the rebate list. A row is reused through its ViewHolder tag or inflated anew, then its name,
 * commission rate and logo are set from the item at the given position.
 */
package com.galdanex.fanli.rebate.search;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.data.model.HuigouV1RebateModel;
import com.galdanex.base.ListBaseAdapter;
import com.galdanex.fanli.R;
import com.galdanex.ui.RoundCornerImage;
import com.galdanex.utils.StringUtils;

public class RebateSearchAdapter extends ListBaseAdapter {

	/*
	 * (non-Javadoc)
	 * @see com.galdanex.base.ListBaseAdapter#getRealView(int, android.view.View, android.view.ViewGroup)
	 */
	@SuppressLint("InflateParams")
	@Override
	protected View getRealView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null || convertView.getTag() == null) {
			convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.rebate_list_cell, null);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// The cast assumes every entry loaded into _data is a HuigouV1RebateModel; any other type
		// throws ClassCastException here.
		HuigouV1RebateModel item = (HuigouV1RebateModel) _data.get(position);
		vh.mName.setText(item.getName());
		vh.mCommissionRate.setText(item.getCommissionRate());

		// 图片
		if (!StringUtils.isEmpty(item.getLogo())) {
			String imageUrl = item.getLogo();
			vh.mImage.setImageUrl(imageUrl);
		} else {
			// With an empty logo the image is cleared, so a recycled row never keeps the logo of
			// the item it showed before.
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
