/*
 * Changes the signed-in user's mobile number after SMS verification. The user enters a number and
 * taps the get-code text. This calls getVerifyCode, disables that text, and starts a background
 * thread that posts a 29-to-1 countdown to countBackHander on the UI side, which re-enables the
 * text at the end. Submitting runs prepareForSubmit, shows a wait dialog and calls submitMethod
 * with a signed form. On success it saves "user.mobile", sends the phone broadcast and finishes
 * the activity. Both network calls retry once on the degraded Retrofit instance after a failure.
 * onDestroy stops the countdown thread and drops its pending messages.
 */
package com.galdanex.user.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.data.api.HuigouV1SMSVerifyCodeGetAPIService;
import com.data.api.HuigouV3UserInfoPutAPIService;
import com.data.model.HuigouV1UserAccessModel;
import com.data.response.HuigouV1SMSVerifyCodeGetResponse;
import com.data.response.HuigouV3BaseResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.galdanex.api.ApiClientHelper;
import com.galdanex.app.AppContext;
import com.galdanex.base.BaseApplication;
import com.galdanex.base.BaseFragment;
import com.galdanex.fanli.R;
import com.galdanex.utils.CyptoUtils;
import com.galdanex.utils.SimpleTextWatcher;
import com.galdanex.utils.StringUtils;
import com.galdanex.utils.TDevice;
import com.galdanex.utils.TLog;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ChangeMobileFragment extends BaseFragment implements View.OnClickListener {

    protected static final String TAG = ChangeMobileFragment.class.getSimpleName();

    private EditText mEtMobile;
    private EditText mEtVerify;

    private View mIvClearMobile;
    private View mIvClearVerify;
    private Button mBtnSubmit;
    private TextView mTVCountBack;
    private TextView mTVGetVerify;

    /**
     * Hold the entered number and code, captured by handleSubmit right before submitMethod is
     * called.
     */
    private String mMobile;
    private String mVerify;

    private Gson gson = new Gson();
    private HuigouV1UserAccessModel userBaseCell;
    /**
     * Kept in a field so onDestroy can interrupt it.
     */
    private Thread mCountBackThread;

    /**
     * Receives one message per second from the countdown thread, each carrying the remaining
     * seconds under "time".
     */
    private Handler countBackHander = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(mTVCountBack != null && mTVGetVerify != null) {
                // Values above 1 show the remaining seconds next to the resend label. The final
                // message, carrying 1, goes to the else branch and restores the get-code text and
                // its clickability. That message arrives about 28 seconds after the first.
                if(msg.getData().getInt("time") > 1) {
                    mTVCountBack.setText("" + msg.getData().getInt("time"));
                    mTVGetVerify.setText("秒后重发");
                } else {
                    mTVGetVerify.setClickable(true);
                    mTVCountBack.setText("");
                    mTVGetVerify.setText("获取验证码");
                }
            } else {
                // If the views are not bound, the message is dropped and an error toast is shown
                // instead.
                AppContext.showCommonToast("获取验证码失败", getActivity());
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The clear icon for each field is shown only while that field has text.
     */
    private TextWatcher mMobileWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mIvClearMobile.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
        }
    };

    private TextWatcher mVerifyCodeWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mIvClearVerify.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
        }
    };

    protected int getLayoutId() {
        return R.layout.change_mobile;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Interrupting breaks the thread out of Thread.sleep, so its loop returns.
        // removeCallbacksAndMessages(null) then discards countdown messages already queued, so
        // none reach the handler after destroy.
        if (mCountBackThread != null) {
            mCountBackThread.interrupt();
        }
        countBackHander.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        mEtMobile = (EditText)view.findViewById(R.id.change_mobile_mobile_et);
        mEtMobile.addTextChangedListener(mMobileWatcher);

        mEtVerify = (EditText)view.findViewById(R.id.change_mobile_verify_et);
        mEtVerify.addTextChangedListener(mVerifyCodeWatcher);

        mIvClearMobile = view.findViewById(R.id.change_mobile_iv_clear);
        mIvClearMobile.setOnClickListener(this);

        mIvClearVerify = view.findViewById(R.id.change_mobile_verify_iv_clear_verifycode);
        mIvClearVerify.setOnClickListener(this);

        mBtnSubmit = (Button)view.findViewById(R.id.change_mobile_submit_btn);
        mBtnSubmit.setOnClickListener(this);

        mTVCountBack = (TextView)view.findViewById(R.id.change_mobile_verify_tv_count_back);
        mTVGetVerify = (TextView)view.findViewById(R.id.change_mobile_verify_tv_get_verifycode);
        mTVGetVerify.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.change_mobile_iv_clear:
                mEtMobile.getText().clear();
                mEtMobile.requestFocus();
                break;
            case R.id.change_mobile_verify_iv_clear_verifycode:
                mEtVerify.getText().clear();
                mEtVerify.requestFocus();
                break;
            case R.id.change_mobile_verify_tv_get_verifycode:
                // The trimmed text is checked here, so a number made only of spaces is rejected
                // before any request or countdown.
                if (StringUtils.isEmpty(mEtMobile.getText().toString().trim())) {
                    AppContext.showCommonToast("手机号不能为空", getActivity());
                } else {
                    getVerifyCode(mEtMobile.getText().toString().trim(),false);
                    // The get-code text is disabled as soon as the request is sent, whatever its
                    // outcome. Only the countdown's last message re-enables it.
                    mTVGetVerify.setClickable(false);
                    mCountBackThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Sends 29 messages, from 29 down to 1, one second apart.
                            for (int i = 29; i > 0; i--) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("time", i);
                                Message msg = new Message();
                                msg.setData(bundle);
                                countBackHander.sendMessage(msg);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    // An interrupt, as sent by onDestroy, ends the countdown
                                    // without sending further messages.
                                    return;
                                }
                            }
                        }
                    });
                    mCountBackThread.start();
                }
                break;
            case R.id.change_mobile_submit_btn:
                handleSubmit();
                break;
        }
    }

    private void handleSubmit(){

        if(prepareForSubmit()){
            mMobile = mEtMobile.getText().toString();
            mVerify = mEtVerify.getText().toString();
            showWaitDialog(R.string.progress_submit);
            submitMethod(mMobile,mVerify,false);
        }
    }

    /**
     * Checks run in order: network first, then mobile, then verification code. Each failure shows
     * a toast and returns false at once. The empty checks here use untrimmed text, so whitespace
     * passes.
     */
    private boolean prepareForSubmit(){
        boolean check = false;
        if (!TDevice.hasInternet()) {
            AppContext.showToastShort(R.string.tip_no_internet);
            return check;
        }
        String mobile = mEtMobile.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            AppContext.showToastShort("手机号不能为空");
            mEtMobile.requestFocus();
            return check;
        }else {
            String Verify = mEtVerify.getText().toString();
            if(TextUtils.isEmpty(Verify)){
                AppContext.showToastShort("验证码不能为空");
                mEtVerify.requestFocus();
                return check;
            }else{
                check = true;
                return check;
            }
        }

    }

    /**
     * Requests an SMS code for the given number. The sign is the MD5 of the number followed by the
     * fixed mixString.
     */
    public void getVerifyCode(final String mobile, boolean useHttpDegrade) {
        String mixString = "SIGN_SALT_PLACEHOLDER";
        final String sign = CyptoUtils.getMD5String32(mobile + mixString);

        final Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("sign", sign);

        //获取Retrofit实例
        Retrofit retrofit = BaseApplication.getRetrofit(useHttpDegrade);
        HuigouV1SMSVerifyCodeGetAPIService apiService = retrofit.create(HuigouV1SMSVerifyCodeGetAPIService.class);
        Call<JsonObject> call=apiService.getVerifyCode(ApiClientHelper.getUserAgent(),map);
        call.enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                try {
                    HuigouV1SMSVerifyCodeGetResponse result = gson.fromJson(response.body(), HuigouV1SMSVerifyCodeGetResponse.class);
                    // Only "success" and "error" produce a toast. Any other status is ignored. A
                    // body that cannot be parsed lands in the catch, which shows a toast and logs
                    // the request map and raw body.
                    if("success".equals(result.getStatus())){
                        AppContext.showCommonToast("验证码已发送", getActivity());
                    }else if("error".equals(result.getStatus())){
                        AppContext.showCommonToast(""+result.getMsg(), getActivity());
                    }
                } catch (Exception e) {
                    AppContext.showCommonToast("获取失败，请稍后重试，或联系客服", getActivity());
                    TLog.tractError("获取验证码失败", "/v1/sms/verify_code", new Gson().toJson(map),
                            "message:数据解析失败 \n\nresponse:" + response.body() + "\n\nexception:" + e.toString());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                // A first failure resends once on the degraded client. A second failure shows the
                // throwable's message.
                if(!useHttpDegrade) {
                    getVerifyCode(mobile,true);
                } else {
                    AppContext.showCommonToast(t.getMessage(), getActivity());
                }
            }
        });
    }

    /**
     * Sends the new number and code through the same user-info endpoint that the gender screen
     * uses. Here mobile and verify_code are filled in, and member_info also carries the number.
     */
    private void submitMethod(final String mMobile, final String mVerify, boolean useHttpDegrade) {
        HuigouV1UserAccessModel ubc = AppContext.instance().getLoginInfo();
        final String uid = "" + ubc.getUid();

        String sessionKey = ubc.getSession_key();

        Map<String, String> memberInfo = new HashMap<>();
        memberInfo.put("mobile",mMobile);
        String memberInfoGson = gson.toJson(memberInfo);

        // The signature covers more fields than the gender update: uid, mobile, code, member_info
        // JSON and session key, joined in that order. For uid 42, mobile 138 and code 9 the input
        // begins 421389{"mobile":"138"}.
        String sign = CyptoUtils.getMD5String32(uid + mMobile + mVerify + memberInfoGson + sessionKey);

        final Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("mobile", mMobile);
        map.put("verify_code", mVerify);
        map.put("member_info", memberInfoGson);
        map.put("sign", sign);

        //获取Retrofit实例
        Retrofit retrofit = BaseApplication.getRetrofit(useHttpDegrade);
        HuigouV3UserInfoPutAPIService apiService = retrofit.create(HuigouV3UserInfoPutAPIService.class);
        Call<JsonObject> call=apiService.updateUserInfo(ApiClientHelper.getUserAgent(),map);
        call.enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                Log.d("submitMethod", "onResponse1233122333: " + response.body());

                try {
                    HuigouV3BaseResponse result = gson.fromJson(response.body(), HuigouV3BaseResponse.class);
                    if (result.code == 200) {
                        AppContext.showCommonToast("更新成功", getActivity());
                        AppContext.instance().saveUserInfo("user.mobile",mMobile);
                        // The local copy is updated and the phone broadcast sent before the screen
                        // closes.
                        AppContext.instance().sendPhoneBroadcast(true);
                        // The activity may already be gone when the response arrives, so finish is
                        // only called while it is still attached.
                        if (getActivity() != null) {
                            getActivity().finish();
                        }

                    } else {
                        AppContext.showCommonToast(result.msg, getActivity());
                    }
                } catch (Exception e) {
                    System.out.println("is this running");
                    AppContext.showCommonToast("数据解析异常，请重试", getActivity());
                    TLog.tractError("手机号修改失败", "/v3/member/info", new Gson().toJson(map),
                            "message:数据解析失败 \n\nresponse:" + response.body() + "\n\nexception:" + e.toString());
                }

                hideWaitDialog();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A first failure retries once with the same number and code. A second failure
                // hides the dialog and shows the retry message.
                if(!useHttpDegrade) {
                    submitMethod(mMobile,mVerify,true);
                } else {
                    AppContext.showCommonToast(R.string.error_network_retry,getActivity());
                    hideWaitDialog();
                }
            }
        });
    }
}
