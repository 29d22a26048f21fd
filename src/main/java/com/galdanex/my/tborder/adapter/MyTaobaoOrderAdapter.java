/*
 * Binds each order model from the base adapter's _data list into an order card: a header with the
 * order id and a status-driven action button, a middle section with one inflated row per auction
 * info entry, and a footer date chosen by order status. Clicks on the header button and on each
 * item row build a signed URL from the stored uid and sessionKey and open it in
 * ComplexBackActivity; statuses the switch does not recognise trigger an app update check instead.
 * pageType, set by the caller, selects between the two rebate label variants.
 */
package com.galdanex.my.tborder.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.data.model.HuigouV3TaobaoOrderAuctionInfoModel;
import com.data.model.HuigouV3TaobaoOrderModel;
import com.galdanex.activity.base.ComplexBackActivity;
import com.galdanex.app.AppContext;
import com.galdanex.base.ListBaseAdapter;
import com.galdanex.fanli.R;
import com.galdanex.model.SimpleBackPage;
import com.galdanex.ui.RoundCornerImage;
import com.galdanex.utils.CyptoUtils;
import com.galdanex.utils.StringUtils;
import com.galdanex.utils.TDevice;
import com.galdanex.utils.UIHelper;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 淘宝订单Adapter
 */
@SuppressWarnings("rawtypes")
public class MyTaobaoOrderAdapter extends ListBaseAdapter {


    /**
     * 1 gives the short rebate label and any other value the estimated-rebate label; 0 also shows
     * the question icon next to a rebate that is not positive.
     */
    public int pageType = 1;
    @Override
    protected float cellHight() {
        return TDevice.dpToPixel(200);
    }

    @SuppressLint("InflateParams")
    @Override
    protected View getRealView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView only when it carries a ViewHolder tag; otherwise inflates the card
        // layout and caches its subviews in a new holder stored as the tag.
        ViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.my_taobao_order, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final HuigouV3TaobaoOrderModel item = (HuigouV3TaobaoOrderModel) _data.get(position);
        holder.taobaoOrderHeaderOrderNum.setText(item.getOrder_id());

        // The separator above the card is hidden only for the first row, so the list starts
        // without a gap.
        if (position == 0)  holder.taobaoOrderCellSeperate.setVisibility(View.GONE);
        else holder.taobaoOrderCellSeperate.setVisibility(View.VISIBLE);

        // Gray text and gray border are the defaults, and statuses -2 and -1 rely on them because
        // they set only the text; statuses 1 and 2 are the only ones switched to red text and red
        // border.
        String buttonText = "";
        int buttonTextColor = 0xFFAAAAAA;
        Drawable buttonBackDrawable = parent.getContext().getResources().getDrawable(R.drawable.shape_btn_gray_border);
        // Example: status 2 shows the confirm-receipt label in red, while 0, 7 or -4 fall to
        // default and show the unrecognised label.
        switch (item.getOrder_status()) {
            case -3:
                buttonText = "点击申诉";
                buttonTextColor = 0xFFAAAAAA;
                buttonBackDrawable = parent.getContext().getResources().getDrawable(R.drawable.shape_btn_gray_border);
                break;
            case -2:
                buttonText = "订单关闭";
                break;
            case -1:
                buttonText = "订单关闭";
                break;
            case 1:
                buttonText = "点击付款";
                buttonTextColor = 0xFFEE6363;
                buttonBackDrawable = parent.getContext().getResources().getDrawable(R.drawable.shape_btn_red_border);
                break;
            case 2:
                buttonText = "确认收货";
                buttonTextColor = 0xFFEE6363;
                buttonBackDrawable = parent.getContext().getResources().getDrawable(R.drawable.shape_btn_red_border);
                break;
            case 3:
                buttonText = "查看详情";
                buttonTextColor = 0xFFAAAAAA;
                buttonBackDrawable = parent.getContext().getResources().getDrawable(R.drawable.shape_btn_gray_border);
                break;
            case 4:
                buttonText = "维权订单";
                buttonTextColor = 0xFFAAAAAA;
                buttonBackDrawable = parent.getContext().getResources().getDrawable(R.drawable.shape_btn_gray_border);
                break;
            case 5:
                buttonText = "等待结算";
                buttonTextColor = 0xFFAAAAAA;
                buttonBackDrawable = parent.getContext().getResources().getDrawable(R.drawable.shape_btn_gray_border);
                break;
            case 6:
                buttonText = "维权中";
                buttonTextColor = 0xFFAAAAAA;
                buttonBackDrawable = parent.getContext().getResources().getDrawable(R.drawable.shape_btn_gray_border);
                break;
            default:
                buttonText = "无法识别";
                buttonTextColor = 0xFFAAAAAA;
                buttonBackDrawable = parent.getContext().getResources().getDrawable(R.drawable.shape_btn_gray_border);
        }
        holder.taobaoOrderHeaderButton.setText(buttonText);
        holder.taobaoOrderHeaderButton.setTextColor(buttonTextColor);
        // setBackground exists only from API 16 (JELLY_BEAN), so older devices use
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            holder.taobaoOrderHeaderButton.setBackground(buttonBackDrawable);
        else
            holder.taobaoOrderHeaderButton.setBackgroundDrawable(buttonBackDrawable);

