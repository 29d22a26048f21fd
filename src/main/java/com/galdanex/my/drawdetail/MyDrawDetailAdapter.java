/*
 * Renders each row of a withdrawal-detail list. It reuses or inflates a row view and keeps its
 * TextViews in a ViewHolder stored as the view tag. It then fills them from a
 * `HuigouV1DrawDetailModel` with the account, amount, time and a status label.
 */
package com.galdanex.my.drawdetail;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.data.model.HuigouV1DrawDetailModel;
import com.galdanex.base.ListBaseAdapter;
import com.galdanex.fanli.R;
import com.galdanex.utils.ArithUtils;
import com.galdanex.utils.DateUtil;
import com.galdanex.utils.StringUtils;

import java.text.DecimalFormat;

public class MyDrawDetailAdapter extends ListBaseAdapter {

	@SuppressLint("InflateParams")
	@Override
	protected View getRealView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// A recycled view without a tag is inflated again, so the cast below only sees views
		// tagged here.
		if (convertView == null || convertView.getTag() == null) {
			convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.my_draw_detail, null);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		HuigouV1DrawDetailModel item = (HuigouV1DrawDetailModel) _data.get(position);
		vh.mTVAlipay.setText(item.getAlipay());
		
		// Every amount is shown with a leading minus. Type 0 is shown in yuan; any other type is
		// multiplied by 100 and formatted with no decimals, so "0.50" becomes "-50" before the
		// unit.
		if(item.getType() == 0){//返利
			vh.mTVMoney.setText("-"+item.getMoney()+"元");
		}else{//集分宝
			double jifenbaoDouble = ArithUtils.mul(StringUtils.toDouble(item.getMoney()),100);
			int jifenbao = Integer.parseInt(new DecimalFormat("0").format(jifenbaoDouble));
			vh.mTVMoney.setText("-"+jifenbao+"个集分宝");
		}
		// addtime is in seconds and is multiplied by 1000 to give the formatter milliseconds.
		vh.mTVAddTime.setText(DateUtil.getFormatTime(StringUtils.toLong(item.getAddtime()) * 1000));
	
		// Status 0 and 3 both read as processing and 1 as arrived. Every other value, including
		// ones not listed, reads as failed.
		if(item.getStatus() == 0 || item.getStatus() == 3){
			vh.mTVStatus.setText("正在处理");
		}else if(item.getStatus() == 1){
			vh.mTVStatus.setText("已经到账");
		}else{
			vh.mTVStatus.setText("处理失败");
		}

		return convertView;
	}

	static class ViewHolder {
		public TextView mTVAlipay;	  // 支付宝账号
		public TextView mTVMoney;	  // 提取金额
		public TextView mTVAddTime; 	  // 下单时间
		public TextView mTVStatus; 		 // 提现状态

		public ViewHolder(View view) {
			mTVAlipay = (TextView) view.findViewById(R.id.my_draw_detail_alipay);
			mTVMoney = (TextView) view.findViewById(R.id.my_draw_detail_money);
			mTVAddTime = (TextView) view.findViewById(R.id.my_draw_detail_addtime);
			mTVStatus = (TextView) view.findViewById(R.id.my_draw_detail_status);
		}
	}

}
