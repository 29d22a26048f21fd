/*
 * Shows the logged-in user's profile and balances on a "my account" screen, and routes taps to the
 * account, order, billing, help and withdrawal pages. Each resume checks the login state in
 * AppContext: a logged-in user gets the cached profile drawn at once and then a fresh copy fetched
 * from the server. A user who is not logged in is sent to the login page. If they come back still
 * logged out, the host tab is switched back. getUserInfo posts a signed request through Retrofit,
 * saves the returned model into AppContext, and redraws through setUserInfo, which reads that
 * saved copy. A failed request is retried once over the degraded connection.
 */
package com.galdanex.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.data.api.HuigouV1UserInfoGetApiService;
import com.data.model.HuigouV1UserAccessModel;
import com.data.model.HuigouV1UserInfoModel;
import com.data.response.HuigouV1UserInfoGetResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.galdanex.activity.MainActivity;
import com.galdanex.api.ApiClientHelper;
import com.galdanex.app.AppContext;
import com.galdanex.base.BaseApplication;
import com.galdanex.base.BaseFragment;
import com.galdanex.fanli.R;
import com.galdanex.share.ShareUtil;
import com.galdanex.ui.AvatarView;
import com.galdanex.ui.dialog.CommonDialog;
import com.galdanex.ui.dialog.DialogHelper;
import com.galdanex.utils.CyptoUtils;
import com.galdanex.utils.StringUtils;
import com.galdanex.utils.TDevice;
import com.galdanex.utils.TLog;
import com.galdanex.utils.UIHelper;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Fragment behind the account tab; every clickable view is wired to this fragment's onClick, which
 * checks login before navigating anywhere except settings.
 */
public class MyFragment extends BaseFragment {

    private TextView mTVname;
    private TextView mTVMoneyWaitForDraw;
    private TextView mTVMoneyCanDraw;
    private TextView myTVAllSaveMoney;
    private AvatarView mAvatar;
    private TextView myTVAddUserInfo;
    private ImageView addInfoAlertIcon;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set when onResume opens the login page, so the next resume can tell that the user came back
     * from login without logging in.
     */
    private boolean isResumeFromLoginPage;
    /**
     * Shared by every callback in this fragment to turn the raw JsonObject body into
     * HuigouV1UserInfoGetResponse.
     */
    private Gson gson = new Gson();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The settings button is wired here rather than in initView; onClick lets it through even
        // when logged out.
        View view = inflater.inflate(R.layout.my_viewpage_fragment, container, false);
        View btnSeting = view.findViewById(R.id.btnSetting);
        btnSeting.setOnClickListener(this);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mAvatar = (AvatarView) view.findViewById(R.id.userAvatar);
        mTVname = (TextView) view.findViewById(R.id.userName);
        mTVMoneyWaitForDraw = (TextView) view.findViewById(R.id.moneyWaitForTV);
        mTVMoneyCanDraw = (TextView) view.findViewById(R.id.moneyCanBeDrawTV);
        myTVAllSaveMoney = (TextView) view.findViewById(R.id.moneyAllSaveTV);
        myTVAddUserInfo = (TextView) view.findViewById(R.id.addUserInfo);
        addInfoAlertIcon = (ImageView) view.findViewById(R.id.addUserInfoIcon);

        view.findViewById(R.id.my_taobao_order_layout).setOnClickListener(this);
        view.findViewById(R.id.my_mall_order_layout).setOnClickListener(this);
        view.findViewById(R.id.my_draw_detail_layout).setOnClickListener(this);
        view.findViewById(R.id.my_bill_detail_layout).setOnClickListener(this);
        view.findViewById(R.id.my_question_layout).setOnClickListener(this);
        view.findViewById(R.id.my_feedback_layout).setOnClickListener(this);
        view.findViewById(R.id.my_servicer_layout).setOnClickListener(this);
        view.findViewById(R.id.my_recommend_layout).setOnClickListener(this);
        view.findViewById(R.id.drawMoneyLayout).setOnClickListener(this);
        view.findViewById(R.id.userInfoLayout).setOnClickListener(this);
        mAvatar.setOnClickListener(this);

