/*
 * Binds grid cells for HuigouV1TejiaModel items. A cell is reused through its ViewHolder tag or
 * inflated from youhui_grid_cell. It is then filled with a title, two prices prefixed by ￥, a
 * figure ending in 折, another ending in 件, a label chosen by yunfei, and an image. Each cell also
 * gets a side margin that depends on whether its position is even or odd.
 */
package com.galdanex.fanli.youhui.adapter;

import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.data.model.HuigouV1TejiaModel;
import com.galdanex.base.GridBaseAdapter;
import com.galdanex.fanli.R;
import com.galdanex.ui.RoundCornerImage;
import com.galdanex.utils.StringUtils;
import com.galdanex.utils.TDevice;

public class YouhuiAdapter extends GridBaseAdapter {

	/*
	 * (non-Javadoc)
	 * @see com.galdanex.base.GridBaseAdapter#getRealView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	protected View getRealView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null || convertView.getTag() == null) {
			convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.youhui_grid_cell, null);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		HuigouV1TejiaModel item = (HuigouV1TejiaModel) _data.get(position);
		vh.mTitle.setText(item.getTitle());
		vh.mXianjia.setText("￥" + item.getTejia());
		vh.mYuanjia.setText("￥" + item.getYuanjia());
		// Add strike-through while keeping the existing paint flags.
		vh.mYuanjia.getPaint().setFlags(vh.mYuanjia.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		vh.mZhekou.setText(item.getZhekou() + "折");
		vh.mXiaoliang.setText(item.getXiaoliang() + "件");
		// Only a yunfei of exactly "0" selects the first label; any other text, such as "10",
		// selects the second.
		if (item.getYunfei().equals("0")) {
			vh.mYunfei.setText("包邮");
		} else {
			vh.mYunfei.setText("不包邮");
		}
		if (!StringUtils.isEmpty(item.getImg())) {
			String imageUrl = item.getImg();
			vh.mImage.setImageUrl(imageUrl);
		} else {
			// Clearing the image keeps a recycled cell from showing the previous item's picture.
			vh.mImage.setImageDrawable(null);
		}

		// 设置item的margin
		LinearLayout container = (LinearLayout) convertView.findViewById(R.id.item);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) container.getLayoutParams();
		int s = (int) TDevice.dpToPixel(5);
		// Even positions get the margin on the left and odd ones on the right. Position 0 gets s
		// pixels on its left edge and position 1 gets s pixels on its right edge, with zero on
		// every other side.
		if (position%2 == 0) {
			params.setMargins(s, 0, 0, 0);
		} else {
			params.setMargins(0, 0, s, 0);
		}
		// Margins are reset on every bind, since a reused cell may last have been shown at a
		// position of the other parity.
		container.setLayoutParams(params);
		return convertView;
	}

	static class ViewHolder {
		public TextView mTitle;
		public TextView mXianjia;
		public TextView mYuanjia;
		public TextView mZhekou;
		public TextView mXiaoliang;
		public TextView mYunfei;
		public RoundCornerImage mImage;

		public ViewHolder(View view) {
			mTitle = (TextView) view.findViewById(R.id.youhui_tv_title);
			mXianjia = (TextView) view.findViewById(R.id.youhui_tv_xianjia);
			mYuanjia = (TextView) view.findViewById(R.id.youhui_tv_yuanjia);
			mZhekou = (TextView) view.findViewById(R.id.youhui_tv_zhekou);
			mXiaoliang = (TextView) view.findViewById(R.id.youhui_tv_xiaoliang);
			mYunfei = (TextView) view.findViewById(R.id.youhui_tv_yunfei);
			mImage = (RoundCornerImage) view.findViewById(R.id.youhui_image);
		}
	}
}
