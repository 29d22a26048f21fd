/*
 * Resets a password by logging the user in with an SMS verification code. The user enters a mobile
 * number and requests a code, which starts a 29-step background countdown that posts each
 * remaining second to countBackHander to update the labels. The user then submits the mobile
 * number and code to the login endpoint; on success the account is saved and the change-password
 * screen opens. Both network calls retry once through BaseApplication.getRetrofit(true) when the
 * first attempt fails. onDestroyView stops the countdown thread and drops its queued messages.
 */
package com.galdanex.user;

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
import com.data.api.HuigouV3AuthLoginAPIService;
import com.data.model.HuigouV1UserAccessModel;
import com.data.response.HuigouV1SMSVerifyCodeGetResponse;
import com.data.response.HuigouV3UserAccessGetResponse;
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
import com.galdanex.utils.UIHelper;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ResetPasswordFragment extends BaseFragment implements
        View.OnClickListener {

    protected static final String TAG = ResetPasswordFragment.class
            .getSimpleName();
    /**
     * Snapshot of the two inputs taken in handleSubmit and passed to submitMethod.
     */
    private String mMobile;
    private String mVerify;

    private EditText mEtMobile;
    private EditText mEtVerify;
    private TextView mTVCountBack;
    private TextView mTVGetVerify;

    private Button mBtnSubmit;
    private View mIvClearMobile;
    private View mIvClearVerify;

    private Gson gson = new Gson();
    /**
     * Account model from a successful login; it is handed to AppContext.saveLoginInfo before the
     * screen changes.
     */
    private HuigouV1UserAccessModel userBaseCell;
    /**
     * Kept so onDestroyView can interrupt the countdown while it is still running.
     */
    private Thread mCountBackThread;
    /**
     * Created with no looper argument, so it binds to the looper of the thread that constructs the
     * fragment, and the countdown's UI updates run on that thread rather than on the worker.
     */
    private Handler countBackHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Before the views are inflated there are no labels to update, so a tick only shows a
            // failure toast.
            if (mTVCountBack == null || mTVGetVerify == null) {
                AppContext.showCommonToast("获取验证码失败",
                        getActivity());
                super.handleMessage(msg);
                return;
            }

            // Ticks 29 down to 2 show the number next to the resend label; tick 1 restores the
            // get-code text and makes the view clickable again.
            if (msg.getData().getInt("time") > 1) {
                mTVCountBack.setText("" + msg.getData().getInt("time"));
                mTVGetVerify.setText("秒后重发");
            } else {
                mTVGetVerify.setClickable(true);
                mTVCountBack.setText("");
                mTVGetVerify.setText("获取验证码");
            }
            super.handleMessage(msg);
        }

    };

    protected int getLayoutId() {
        return R.layout.reset_password;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Interrupting ends the loop either at its isInterrupted check or inside sleep.
        if (mCountBackThread != null) {
            mCountBackThread.interrupt();
            mCountBackThread = null;
        }
        // Drops ticks already queued, so none reach the labels after the view is torn down.
        countBackHander.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    private void initViews(View view) {

        mEtMobile = (EditText) view.findViewById(R.id.reset_password_mobile_et);
        // The watcher fields are initialised when the fragment is constructed, so they are
        // non-null here even though they are declared further down.
        mEtMobile.addTextChangedListener(mMobileWatcher);

        mEtVerify = (EditText) view.findViewById(R.id.reset_password_verify_et);
        mEtVerify.addTextChangedListener(mVerifyCodeWatcher);
        mIvClearMobile = view.findViewById(R.id.reset_password_iv_clear);
        mIvClearMobile.setOnClickListener(this);

        mIvClearVerify = view
                .findViewById(R.id.reset_password_verify_iv_clear_verifycode);
        mIvClearVerify.setOnClickListener(this);

        mBtnSubmit = (Button) view
                .findViewById(R.id.reset_password_submit_btn);
                
        mBtnSubmit.setOnClickListener(this);

        mTVCountBack = (TextView) view
                .findViewById(R.id.reset_password_verify_tv_count_back);
        mTVGetVerify = (TextView) view
                .findViewById(R.id.reset_password_verify_tv_get_verifycode);
                
        mTVGetVerify.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset_password_iv_clear:
                mEtMobile.getText().clear();
                mEtMobile.requestFocus();
                break;
            case R.id.reset_password_verify_iv_clear_verifycode:
                mEtVerify.getText().clear();
                mEtVerify.requestFocus();
                break;
            case R.id.reset_password_verify_tv_get_verifycode:
                // The mobile number is trimmed here; a blank number only shows a toast, and no
                // request or countdown starts.
                if (StringUtils.isEmpty(mEtMobile.getText().toString()
                        .trim())) {
                    AppContext.showCommonToast("手机号不能为空",
                            getActivity());
                } else {
                    getVerifyCode(mEtMobile.getText().toString()
                            .trim(), false);
                    // Blocks repeat requests until the tick with value 1 makes the view clickable
                    // again.
                    mTVGetVerify.setClickable(false);
                    // countdown before the verify code can be requested again
                    mCountBackThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Sends 29, 28, …, 1 with a one-second sleep after each, so clicks are
                            // re-enabled about 28 seconds after the request and the thread exits
                            // one second later.
                            int i = 29;
                            while (i > 0 && !Thread.currentThread().isInterrupted()) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("time", i);
                                Message mm = new Message();
                                mm.setData(bundle);
                                countBackHander.sendMessage(mm);
                                i--;
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    return;
                                }
                            }
                        }
                    });
                    mCountBackThread.start();
                }
                break;
            case R.id.reset_password_submit_btn:
                handleSubmit();
                break;
        }
    }

    private void handleSubmit() {

        if (prepareForSubmit()) {
            // These values are read untrimmed, unlike the code request; the wait dialog shown next
            // is hidden by submitMethod's callbacks.
            mMobile = mEtMobile.getText().toString();

            mVerify = mEtVerify.getText().toString();
            showWaitDialog(R.string.progress_submit);
            submitMethod(mMobile,mVerify,false);
        }
    }

    /**
     * 提交前的检测
     */
    private boolean prepareForSubmit() {
        // Checks run in this order and stop at the first failure: connectivity, then the mobile
        // number, then the code, moving focus to the empty field.
        if (!TDevice.hasInternet()) {
            AppContext.showToastShort(R.string.tip_no_internet);
            return false;
        }

        String mobile = mEtMobile.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            AppContext.showToastShort("手机号不能为空");
            mEtMobile.requestFocus();
            return false;
        }

        String Verify = mEtVerify.getText().toString();
        if (TextUtils.isEmpty(Verify)) {
            AppContext.showToastShort("验证码不能为空");
            mEtVerify.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Shows each clear icon only while its field has text; onClick clears the field and gives it
     * focus.
     */
    private TextWatcher mMobileWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mIvClearMobile.setVisibility(TextUtils.isEmpty(s) ? View.GONE
                    : View.VISIBLE);
        }
    };
    private TextWatcher mVerifyCodeWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mIvClearVerify.setVisibility(TextUtils.isEmpty(s) ? View.GONE
                    : View.VISIBLE);
        }
    };

    public void getVerifyCode(String mobile,boolean useHttpDegrade) {
        final String mixString = "YOUR_SIGN_SALT";

        // The request signature is the 32-character MD5 of the mobile number followed by the fixed
        // salt.
        String sign = CyptoUtils.getMD5String32(mobile + mixString);

        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("sign", sign);

        Retrofit retrofit = BaseApplication.getRetrofit(useHttpDegrade);

        HuigouV1SMSVerifyCodeGetAPIService apiService = retrofit.create(HuigouV1SMSVerifyCodeGetAPIService.class);

        Call<JsonObject> call = apiService.getVerifyCode(ApiClientHelper.getUserAgent(), map);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    // An exception while parsing or reading the status lands in the catch, which
                    // toasts and reports the request map and raw body through TLog.
                    HuigouV1SMSVerifyCodeGetResponse result = gson.fromJson(response.body(), HuigouV1SMSVerifyCodeGetResponse.class);
                    // Any status other than "success" or "error" produces no feedback.
                    if ("success".equals(result.getStatus())) {
                        AppContext.showCommonToast("验证码已发送",
                                getActivity());
                    } else if ("error".equals(result.getStatus())) {
                        AppContext.showCommonToast(result.getMsg()
                                + "", getActivity());
                    }
                } catch (Exception e) {
                    AppContext.showCommonToast("获取失败，请稍后重试，或联系客服",
                            getActivity());

                    TLog.tractError("获取验证码失败", "/v1/sms/verify_code",new Gson().toJson(map),"message:数据解析失败" + " \n\nresponse:"+String.valueOf(response.body()) + "" + "\n\nexception:" + e.toString());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // The first failure retries once with the alternate Retrofit instance; a failure
                // there shows the throwable's message.
                if (!useHttpDegrade){
                    getVerifyCode(mobile,true);
                }else {
                    hideWaitDialog();
                    AppContext.showCommonToast(t.getMessage(),getActivity());
                }
            }
        });

    }


    private void submitMethod(String mMobile,String verify_code,boolean useHttpDegrade) {
        //mixString = verify_codeLOGIN
        String sign = CyptoUtils.getMD5String32(mMobile + "verify_codeLOGIN");

        // The form sends the mobile number as username with type verify_code, so the login is made
        // by code rather than by password.
        Map<String, String> map = new HashMap<>();

        map.put("username", mMobile);
        map.put("type", "verify_code");
        map.put("verify_code", verify_code);
        map.put("sign", sign);

        Retrofit retrofit = BaseApplication.getRetrofit(useHttpDegrade);

        HuigouV3AuthLoginAPIService apiService = retrofit.create(HuigouV3AuthLoginAPIService.class);

        Call<JsonObject> call = apiService.login(ApiClientHelper.getUserAgent(),map);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.d(TAG, "onResponse: " + response.body());
                try {
                    HuigouV3UserAccessGetResponse result = gson.fromJson(response.body(), HuigouV3UserAccessGetResponse.class);
                    // Only code 200 counts as success: it saves the login, binds the user through
                    // RecommendCombineHelper, opens the change-password screen, and finishes the
                    // host activity.
                    if (result.code == 200) {
                        userBaseCell = result.data;
                        AppContext.instance().saveLoginInfo(userBaseCell);
                        new RecommendCombineHelper().bindUser(false);
                        //登录成功后，跳入修改密码页
                        UIHelper.showChangePasswordFragment(getActivity());
                        getActivity().finish();
                    } else {
                        // Any other code shows the server's msg text.
                        AppContext.showCommonToast(result.msg.toString(),
                                getActivity());
                    }
                }catch (Exception e){
                    hideWaitDialog();
                    AppContext.showCommonToast(R.string.error_data_trans,
                            getActivity());
                    TLog.tractError("登录失败", "/v3/auth/login",new Gson().toJson(map),"message:数据解析失败" + " \n\nresponse:"+String.valueOf(response.body()) + "" + "\n\nexception:" + e.toString());
                }
                // Runs after both the try and the catch, so every response path closes the wait
                // dialog.
                hideWaitDialog();
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // As with the code request, only the first failure retries; the second shows the
                // login-error string followed by the throwable's message.
                if(!useHttpDegrade){
                    submitMethod(mMobile,verify_code,true);
                }else{
                    hideWaitDialog();
                    AppContext.showCommonToast(AppContext.instance().getString(R.string.auth_login_erro) + t.getMessage(),
                            getActivity());
                }
            }
        });
    }

}
