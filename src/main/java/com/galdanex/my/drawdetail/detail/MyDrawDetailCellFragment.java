/*
 * Shows the details of one withdrawal record whose fields all come from the fragment's argument
 * Bundle ("alipay", "money", "addtime", "status", "type"). initView fills the labels once when the
 * view is created. onClick reads the same arguments again to decide what a tap on the status
 * button does. The type value picks between a jifenbao layout and a cash layout. The status value
 * is grouped the same way in both places: 0 and 3 mean processing, 1 means arrived, 2 means
 * cancelled, and anything else means failed.
 */
package com.galdanex.my.drawdetail.detail;

import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdanex.app.AppContext;
import com.galdanex.base.BaseFragment;
import com.galdanex.fanli.R;
import com.galdanex.utils.ArithUtils;
import com.galdanex.utils.DateUtil;
import com.galdanex.utils.StringUtils;
import com.galdanex.utils.UIHelper;

import java.text.DecimalFormat;

public class MyDrawDetailCellFragment extends BaseFragment implements View.OnClickListener {
    private TextView typeTextView;
    private TextView statusTextView;
    private TextView mountTextView;
    private TextView alipayTextView;
    private TextView timeTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.my_draw_detail_cell, container, false);

        /** 控件初始化 */
        initView(mView);
        return mView;
    }

    /**
     * Must run after the arguments are set; getArguments() returning null would throw here.
     * Bundle.getInt returns 0 for a missing key, so a record without "type" falls into the cash
     * branch and one without "status" shows as processing.
     */
    private void initView(View mView) {
        typeTextView = (TextView) mView.findViewById(R.id.my_draw_detail_cell_type_textview);
        statusTextView = (TextView) mView.findViewById(R.id.my_draw_detail_cell_status_textview);
        mountTextView = (TextView) mView.findViewById(R.id.my_draw_detail_cell_mount_textview);
        alipayTextView = (TextView) mView.findViewById(R.id.my_draw_detail_cell_alipay_textview);
        timeTextView = (TextView) mView.findViewById(R.id.my_draw_detail_cell_time_textview);

        Bundle mBundle = getArguments();
        String alipay = mBundle.getString("alipay");
        String money = mBundle.getString("money");
        String addtime = mBundle.getString("addtime");
        int status = mBundle.getInt("status");

        /** 根据 type 判断是集分宝的提现还是现金的提现进行页面刷新 */
        int type = mBundle.getInt("type");
        // Type 1 is a jifenbao withdrawal and every other value is cash. The amount field is
        // stored in yuan, so the jifenbao count is money × 100.
        if(type == 1){
            typeTextView.setText("集分宝");
            // Example: money "12.34" gives 1234.0, which the "0" pattern formats to "1234" and
            // parseInt turns back into 1234. DecimalFormat rounds rather than truncates, which
            // absorbs small floating-point error in the product.
            double mount = ArithUtils.mul(StringUtils.toDouble(money), 100);
            DecimalFormat df = new DecimalFormat("0");
            int jifenbao = Integer.parseInt(df.format(mount));
            mountTextView.setText(jifenbao + "个");

            // Only the three jifenbao help buttons get listeners in this branch; the jifenbao
            // helper block keeps the visibility it has in the layout.
            mView.findViewById(R.id.my_draw_detail_cell_where_jifenbao_go_button).setOnClickListener(this);
            mView.findViewById(R.id.my_draw_detail_cell_what_is_jifenbao_button).setOnClickListener(this);
            mView.findViewById(R.id.my_draw_detail_cell_setting_jifenbao_use_button).setOnClickListener(this);
        }else{
            typeTextView.setText("现金");
            mountTextView.setText(money + "元");

            // The cash branch swaps the helper panels, hiding the jifenbao help and showing the
            // cash help, and only the cash help button is wired.
            mView.findViewById(R.id.my_draw_detail_jifenbao_use_helper).setVisibility(View.GONE);
            mView.findViewById(R.id.my_draw_detail_cash_use_helper).setVisibility(View.VISIBLE);

            mView.findViewById(R.id.my_draw_detail_cell_where_cash_go_button).setOnClickListener(this);
        }

        // Statuses 4 to 7 and any unknown code all fall through to the failed label; onClick
        // splits them further.
        if(status == 0 || status == 3){
            statusTextView.setText("正在处理");
        }else if(status == 1){
            statusTextView.setText("已经到账");
        }else if(status == 2){
            statusTextView.setText("取消提现");
        }else{
            statusTextView.setText("处理失败");
        }

        mView.findViewById(R.id.my_draw_detail_cell_status_button).setOnClickListener(this);
        // An empty account or the value "0" is shown as a blank field instead of the raw value.
        alipayTextView.setText((StringUtils.isEmpty(alipay) || "0".equals(alipay))
                ? "" : alipay);
        // addtime holds epoch seconds, so it is multiplied by 1000 to get the milliseconds
        // DateUtil expects.
        timeTextView.setText(DateUtil.getDateStr(StringUtils.toLong(addtime) * 1000, "yyyy-MM-dd HH:mm:ss"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.my_draw_detail_cell_where_jifenbao_go_button:
                UIHelper.showSimpleBackWebview(getActivity(), "集分宝去哪儿了", "http://shortlink.example/r/VmKP4");
                break;
            case R.id.my_draw_detail_cell_what_is_jifenbao_button:
                UIHelper.showSimpleBackWebview(getActivity(), "什么是集分宝，集分宝有什么用？", "http://shortlink.example/r/cUayb");
                break;
            case R.id.my_draw_detail_cell_setting_jifenbao_use_button:
                UIHelper.showSimpleBackWebview(getActivity(), "怎么设置集分宝优先使用呢？", "http://shortlink.example/r/KAbfT");
                break;
            case R.id.my_draw_detail_cell_where_cash_go_button:
                UIHelper.showSimpleBackWebview(getActivity(), "现金（商城返利）去哪了？", "http://shortlink.example/r/PngOZ");
                break;
            case R.id.my_draw_detail_cell_status_button:
                // The arguments are read again here instead of being kept in fields from initView,
                // so both places must agree on the key names.
                Bundle mBundle = getArguments();
                int type = mBundle.getInt("type"); // 1-集分宝 其他-现金
                int status = mBundle.getInt("status"); // 0、3-处理中 1-已到账 2-取消提现 4-未注册 5-未激活 6-未实名 7-与名字不对应
                String alipay = mBundle.getString("alipay");

                // Uses the same grouping as initView. Processing and cancelled show a toast,
                // arrived opens the help page for the withdrawal type, and every other code opens
                // a dialog.
                if(status == 0 || status == 3){
                    AppContext.showCommonToast("亲，您的提现将在 24 小时内，打入您的支付宝，请留意查收！",
                            getActivity());
                }else if(status == 1){
                    if(type == 1){
                        UIHelper.showSimpleBackWebview(getActivity(), "集分宝去哪儿了", "http://shortlink.example/r/VmKP4");
                    }else{
                        UIHelper.showSimpleBackWebview(getActivity(), "现金（商城返利）去哪了？", "http://shortlink.example/r/PngOZ");
                    }
                }else if(status == 2){
                    AppContext.showCommonToast("亲，您取消了提现!", getActivity());
                }else{
                    String alipayErrorString;
                    // Codes 4 to 7 map to specific account problems. Any other failed code gets a
                    // generic text that is spliced after the account in the message.
                    switch (status){
                        case 4:
                            alipayErrorString = "未注册";
                            break;
                        case 5:
                            alipayErrorString = "未激活";
                            break;
                        case 6:
                            alipayErrorString = "未实名";
                            break;
                        case 7:
                            alipayErrorString = "与名字不对应";
                            break;
                        default:
                            alipayErrorString = "发生未知错误";
                            break;
                    }
                    AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(getActivity())
                            .setTitle("温馨提示")
                            .setMessage("亲，您提现使用的支付宝" + alipay + alipayErrorString + ", 无法正常提取，请参照下面处理方法修改支付宝账号后再重新提取。")
                            .setPositiveButton("点击查看处理方法", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    UIHelper.showSimpleBackWebview(getActivity(), "查看支付宝账号修改", "http://shortlink.example/r/8qwv");
                                }
                            });
                    // A null listener means the negative button only dismisses the dialog.
                    mAlertDialog.setNegativeButton("我知道了", null);
                    mAlertDialog.show();
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
