/*
 * Fills grid cells with rebate item models from _data. getRealView inflates a cell only when no
 * tagged view is passed in, and caches its child views in a ViewHolder kept as the view's tag. On
 * every call it fills title, price, commission and image from the model at that position, so a
 * recycled cell shows only the current item.
 */
package com.galdanex.home.adapter;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.data.model.HuigouV3RebateSuperAuctionModel;
import com.galdanex.base.GridBaseAdapter;
import com.galdanex.fanli.R;
import com.galdanex.ui.RoundCornerImage;
import com.galdanex.utils.StringUtils;

public class RebateSuperAdapter extends GridBaseAdapter {

	@Override
	protected View getRealView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// A view without a tag counts as new, so the ViewHolder tag is what marks a cell as
		// reusable.
		if (convertView == null || convertView.getTag() == null) {
			convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.rebate_super_grid_cell, null);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		} else
			vh = (ViewHolder) convertView.getTag();
		// Every element of _data is cast to the rebate model, so the list must hold only that
		// type.
		HuigouV3RebateSuperAuctionModel model = (HuigouV3RebateSuperAuctionModel) _data.get(position);
		vh.mTitle.setText(model.getItem_title());
		vh.mZKPrice.setText("￥" + model.getZk_price());
		// Concatenating with an empty string turns the commission into its text form before it is
		// set.
		vh.mCommission.setText(model.getCommission()+"");
		// With an empty pic url the image is cleared, so a recycled cell does not keep the previous
		// item's picture.
		if (!StringUtils.isEmpty(model.getPic_url())) {
			String url = model.getPic_url();
			vh.mImage.setImageUrl(url);
			Log.e("RebateSuperAdapter", "getRealView: " + url);
		} else {
			vh.mImage.setImageDrawable(null);
		}
        Log.d("RebateSuperAdapter", "sendRequestData: "+model.getId()+"/rate"+model.getCommission()+"/jumpurl:"+model.getJump_url());
		return convertView;
	}

	/**
	 * 用于优化ViewHolder
	 *
	 */
	static class ViewHolder {
		public TextView mTitle;// 标题
		public TextView mZKPrice;
		public TextView mCommission;// 元
        public RoundCornerImage mImage;

		/**
		 * Looks up the four child views once per inflated cell; findViewById gives null for any id
		 * missing from rebate_super_grid_cell.
		 */
		public ViewHolder(View view) {
			mTitle = (TextView) view.findViewById(R.id.rebate_super_grid_cell_title);
			mZKPrice = (TextView) view.findViewById(R.id.rebate_super_grid_cell_zk_price);
			mCommission = (TextView) view.findViewById(R.id.rebate_super_grid_cell_commission);
			mImage = (RoundCornerImage) view.findViewById(R.id.rebate_super_grid_cell_image);
		}
	}
}
