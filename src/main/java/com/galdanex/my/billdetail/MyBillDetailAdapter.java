/*
 * Renders each row of a bill-detail list. The base adapter owns the `_data` list and calls
 * `getRealView` for each position. That method reuses or inflates a row, keeps its TextViews in a
 * ViewHolder stored as the view tag, and fills them from a `HuigouV1BillDetailModel`. The amount
 * text depends on the item type, the sign of money and the event text.
 */
package com.galdanex.my.billdetail;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.data.model.HuigouV1BillDetailModel;
import com.galdanex.base.ListBaseAdapter;
import com.galdanex.fanli.R;
import com.galdanex.utils.ArithUtils;
import com.galdanex.utils.DateUtil;
import com.galdanex.utils.StringUtils;

import java.text.DecimalFormat;

public class MyBillDetailAdapter extends ListBaseAdapter {

	@SuppressLint("InflateParams")
	@Override
	protected View getRealView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// A recycled view with no tag is treated like a missing one and inflated again, so the
		// cast in the else branch only ever meets views this adapter tagged.
		if (convertView == null || convertView.getTag() == null) {
			convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.my_order_detail, null);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		HuigouV1BillDetailModel item = (HuigouV1BillDetailModel) _data.get(position);
		vh.mTVEvent.setText(item.getEvent());
		vh.mTVMemo.setText(item.getMemo());
		if(item.getType() == 0){//返利
			// A negative amount already carries its minus sign, so it is shown as is; a
			// non-negative one gets its sign from the event text.
			if(StringUtils.toDouble(item.getMoney()) < 0){
				vh.mTVMoney.setText(item.getMoney()+"元");
			}else{
				if(item.getEvent().contains("提取返利") || item.getEvent().contains("返利提现")){
					vh.mTVMoney.setText("-"+item.getMoney()+"元");
				}else{
					vh.mTVMoney.setText("+"+item.getMoney()+"元");
				}
			}
		}else{//集分宝 //判断是正还是负
			// Money is multiplied by 100 and formatted with no decimals, e.g. "1.25" gives 125.0,
			// formats as "125", and shows as "+125" before the unit.
			double jifenbaoDouble = ArithUtils.mul(StringUtils.toDouble(item.getMoney()),100);
			int jifenbao = Integer.parseInt(new DecimalFormat("0").format(jifenbaoDouble));
			if(StringUtils.toDouble(item.getMoney()) < 0){
				vh.mTVMoney.setText(jifenbao+"个集分宝");
			}else{
				if(item.getEvent().contains("提取返利") || item.getEvent().contains("返利提现")){
					vh.mTVMoney.setText("-"+jifenbao+"个集分宝");
				}else{
					vh.mTVMoney.setText("+"+jifenbao+"个集分宝");
				}
			}
		}
		// addTime holds seconds; multiplying by 1000 gives the milliseconds the formatter takes.
		vh.mTVAddTime.setText(DateUtil.getFormatTime(StringUtils.toLong(item.getAddTime()) * 1000));

		return convertView;
	}

	static class ViewHolder {
		public TextView mTVEvent;// 事件
		public TextView mTVMemo; // 描述
		public TextView mTVMoney; // 金额
		public TextView mTVAddTime; // 下单时间

		public ViewHolder(View view) {
			mTVEvent = (TextView) view.findViewById(R.id.my_bill_detail_event);
			mTVMemo = (TextView) view.findViewById(R.id.my_bill_detail_memo);
			mTVMoney = (TextView) view.findViewById(R.id.my_bill_detail_money);
			mTVAddTime = (TextView) view.findViewById(R.id.my_bill_detail_addtime);
		}
	}

}
