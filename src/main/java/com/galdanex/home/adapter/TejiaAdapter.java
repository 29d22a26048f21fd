/*
 * Fills youhui_grid_cell grid cells with discounted item models from _data. A new cell is inflated
 * and given a ViewHolder as its tag, and a recycled cell reuses the cached views. Each call
 * rebinds title, current and original price, discount, two labels and the image from the model at
 * the given position.
 */
package com.galdanex.home.adapter;

import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.data.model.HuigouV1JuanpiModel;
import com.galdanex.base.GridBaseAdapter;
import com.galdanex.fanli.R;
import com.galdanex.ui.RoundCornerImage;
import com.galdanex.utils.StringUtils;

public class TejiaAdapter extends GridBaseAdapter {

	@Override
	protected View getRealView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null || convertView.getTag() == null) {
			convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.youhui_grid_cell, null);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		} else
			vh = (ViewHolder) convertView.getTag();

		// Every element of _data is cast to this model, so the list must hold only that type.
		HuigouV1JuanpiModel model = (HuigouV1JuanpiModel) _data.get(position);
		vh.mTitle.setText(model.getTitle());
		vh.mXianjia.setText("￥" + model.getPrice());
		vh.mYuanjia.setText("￥" + model.getOriginal_price());
		// Strike-through is added to the paint's existing flags; it is reapplied on every bind.
		vh.mYuanjia.getPaint().setFlags(vh.mYuanjia.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		vh.mZhekou.setText(model.getZhekou() + "折");
		// Both this label and the next are chosen from getFree_shipping(): a value of 1 gives 天猫
		// here and 包邮 below, and any other value, such as 0, gives 淘宝 and 不包邮.
		if (model.getFree_shipping() == 1)
			vh.mXiaoliang.setText("天猫");
		else
			vh.mXiaoliang.setText("淘宝");
		if (model.getFree_shipping() == 1)
			vh.mYunfei.setText("包邮");
		else
			vh.mYunfei.setText("不包邮");
		// With an empty image url the picture is cleared, so a recycled cell does not keep the
		// previous item's image.
		if (!StringUtils.isEmpty(model.getImage())) {
			String url = model.getImage();
			vh.mImage.setImageUrl(url);
		} else {
			// Clearing the drawable keeps a recycled cell from showing another item's image when
			// this one has none.
			vh.mImage.setImageDrawable(null);
		}
		return convertView;
	}

	/**
	 * 用于优化ViewHolder
	 *
	 */
	static class ViewHolder {
		public TextView mTitle;// 标题
		public TextView mXianjia;
		public TextView mYuanjia;
		public TextView mZhekou;
		public TextView mXiaoliang;
		public TextView mYunfei;
		public RoundCornerImage mImage;

		/**
		 * Looks up the seven child views once per inflated cell; findViewById gives null for any
		 * id missing from youhui_grid_cell.
		 */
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
