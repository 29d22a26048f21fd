/*
 * Renders one row per order in a recycling list. A recycled row that already carries a holder in
 * its tag is reused; otherwise the row layout is inflated and a new holder is attached to it. The
 * row's four text views are then filled from the order at that position in the inherited _data
 * list.
 */
package com.galdanex.my.tborder;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdanex.base.ListBaseAdapter;
import com.galdanex.fanli.R;
import com.galdanex.model.MyTaobaoOrderListCellModel;
import com.galdanex.utils.ArithUtils;
import com.galdanex.utils.DateUtil;
import com.galdanex.utils.StringUtils;

public class MyTaobaoOrderAdapter extends ListBaseAdapter {

    @SuppressLint("InflateParams")
	@Override
    protected View getRealView(int position, View convertView, ViewGroup parent) {
    	ViewHolder viewHolder = null;
        // A recycled view with no holder tag is treated like an absent one and replaced by a fresh
        // inflation, so the cast below always gets a ViewHolder.
        if (convertView != null && convertView.getTag() != null) {
        	viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.my_taobao_order, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        
        
		MyTaobaoOrderListCellModel item = (MyTaobaoOrderListCellModel)_data.get(position);
		viewHolder.mTVTitle.setText(item.getTitle());
		viewHolder.mTVTradeID.setText(item.getTradeId());
		// The money string is scaled by 100 and then truncated to an int, so "1.23" becomes 123.0
		// and is shown as "+123" followed by the unit suffix.
		double m = ArithUtils.mul(StringUtils.toDouble(item.getMoney()), 100.0);
		viewHolder.mTVMoney.setText("+"+(int)m+"个集分宝");
		// The stored time is multiplied by 1000 before formatting, so a value of 1700000000
		// reaches the formatter as 1700000000000.
		viewHolder.mTVTime.setText(DateUtil.getFormatTime(StringUtils.toLong(item.getTime())*1000));
		
		return convertView;
    }
    
    static class ViewHolder{
    	public TextView mTVTitle;
    	public TextView mTVMoney;
    	public TextView mTVTradeID;
    	public TextView mTVTime;
    	
    	public ViewHolder(View view){
    		mTVTitle = (TextView)view.findViewById(R.id.my_taobao_order_title);
    		mTVMoney = (TextView)view.findViewById(R.id.my_taobao_order_money);
    		mTVTradeID = (TextView)view.findViewById(R.id.my_taobao_order_trade_id);
    		mTVTime = (TextView)view.findViewById(R.id.my_taobao_order_time);
    	}
    }
}