        // Swiping down calls userDidLogin, which reads the stored login info. This assumes the
        // user is logged in whenever refresh can be triggered.
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                userDidLogin();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // isLogin also shows or hides the user name as a side effect, so the header matches the
        // login state before anything is drawn.
        if (isLogin()) {
            // Draws the cached profile immediately so the screen is not blank while userDidLogin
            // fetches the fresh copy.
            setUserInfo();
            userDidLogin();
        } else {
            // Example: on the first logged-out resume the flag is false, so the login page opens
            // and the flag becomes true. If the user backs out of login, the next resume sees
            // true, clears it and switches MainActivity back to its last tab instead of reopening
            // login.
            if (isResumeFromLoginPage) {
                isResumeFromLoginPage = false;
                MainActivity activity = (MainActivity) getActivity();
                activity.getTabHost().setCurrentTab(activity.getTabHostLastIndex());
                return;
            }
            UIHelper.showLogin(getActivity());
            isResumeFromLoginPage = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Returns AppContext's login flag, and hides mTVname when logged out or shows it when logged
     * in.
     */
    private boolean isLogin() {
        boolean isLogin = true;
        if (!AppContext.instance().isLogin()) {
            mTVname.setVisibility(View.GONE);
            isLogin = false;
        } else {
            mTVname.setVisibility(View.VISIBLE);
        }
        return isLogin;
    }

    /**
     * Takes uid and session key from the stored login model and starts a normal, non-degraded
     * fetch; getUserInfo falls back to degraded on failure.
     */
    private void userDidLogin() {
        HuigouV1UserAccessModel ubc = AppContext.instance().getLoginInfo();
        int uid = ubc.getUid();
        String sessionKey = ubc.getSession_key();
        getUserInfo(uid, sessionKey, false);
    }

    /**
     * Returns false without touching views when the fragment is not attached, because getResources
     * below needs an attached fragment and late network callbacks can arrive after detach.
     */
    private boolean setUserInfo() {
        if (!isAdded()) {
            return false;
        }
        HuigouV1UserInfoModel user = AppContext.instance().getUserInfo();

        String userName = user.getUsername();
        String avatarUrl = user.getAvatar();
        double cashDouble = StringUtils.toDouble(user.getMoney());
        double jifenbaoDouble = StringUtils.toDouble(user.getJifenbao());
        double amoneyDouble = StringUtils.toDouble(user.getAmoney());
        double amoney2Double = StringUtils.toDouble(user.getAmoney2());

        if (!StringUtils.isEmpty(avatarUrl)) {
            mAvatar.setAvatarUrl(avatarUrl);
        } else {
            mAvatar.setImageResource(R.drawable.ic_default_avatar);
        }

        if (!TextUtils.isEmpty(userName)) {
            mTVname.setText(userName + "");
        } else {
            mTVname.setText("");
        }

        String qq = AppContext.instance().getUserInfo("user.qq");
        String tbusername = AppContext.instance().getUserInfo("user.tbusername");
        String wid = AppContext.instance().getUserInfo("user.wid");
        String alipay = AppContext.instance().getUserInfo("user.alipay");
        String mobile = AppContext.instance().getUserInfo("user.mobile");
        String email = AppContext.instance().getUserInfo("user.email");

        // If any one of the six stored contact fields is empty, a prompt to complete the profile
        // and a hint icon are shown. Only when all six are present does the line show the mobile
        // number with a phone icon.
        if (StringUtils.isEmpty(qq)
                || StringUtils.isEmpty(tbusername)
                || StringUtils.isEmpty(wid)
                || StringUtils.isEmpty(alipay)
                || StringUtils.isEmpty(mobile)
                || StringUtils.isEmpty(email)
                ) {
            myTVAddUserInfo.setText("您的个人资料不完善，请尽快完善");
            addInfoAlertIcon.setImageDrawable(getResources().getDrawable(R.drawable.hint_icon));
        } else {
            myTVAddUserInfo.setText(mobile);
            addInfoAlertIcon.setImageDrawable(getResources().getDrawable(R.drawable.phone_icon));
        }
        // Whole amounts can be withdrawn; the fractional parts and pending amounts await settlement
        mTVMoneyCanDraw.setText(((int) jifenbaoDouble + (int) cashDouble) + ".00");
        // Example: jifenbao 12.34, money 5.80, amoney 1.00 and amoney2 0.50 show 17.00 as
        // withdrawable, and 0.34 + 0.80 + 1.00 + 0.50 = 2.64 as pending.
        double moneyWaitingFor = (jifenbaoDouble - (int) jifenbaoDouble) + (cashDouble - (int) cashDouble) + amoneyDouble + amoney2Double;
        // "%.2f" rounds the pending sum to two decimals for display only; the withdrawable figure
        // is a truncated integer sum with ".00" appended.
        mTVMoneyWaitForDraw.setText("可提现，" + String.format("%.2f", moneyWaitingFor) + " 待结算");
        myTVAllSaveMoney.setText("惠购已累计为您返利 " + user.getFanli() + " 元");

        // Pull-to-refresh is enabled here, after user info has been drawn at least once. This
        // method returns false only when the fragment is no longer attached.
        refreshLayout.setEnabled(true);
        return true;
    }

    @Override
    public void onClick(View v) {
        // Settings is handled before the login check so it stays reachable while logged out.
        if (v.getId() == R.id.btnSetting) {
            UIHelper.showSystemSetting(getActivity());
            return;
        }

        // Every other target needs a session, so a logged-out tap goes to the login page instead.
        if (!isLogin()) {
            UIHelper.showLogin(getActivity());
            return;
        }

        switch (v.getId()) {
            // Tapping the info row or the avatar both open the same account settings page.
            case R.id.userInfoLayout:
                UIHelper.showMyAccountSetting(this.getActivity());
                break;
            case R.id.userAvatar:
                UIHelper.showMyAccountSetting(this.getActivity());
                break;
            case R.id.drawMoneyLayout:
                UIHelper.showDrawMoneyFragment(this.getActivity());
                break;
            case R.id.my_taobao_order_layout:
                UIHelper.showMyTaobaoOrder(this.getActivity(), 0);
                break;
            case R.id.my_mall_order_layout:
                UIHelper.showMyMallOrder(this.getActivity());
                break;
            case R.id.my_draw_detail_layout:
                UIHelper.showMyDrawDetail(this.getActivity());
                break;
            case R.id.my_bill_detail_layout:
                UIHelper.showMyBillDetail(this.getActivity());
                break;
            case R.id.my_feedback_layout: {
                // Unlike getUserInfo, this reads uid and session key as strings from AppContext's
                // key-value store, not from the login model.
                String uid = AppContext.instance().getUserInfo("user.uid");
                String sessionKey = AppContext.instance().getUserInfo("user.sessionKey");
                // The page is signed with CyptoUtils.getMD5String32 over uid followed by session
                // key. Only uid and this sign go into the URL; the session key itself is not sent.
                String sign = CyptoUtils.getMD5String32(uid + sessionKey);
                String url = "https://www.rebate.example/r/GSN9a?uid=" + uid + "&sign=" + sign;
                UIHelper.showSimpleBackWebview(getActivity(), "意见反馈", url);
            }
            break;
            case R.id.my_question_layout:
                UIHelper.showCommonQuestion(this.getActivity());
                break;
            case R.id.my_servicer_layout:
                dialPhone();
                break;
            case R.id.my_recommend_layout:
                UIHelper.showRecommendWeb(this.getActivity());
                break;
        }

    }

    /**
     * When useHttpDegrade is false the call goes through the normal Retrofit instance, and
     * onFailure calls back in with true. The second call is the last attempt, because its failure
     * branch does not recurse.
     */
    public void getUserInfo(final int uid, final String sessionKey, final boolean useHttpDegrade) {
        // The field list is sent as is and is also part of the signature, so changing it changes
        // the sign value the server checks.
        String fields = "id,username,gender,avatar,money,jifenbao,wid,wx_name,rr_id,openid,tbusername,regtime,loginnum,lastlogintime,lasttixian,alipay,email,amoney,amoney2,dengji,recommend_num,total_reward,qq,mobile,backstatus";
        // The signature concatenates uid, the field string and the session key in that order, with
        // no separators.
        String sign = CyptoUtils.getMD5String32(uid + fields + sessionKey);

        HuigouV1UserAccessModel ubc = AppContext.instance().getLoginInfo();

        Map<String, String> map = new HashMap<>();
        // The uid sent here is read again from the stored login model, not from the uid parameter
        // that went into the signature.
        map.put("uid", "" + ubc.getUid());
        map.put("fields", fields);
        map.put("sign", sign);

        // BaseApplication supplies the Retrofit instance for the requested mode; the call itself
        // is the same in both modes.
        Retrofit retrofit = BaseApplication.getRetrofit(useHttpDegrade);
        HuigouV1UserInfoGetApiService apiService = retrofit.create(HuigouV1UserInfoGetApiService.class);
        Call<JsonObject> call = apiService.getUserInfo(ApiClientHelper.getUserAgent(), map);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    // A null body makes Gson return null and result.getStatus() throws. That lands
                    // in the catch, which redraws from cached data and reports the failure.
                    HuigouV1UserInfoGetResponse result = gson.fromJson(response.body(), HuigouV1UserInfoGetResponse.class);

                    // Only "success" replaces the stored profile. "error" shows the server's
                    // message; any other status changes nothing, but the spinner is still stopped
                    // below.
                    if ("success".equals(result.getStatus())) {
                        HuigouV1UserInfoModel uic = result.data;
                        AppContext.instance().saveUserInfo(uic);
                        setUserInfo();
                    } else if ("error".equals(result.getStatus())) {
                        AppContext.showCommonToast(result.getMsg() + "", MyFragment.this.getActivity());
                    }
                } catch (Exception e) {
                    setUserInfo();
                    AppContext.showCommonToast(R.string.error_data_trans, MyFragment.this.getActivity());

                    // Logs the request map, the raw body and the exception, so parse failures can
                    // be matched to the request that caused them.
                    TLog.tractError(
                            "获取用户信息失败",
                            "/v1/member/info",
                            new Gson().toJson(map),
                            "message:数据解析失败 \n\nresponse:" + response.body() + "\n\nexception:" + e.toString()
                    );
                }
                // Runs after both the success and the exception paths, so the refresh spinner
                // stops whatever the response contained.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Retry once over the degraded connection before reporting a network error
                if (!useHttpDegrade) {
                    // Only the degraded attempt's failure reaches the toast, so a user sees at
                    // most one network error per refresh.
                    getUserInfo(uid, sessionKey, true);
                } else {
                    refreshLayout.setRefreshing(false);
                    AppContext.showCommonToast(R.string.error_network_retry, MyFragment.this.getActivity());
                }

            }
        });
    }

    public void showMessage(String message) {
        // Shows the given message as a centred toast through AppContext, passing a 2000 duration
        // argument.
        AppContext.showCommonToast(message, this.getActivity(), 2000, Gravity.CENTER);
    }


    private void onClickShare() {

        HuigouV1UserAccessModel ubc = AppContext.instance().getLoginInfo();
        // The invite link carries the logged-in user's uid as rid, so a signup from the shared
        // link can be tied to this user.
        String url = "http://m.v3.rebate.example/invite/app?type=reg&rid=" + ubc.getUid();
        String title = "购物要返利，就来惠购网";
        String desc = "购物不用再和卖家砍价，使用惠购物，轻松为您省钱";


        ShareUtil shareUtils = new ShareUtil(getActivity());
        shareUtils.showShare(title, desc, url);
    }

    private void showInviteDialog() {
        final CommonDialog dialog = DialogHelper.getPinterestDialogCancelable(getActivity());
        dialog.setTitle("邀请好友最高奖励30元！");
        dialog.setNegativeButton(R.string.cancle, null);
        dialog.setItemsWithoutChk(getResources().getStringArray(R.array.array_invite),
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dialog.dismiss();
                        // The first item opens the reward-rules page in the advert web view; any
                        // other item opens the recommend page. The dialog is dismissed before
                        // either one.
                        if (position == 0) {
                            Bundle bundle = new Bundle();
                            bundle.putString("title", "奖励规则");
                            bundle.putString("url", "http://mp.weixin.qq.com/s?__biz=MzA4OTYxNjcyOA==&mid=208567770&idx=1&sn=6f1df0ebc63c3e4481472d942a48313d&scene=23&srcid=0928mOL0YVDAE2sK16haL1zm#rd");
                            UIHelper.showAdvWeb(getActivity(), bundle);
                        } else
                            UIHelper.showRecommendWeb(getActivity());
                    }
                }
        );
        dialog.show();
    }

    private void dialPhone() {
        // onBackPressed is called before the confirmation dialog is built.
        onBackPressed();

        new AlertDialog.Builder(getActivity())
                .setMessage("拨打电话：\n" + "400-000-0000")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If opening the dialer throws, a toast says the device cannot place
                        // calls, so the exception does not escape the click handler.
                        try {
                            TDevice.openDial(MyFragment.this.getActivity(), "4000000000");
                        } catch (Exception e) {
                            AppContext.showCommonToast("出错了，您的设备无法拨打电话", MyFragment.this.getActivity());
                        }
                    }
                })
                .setNegativeButton("否", null)
                .show();
    }
}
