/*
 * Binds mall order models to rows in a list, showing name, order number, amount with a settlement
 * tag, and time. Rows are recycled through a ViewHolder stored in the row's tag, and items are
 * read from the base adapter's _data list by position.
 */
package com.galdanex.my.mallorder;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.data.model.HuigouV1MallOrderModel;
import com.galdanex.base.ListBaseAdapter;
import com.galdanex.fanli.R;
import com.galdanex.utils.DateUtil;
import com.galdanex.utils.StringUtils;

public class MyMallOrderAdapter extends ListBaseAdapter {
    @SuppressLint("InflateParams")
    @Override
    protected View getRealView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A recycled view without a tag is treated like a missing one and is inflated again, so
        // the cast in the else branch always receives a ViewHolder.
        if (convertView == null || convertView.getTag() == null) {
            // Inflating with a null parent is what the InflateParams suppression above covers.
            convertView = getLayoutInflater(parent.getContext()).inflate(
                    R.layout.my_mall_order_list, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

		final HuigouV1MallOrderModel item = (HuigouV1MallOrderModel) _data
                .get(position);
        vh.mTVName.setText(item.getName());
        vh.mTVOrderSn.setText(item.getOrderSn());

        // Status -1 is shown as invalid in light grey, 2 as settled in dark grey, and every other
        // value as unsettled in orange. The colour must be set in every branch because recycled
        // rows keep the colour from their previous item.
        if(item.getStatus() == -1){
            vh.mTVMoney.setText("+" + item.getMoney() + "元[无效订单]");
            vh.mTVMoney.setTextColor(Color.parseColor("#DDDDDD"));
        }else if(item.getStatus() == 2){
            vh.mTVMoney.setText("+" + item.getMoney() + "元[已结算]");
            vh.mTVMoney.setTextColor(Color.parseColor("#3F3F3F"));
        }else{
            vh.mTVMoney.setText("+" + item.getMoney() + "元[未结算]");
            vh.mTVMoney.setTextColor(Color.parseColor("#FF7B25"));
        }
        // The order time is epoch seconds, so it is converted to milliseconds for DateUtil.
        vh.mTVTime.setText(DateUtil.getFormatTime(StringUtils.toLong(item.getTime())*1000));

        return convertView;
    }

    /**
     * Holds the row's four text views so that findViewById runs only once per inflated row.
     */
    static class ViewHolder {
        public TextView mTVName;
        public TextView mTVMoney;
        public TextView mTVOrderSn;
        public TextView mTVTime;

        public ViewHolder(View view) {
            this.mTVName = (TextView) view.findViewById(R.id.my_mall_order_name);
            this.mTVMoney = (TextView) view.findViewById(R.id.my_mall_order_money);
            this.mTVOrderSn = (TextView) view.findViewById(R.id.my_mall_order_order_sn);
            this.mTVTime = (TextView) view.findViewById(R.id.my_mall_order_time);
        }
    }
}
