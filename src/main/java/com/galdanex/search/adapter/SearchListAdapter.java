/*
 * Binds one search result per list row. getRealView reuses or inflates a row and its ViewHolder,
 * then fills in the title, price, monthly sales, shop name, image and a rebate label from the
 * HuigouV1TaobaoSearchModel at that position in _data. The rebate label is set through setFanli.
 * Every branch sets the label colour, typeface and icon visibility, so a recycled row keeps
 * nothing from its previous item.
 */
package com.galdanex.search.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.data.model.HuigouV1TaobaoSearchModel;
import com.galdanex.base.ListBaseAdapter;
import com.galdanex.fanli.R;
import com.galdanex.ui.RoundCornerImage;
import com.galdanex.utils.StringUtils;

public class SearchListAdapter extends ListBaseAdapter {

    @Override
    protected View getRealView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A recycled row is reused only when it carries a holder tag. Otherwise a fresh row is
        // inflated and tagged, so later calls skip the findViewById lookups.
        if (null != convertView && null != convertView.getTag()) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.v3_item_search, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        // 取出当前位置的数据
        HuigouV1TaobaoSearchModel model = (HuigouV1TaobaoSearchModel) _data.get(position);
        // Super items get leading spaces in the title and show the super icon. Both are switched
        // back for ordinary items, because rows are recycled.
        if (model.getIs_super() == 1) {
            viewHolder.mName.setText("             " + model.getTitle());
            viewHolder.mRebateSuperIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mName.setText(model.getTitle());
            viewHolder.mRebateSuperIcon.setVisibility(View.GONE);
        }
        viewHolder.mDiscountPrice.setText("￥" + model.getPromotion_price());
        viewHolder.mVolume.setText("月售" + model.getVolume());
        viewHolder.mNick.setText(model.getNick());

        // The image is cleared when no URL is given, so a recycled row does not keep the previous
        // item's picture.
        if (!StringUtils.isEmpty(model.getPic_url())) {
            viewHolder.mImage.setTaobaoUrl(model.getPic_url());
        } else {
            viewHolder.mImage.setImageDrawable(null);
        }

        if ("true".equals(model.getCommission_rate())) {
            setFanli(viewHolder, true, "有返利");
            viewHolder.mIconFanli.setVisibility(View.GONE);
            viewHolder.mFanli.setTypeface(null, Typeface.NORMAL);
        } else if ("true".equals(model.getCommission_rate())) {
            setFanli(viewHolder, false, "无返利");
        } else if (StringUtils.toDouble(model.getCommission_rate()) > 0) //正常商品
        {
            // The rebate is 70% of the commission rate applied to the promotion price. For
            // example, rate "20" gives rat = 20*0.7/100 = 0.14, and price "100" then gives fl =
            // 100*0.14/100 = 0.14, shown as "0.14".
            double rat = StringUtils.toDouble(model.getCommission_rate()) * 0.7 / 100;
            double fl = StringUtils.toDouble(model.getPromotion_price()) * rat / 100;
            setFanli(viewHolder, true, String.format("%.2f", fl));
            viewHolder.mIconFanli.setVisibility(View.VISIBLE);
            viewHolder.mFanli.setTypeface(null, Typeface.BOLD);
        } else {
            setFanli(viewHolder, false, "无返利");
        }

        // 调试
        Log.d("SearchListAdapter", "getRealView: " + model.getTitle() + "\nid:" + model.getId());
        return convertView;
    }

    /**
     * Sets the rebate text. With a rebate it only turns the text red and leaves typeface and icon
     * to the caller; without one it also greys the text, resets the typeface to normal and hides
     * the icon.
     */
    private void setFanli(ViewHolder view, boolean hasFanli, String hint) {
        if (hasFanli) {
            view.mFanli.setTextColor(Color.parseColor("#FF0000"));
            view.mFanli.setText(hint);
        } else {
            view.mFanli.setTextColor(Color.parseColor("#CCCCCC"));
            view.mFanli.setText(hint);
            view.mFanli.setTypeface(null, Typeface.NORMAL);
            view.mIconFanli.setVisibility(View.GONE);
        }
    }

    static class ViewHolder {
        public TextView mName; // 商品标题
        public TextView mDiscountPrice; // 优惠价
        public TextView mVolume; //月销量
        public TextView mNick; // 掌柜
        public TextView mFanli;
        public RoundCornerImage mImage;
        public TextView mrebate;
        public ImageView mRebateSuperIcon;
        public ImageView mIconFanli;

        /**
         * Looks up each child view once per inflated row of the v3_item_search layout.
         */
        public ViewHolder(View convertView) {
            mName = (TextView) convertView.findViewById(R.id.item_name);
            mRebateSuperIcon = (ImageView) convertView.findViewById(R.id.taobao_search_rebate_super_image);
            mDiscountPrice = (TextView) convertView.findViewById(R.id.item_xianjia);
            mIconFanli = (ImageView) convertView.findViewById(R.id.item_icon_fanli);
            mVolume = (TextView) convertView.findViewById(R.id.item_xiaoliang);
            mNick = (TextView) convertView.findViewById(R.id.item_dianpu);
            mFanli = (TextView) convertView.findViewById(R.id.item_fanli);
            mImage = (RoundCornerImage) convertView.findViewById(R.id.item_image);
        }
    }
}
