/*
 * Shows the user's current cash and jifenbao balances on two buttons, and each button opens the
 * matching withdrawal screen through UIHelper. The balances are read from AppContext's cached user
 * info in onResume, not in onCreateView, so they refresh each time the screen comes back into
 * view.
 */
package com.galdanex.my.drawmoney;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.data.model.HuigouV1UserInfoModel;
import com.galdanex.app.AppContext;
import com.galdanex.base.BaseFragment;
import com.galdanex.fanli.R;
import com.galdanex.utils.ArithUtils;
import com.galdanex.utils.StringUtils;
import com.galdanex.utils.UIHelper;

public class DrawMoneyFragment extends BaseFragment {
    private Button mBtnDrawCash;
    private Button mBtnDrawJifenbao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.draw_money, container, false);

        /** 控件初始化 */
        initView(mView);

        return mView;
    }

    /**
     * The click handler is set on both buttons, and onClick switches on the view id to decide
     * which screen to open.
     */
    private void initView(View mView) {
        mBtnDrawCash = (Button) mView.findViewById(R.id.draw_cash_button);
        mBtnDrawJifenbao = (Button) mView.findViewById(R.id.draw_jifenbao_button);

        mBtnDrawCash.setOnClickListener(this);
        mBtnDrawJifenbao.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        /** 用户的现金和集分宝数量设置 */
        setUserInfo();
    }

    /**
     * 用户的现金和集分宝数量设置
     */
    private void setUserInfo() {
        HuigouV1UserInfoModel user = AppContext.instance().getUserInfo();
        double cashDouble = StringUtils.toDouble(user.getMoney());
        // The jifenbao value is cut to a whole number before it is multiplied by 100. For example,
        // "12.34" becomes 12 and then 1200, while cash "12.99" is shown as 12.
        double jifenbaoDouble = ArithUtils.mul((int) StringUtils.toDouble(user.getJifenbao()), 100);

        mBtnDrawCash.setText((int) cashDouble + "元    ");
        mBtnDrawJifenbao.setText((int) jifenbaoDouble + "个    ");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.draw_cash_button:
                UIHelper.showDrawCashFragment(getActivity());
                break;
            case R.id.draw_jifenbao_button:
                UIHelper.showDrawJifenbaoFragment(getActivity());
                break;
            default:
                break;
        }
    }
}