        // A new listener is attached on every bind and captures this call's item and parent, so a
        // recycled card acts on the order it currently shows.
        holder.taobaoOrderHeaderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These are exactly the statuses that reached the default branch above; the click
                // runs an update check and opens no page.
                if (item.getOrder_status() > 6 || item.getOrder_status() == 0 || item.getOrder_status() < -3) {// 点击无法识别,再次请求版本更新
                    UIHelper.checkAppUpdate((Activity) parent.getContext());
                    return;
                }
                String order_id = item.getOrder_id();
                String uid = AppContext.instance().getUserInfo("user.uid");
                String sessionKey = AppContext.instance().getUserInfo("user.sessionKey");
                // The sign is the 32-character MD5 string of uid, order id and sessionKey
                // concatenated in that order, sent as the sign parameter next to uid and order_id.
                String sign = CyptoUtils.getMD5String32(uid + order_id + sessionKey);
                Bundle bundle = new Bundle();
                // BUNDLE_KEY_PAGE tells ComplexBackActivity to host the web view page, and
                // BUNDLE_KEY_ARGS carries the url and title set below.
                Intent intent = new Intent(parent.getContext(), ComplexBackActivity.class);
                intent.putExtra("BUNDLE_KEY_PAGE", SimpleBackPage.SIMPLE_BACK_WEBVIEW.getValue());
                // Statuses 3, 5 and -3 each open their own signed page with a matching title; the
                // other recognised statuses (-2, -1, 1, 2, 4, 6) go to UIHelper.showTaokePage with
                // an external order detail URL built from the order id alone.
                switch (item.getOrder_status()) {
                    case 3:
                        bundle.putString("url", "https://rebate-helper.example/r/WIEdw" + "?uid=" + uid + "&order_id=" + order_id + "&sign=" + sign);
                        bundle.putString("title", "详情");
                        intent.putExtra("BUNDLE_KEY_ARGS", bundle);
                        parent.getContext().startActivity(intent);
                        return;
                    case 5:
                        bundle.putString("url", "https://rebate-helper.example/r/xvDiC" + "?uid=" + uid + "&order_id=" + order_id + "&sign=" + sign);
                        bundle.putString("title", "等待结算");
                        intent.putExtra("BUNDLE_KEY_ARGS", bundle);
                        parent.getContext().startActivity(intent);
                        return;
                    case -3:
                        bundle.putString("url", "https://rebate-helper.example/r/AqkcB" + "?uid=" + uid + "&order_id=" + order_id + "&sign=" + sign);
                        bundle.putString("title", "申诉");
                        intent.putExtra("BUNDLE_KEY_ARGS", bundle);
                        parent.getContext().startActivity(intent);
                        return;
                    default:
                        UIHelper.showTaokePage((Activity) parent.getContext(), "http://h5.m.taobao.com/mlapp/odetail.html?bizOrderId=" + item.getOrder_id());
                }
            }
        });
        // The container is emptied first because a recycled card still holds the previous order's
        // rows; one row is then inflated per auction info, so an order with three items gets three
        // rows.
        final List<HuigouV3TaobaoOrderAuctionInfoModel> auctionInfos = item.getAuction_infos();
        holder.taobaoOrderMiddleLayout.removeAllViews();
        for (int i = 0; i < auctionInfos.size(); i++) {
            LinearLayout middleLayout = (LinearLayout) getLayoutInflater(parent.getContext()).inflate(R.layout.my_taobao_order_middle, null);
            middleLayout.setTag(auctionInfos.get(i).getNum_iid()+"");
            RoundCornerImage taobaoOrderMainImageView = (RoundCornerImage) middleLayout.findViewById(R.id.my_taobao_order_middle_image);
            TextView taobaoOrderMainTitle = (TextView) middleLayout.findViewById(R.id.my_taobao_order_middle_text_title);
            TextView taobaoOrderMainPrice = (TextView) middleLayout.findViewById(R.id.my_taobao_order_middle_text_price);
            TextView taobaoOrderMainAmount = (TextView) middleLayout.findViewById(R.id.my_taobao_order_middle_text_amount);
            TextView taobaoOrderMainRebateLeft = (TextView) middleLayout.findViewById(R.id.my_taobao_order_middle_text_rebate_left);
            TextView taobaoOrderMainRebate = (TextView) middleLayout.findViewById(R.id.my_taobao_order_middle_text_rebate);
            ImageView taobaoOrderQuestionImage = (ImageView) middleLayout.findViewById(R.id.my_taobao_order_middle_text_rebate_question_icon);

            String imageUrl = auctionInfos.get(i).getPict_url();
            // URLs containing the app's own host string load through setImageUrlWithOnCrop, all
            // others through setTaobaoUrl.
            if (imageUrl.contains("rebate-helper.example"))
                taobaoOrderMainImageView.setImageUrlWithOnCrop(imageUrl);
            else taobaoOrderMainImageView.setTaobaoUrl(imageUrl);
            taobaoOrderMainTitle.setText(auctionInfos.get(i).getTitle());
            // amount never drops below 1, so the division never uses zero, and a zero or negative
            // amount shows as x1; price is pay_price divided by that amount.
            int amount = 1;
            if (auctionInfos.get(i).getAmount() > 1)
                amount = auctionInfos.get(i).getAmount();
            DecimalFormat df = new DecimalFormat("###.00");
            double price = auctionInfos.get(i).getPay_price() / amount;

            // The ###.00 pattern prints no leading zero, so 0.5 formats as .50; prices under 1 get
            // a 0 prefixed, giving ¥ 0.50, while 12.5 gives ¥ 12.50.
            if (price < 1)
                taobaoOrderMainPrice.setText("\u00a5 0" + df.format(price));
            else taobaoOrderMainPrice.setText("\u00a5 " + df.format(price));
            taobaoOrderMainAmount.setText(" x" + amount);

            if (pageType == 1) taobaoOrderMainRebateLeft.setText("返:");
            else taobaoOrderMainRebateLeft.setText("预计返:");

            // The first matching case wins: an invalid order (-3), an item with detail status 6
            // inside a status-6 order, an item whose num_iid toLong result is 0, an item with
            // is_ju -1 that shows the amount, and otherwise the no-rebate label; every case but
            // the amount case hides the value view.
            if (item.getOrder_status() == -3) {
                taobaoOrderMainRebateLeft.setText("无效订单");
                taobaoOrderMainRebate.setVisibility(View.INVISIBLE);
            } else if (item.getOrder_status() == 6 && auctionInfos.get(i).getDetail_order_status() == 6) {
                taobaoOrderMainRebateLeft.setText("维权订单返利将减少");
                taobaoOrderMainRebate.setVisibility(View.INVISIBLE);
            } else if (StringUtils.toLong(auctionInfos.get(i).getNum_iid()) == 0) {
                taobaoOrderMainRebateLeft.setText("返利获取中……");
                taobaoOrderMainRebate.setVisibility(View.INVISIBLE);
            } else if (auctionInfos.get(i).getIs_ju() == -1) {
                taobaoOrderMainRebateLeft.setVisibility(View.VISIBLE);
                taobaoOrderMainRebate.setVisibility(View.VISIBLE);
                double jifenbaoDouble = auctionInfos.get(i).getRebate_money();
                if (jifenbaoDouble > 0) {
                    // Same leading-zero repair as the price: 0.35 formats as .35 and becomes 0.35,
                    // while 2.1 becomes 2.10.
                    String jifenbao = "" + df.format(jifenbaoDouble);
                    if (jifenbao.startsWith(".")) jifenbao = "0" + jifenbao;
                    taobaoOrderMainRebate.setText(jifenbao);
                } else {
                    taobaoOrderMainRebate.setText("0.0");
                    // With pageType 0 and no positive rebate, the value gets trailing spaces and
                    // the question icon is shown at 16dp square, sized in pixels from the density
                    // (16 × 2.0 = 32px on a density-2 screen).
                    if (pageType == 0) {
                        taobaoOrderMainRebate.setText("0.0  ");
                        ViewGroup.LayoutParams layoutParams = taobaoOrderQuestionImage.getLayoutParams();
                        layoutParams.width = (int) (16 * TDevice.getDensity());
                        layoutParams.height = (int) (16 * TDevice.getDensity());
                        taobaoOrderQuestionImage.setLayoutParams(layoutParams);
                        taobaoOrderQuestionImage.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                taobaoOrderMainRebateLeft.setText("聚划算无返利");
                taobaoOrderMainRebate.setVisibility(View.INVISIBLE);
            }

            // Tapping any item row opens the same signed detail page for the whole order whatever
            // its status; uid and sessionKey are read at click time, not at bind time.
            middleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String uid = AppContext.instance().getUserInfo("user.uid");
                    String sessionKey = AppContext.instance().getUserInfo("user.sessionKey");
                    String sign = CyptoUtils.getMD5String32(uid + item.getOrder_id() + sessionKey);
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent(parent.getContext(), ComplexBackActivity.class);
                    intent.putExtra("BUNDLE_KEY_PAGE", SimpleBackPage.SIMPLE_BACK_WEBVIEW.getValue());
                    bundle.putString("url", "https://rebate-helper.example/r/WIEdw" + "?uid=" + uid + "&order_id=" + item.getOrder_id() + "&sign=" + sign);
                    bundle.putString("title", "详情");
                    intent.putExtra("BUNDLE_KEY_ARGS", bundle);
                    parent.getContext().startActivity(intent);
                }
            });
            holder.taobaoOrderMiddleLayout.addView(middleLayout);
        }

        // The three times are treated as seconds and multiplied by 1000 into milliseconds for
        // SimpleDateFormat, e.g. 1500000000 becomes 1500000000000.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Long createTime = StringUtils.toLong(item.getCreate_time()) * 1000;
        Long confirmTime = StringUtils.toLong(item.getConfirm_time()) * 1000;
        Long rebateAvaliableTime = StringUtils.toLong(item.getRebate_avaliable_time()) * 1000;
        long currentTime = System.currentTimeMillis();
        // Invalid (-3) and status-4 orders show the confirm date, status 3 shows whether the
        // rebate can be taken yet, and every other status shows the creation date.
        if (item.getOrder_status() == -3 || item.getOrder_status() == 4) {
            holder.taobaoOrderFooterOrderTimeTitle.setText("确认时间：");
            holder.taobaoOrderFooterOrderTime.setText(sdf.format(confirmTime));
            holder.taobaoOrderFooterOrderTime.setTextColor(0xFF9A9A9A);
        } else if (item.getOrder_status() == 3) {
            holder.taobaoOrderFooterOrderTimeTitle.setText("返利状态：");
            // Compared against the device clock: once it passes rebate_avaliable_time the
            // available label shows in gray, before that the date shows in red with the
            // later-available suffix.
            if (currentTime > rebateAvaliableTime) {
                holder.taobaoOrderFooterOrderTime.setText("已可取");
                holder.taobaoOrderFooterOrderTime.setTextColor(0xFF9A9A9A);
            } else {
                holder.taobaoOrderFooterOrderTime.setText(sdf.format(rebateAvaliableTime) + " 后可取");
                holder.taobaoOrderFooterOrderTime.setTextColor(Color.RED);
            }
        } else {
            holder.taobaoOrderFooterOrderTimeTitle.setText("下单时间：");
            holder.taobaoOrderFooterOrderTime.setText(sdf.format(createTime));
            holder.taobaoOrderFooterOrderTime.setTextColor(0xFF9A9A9A);
        }
        return convertView;
    }

    /**
     * Holds the card's fixed subviews, found once at inflation, so rebinding a recycled card skips
     * the findViewById lookups.
     */
    static class ViewHolder {
        public TextView taobaoOrderHeaderOrderNum;
        public Button taobaoOrderHeaderButton;
        public LinearLayout taobaoOrderCellSeperate;
        public LinearLayout taobaoOrderMiddleLayout;
        public TextView taobaoOrderFooterOrderTime;
        public TextView taobaoOrderFooterOrderTimeTitle;

        public ViewHolder(View view) {
            taobaoOrderHeaderOrderNum = (TextView) view.findViewById(R.id.my_taobao_order_header_ordernum);
            taobaoOrderHeaderButton = (Button) view.findViewById(R.id.my_taobao_order_header_button);
            taobaoOrderCellSeperate = (LinearLayout) view.findViewById(R.id.my_taobao_order_cell_seperate);
            taobaoOrderMiddleLayout = (LinearLayout) view.findViewById(R.id.my_taobao_order_middle_layout);
            taobaoOrderFooterOrderTime = (TextView) view.findViewById(R.id.my_taobao_order_footer_ordertime);
            taobaoOrderFooterOrderTimeTitle = (TextView) view.findViewById(R.id.my_taobao_order_footer_ordertime_title);
        }
    }
}
