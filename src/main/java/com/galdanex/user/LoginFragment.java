/*
 * Drives the login screen: it wires the username and password fields, their clear buttons and the
 * navigation links, then signs in either by password or through the Tencent QQ SDK. Password login
 * posts a signed form to the v3 login service, saves the returned access model through AppContext,
 * and handleLoginSuccess finishes the activity only when that model has a uid and session key. QQ
 * login first gets an openid and access token from the SDK, exchanges them for an access model,
 * then fetches the profile with getUserInfo. Each request is first made with useHttpDegrade false
 * and, on a transport failure, repeated once with true before an error toast appears. A wait
 * dialog is shown before each request and hidden in its callbacks.
 */
package com.galdanex.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.data.api.HuigouV1QQAuthAPIService;
import com.data.api.HuigouV1UserInfoGetApiService;
import com.data.api.HuigouV3AuthLoginAPIService;
import com.data.model.HuigouV1UserAccessModel;
import com.data.model.HuigouV1UserInfoModel;
import com.data.response.HuigouV1UserAccessGetResponse;
import com.data.response.HuigouV1UserInfoGetResponse;
import com.data.response.HuigouV3UserAccessGetResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.galdanex.activity.base.ComplexBackActivity;
import com.galdanex.api.ApiClientHelper;
import com.galdanex.app.AppContext;
import com.galdanex.fanli.app.singleton.AppConfig;
import com.galdanex.base.BaseApplication;
import com.galdanex.base.BaseFragment;
import com.galdanex.fanli.R;
import com.galdanex.push.PushHelper;
import com.galdanex.utils.CyptoUtils;
import com.galdanex.utils.SimpleTextWatcher;
import com.galdanex.utils.StringUtils;
import com.galdanex.utils.TDevice;
import com.galdanex.utils.TLog;
import com.galdanex.utils.UIHelper;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class LoginFragment extends BaseFragment {

    /**
     * Log tag used when writing response codes from the request callbacks.
     */
    protected static final String TAG = LoginFragment.class.getSimpleName();
    /**
     * One Gson instance shared by every callback to turn JsonObject bodies into the response
     * classes.
     */
    private Gson gson = new Gson();
    //控件
    private EditText mEtUserName;
    private EditText mEtPassword;
    private Button mBtnLogin;
    private View mIvClearUserName;
    private View mIvClearPassword;
    private Button mBtnRegiste;
    private TextView mTextForget;
    private ImageButton qqBtn;
    private ImageButton renrenBtn;
    /**
     * Holds the access model from the latest successful response; it is also saved through
     * AppContext, and handleLoginSuccess and getUserInfo read it back from there rather than from
     * this field.
     */
    private HuigouV1UserAccessModel userBaseCell;


    //参数
    private String mUserName;
    /**
     * Both credentials are copied from the text fields in handleLogin; LoginMethod takes
     * parameters with the same names, which shadow these fields inside it.
     */
    private String mPassword;

    protected int getLayoutId() {
        return R.layout.user_login;
    }

     /**
      * Shows the clear-username button only while the field has text, so an empty field offers
      * nothing to clear.
      */
     private TextWatcher mUserNameWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mIvClearUserName.setVisibility((TextUtils.isEmpty(s)) ? View.GONE : View.VISIBLE);
        }
    };

    /**
     * Same rule for the password field and its clear button.
     */
    private TextWatcher mPassswordWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mIvClearPassword.setVisibility((TextUtils.isEmpty(s)) ? View.GONE : View.VISIBLE);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without attaching because onCreateView must return it for the
        // fragment to attach; the next line casts the host to ComplexBackActivity, so this
        // fragment must be hosted by that activity.
        View view = inflater.inflate(getLayoutId(), container, false);
        ((ComplexBackActivity) getActivity()).setActionBarTitle("登录");

        // The fields must be bound here, before any click or text watcher can reference them.
        initViews(view);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    /**
     * 初始化View
     */
    private void initViews(View view) {
        // The root layout is registered so that a tap outside the inputs reaches onClick and hides
        // the keyboard.
        view.findViewById(R.id.login_main_layout).setOnClickListener(this);
        //用户名
        mEtUserName = (EditText) view.findViewById(R.id.et_username);
        mEtUserName.addTextChangedListener(mUserNameWatcher);
        //密码
        mEtPassword = (EditText) view.findViewById(R.id.et_password);
        mEtPassword.addTextChangedListener(mPassswordWatcher);
        //清空用户名button
        mIvClearUserName = view.findViewById(R.id.iv_clear_username);
        mIvClearUserName.setOnClickListener(this);
        //清空密码button
        mIvClearPassword = view.findViewById(R.id.iv_clear_password);
        mIvClearPassword.setOnClickListener(this);
        //登录button
        mBtnLogin = (Button) view.findViewById(R.id.btn_login);
        mBtnLogin.setOnClickListener(this);

        //注册button
        mBtnRegiste = (Button) view.findViewById(R.id.registeButton);
        mBtnRegiste.setOnClickListener(this);

        mTextForget = (TextView) view.findViewById(R.id.forgetText);
        mTextForget.setOnClickListener(this);
        // The QQ button starts the SDK sign-in, while the renren button opens a web login page;
        // both are dispatched in onClick.
        qqBtn = (ImageButton) view.findViewById(R.id.qqButton);
        qqBtn.setOnClickListener(this);
        renrenBtn = (ImageButton) view.findViewById(R.id.renrenButton);
        renrenBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Routes each registered view by its id. The reset-password, renren and register targets
        // open the next screen and then finish the host activity, so pressing back does not return
        // to this screen.
        switch (v.getId()) {
            case R.id.login_main_layout:      //点击空白的地方把输入法关闭
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 隐藏键盘
                break;
            case R.id.iv_clear_username:    //清除文本框的文字
                mEtUserName.getText().clear();
                mEtUserName.requestFocus();  //获取焦点，此时光标出现在username框的最后面
                break;
            case R.id.iv_clear_password:
                mEtPassword.getText().clear();
                mEtPassword.requestFocus();
                break;
            case R.id.btn_login:    //登陆
                handleLogin();
                break;
            case R.id.forgetText:
                UIHelper.showResetPassword(getActivity());
                getActivity().finish();
                break;
            case R.id.qqButton:
                // Passes false so the first attempt uses the regular Retrofit instance; login
                // calls itself with true after a network failure.
                login(false);
                break;
            case R.id.renrenButton:
                Bundle renrenBundle = new Bundle();
                // The renren auth URL is passed through AppConfig.redirect and handed to the
                // third-party login screen under the key tpUrl.
                renrenBundle.putString("tpUrl", AppConfig.redirect("https://api.service.example/v1/auth/renren"));
                UIHelper.showTPLogin(getActivity(), renrenBundle);
                getActivity().finish();
                break;
            case R.id.registeButton:
                UIHelper.showRegiste(getActivity());
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    /**
     * Validates the input, copies both fields, shows the login progress dialog and starts the
     * password request; LoginMethod's callbacks hide the dialog.
     */
    private void handleLogin() {
        if (!prepareForLogin()) {
            return;
        }
        mUserName = mEtUserName.getText().toString();
        mPassword = mEtPassword.getText().toString();
        showWaitDialog(R.string.progress_login);


        LoginMethod(mUserName, mPassword, false);

    }

    /**
     * Checks connectivity, then a non-empty username, then a non-empty password, and stops at the
     * first failure with a toast, focusing the empty field. Whitespace-only input passes, because
     * only TextUtils.isEmpty is tested.
     */
    private boolean prepareForLogin() {
        if (!TDevice.hasInternet()) {
            AppContext.showToastShort(R.string.tip_no_internet);
            return false;
        }
        if (TextUtils.isEmpty(mEtUserName.getText().toString())) {
            AppContext.showToastShort(R.string.tip_please_input_username);
            mEtUserName.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(mEtPassword.getText().toString())) {
            AppContext.showToastShort(R.string.tip_please_input_password);
            mEtPassword.requestFocus();
            return false;
        }
        return true;
    }


    /**
     * Reads the login info back from AppContext, so saveLoginInfo must run before this. A null or
     * empty session key, or a uid of 0, counts as failure and keeps the screen open; otherwise the
     * push alias is bound and the activity finishes.
     */
    private void handleLoginSuccess() {
        HuigouV1UserAccessModel ubc = AppContext.instance().getLoginInfo();
        int uid = ubc.getUid();
        String sessionKey = ubc.getSession_key();

        if (sessionKey == null || sessionKey.equals("") || uid == 0) {
            AppContext.showCommonToast("登陆失败，请重试", getActivity());
        } else {
            PushHelper.bindAlias();
            getActivity().finish();
        }
    }

    /**
     * onComplete casts the SDK response to JSONObject and forwards it to doComplete, which
     * subclasses override; both error and cancel show a toast and hide the wait dialog.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            doComplete((JSONObject) response);
        }

        protected void doComplete(JSONObject values) {
            hideWaitDialog();
        }

        @Override
        public void onError(UiError e) {
            AppContext.showCommonToast("授权错误", getActivity());
            hideWaitDialog();
        }

        @Override
        public void onCancel() {
            AppContext.showCommonToast("取消授权", getActivity(), 3000);
            hideWaitDialog();
        }
    }

    /**
     * Sends the password login. The sign is CyptoUtils.getMD5String32 of username + "password" +
     * "LOGIN", so for username alice the hashed input is alicepasswordLOGIN. The form carries
     * username, type, password and sign, along with the user agent from ApiClientHelper.
     * useHttpDegrade chooses which Retrofit instance BaseApplication returns, and it lets
     * onFailure retry exactly once.
     */
    private void LoginMethod(final String mUserName, final String mPassword, final boolean useHttpDegrade) {
        String sign = CyptoUtils.getMD5String32(mUserName
                + "password"
                + "LOGIN");


        Map<String, String> map = new HashMap<String, String>();
        map.put("username", mUserName);
        map.put("type", "password");
        map.put("password", mPassword);
        map.put("sign", sign);
        Retrofit retrofit = BaseApplication.getRetrofit(useHttpDegrade);
        HuigouV3AuthLoginAPIService apiService = retrofit.create(HuigouV3AuthLoginAPIService.class);
        Call<JsonObject> call = apiService.login(ApiClientHelper.getUserAgent(), map);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.d(TAG, "onResponse: " + response.code());
                try {
                    // A null body makes result null, and reading its code then throws; the catch
                    // turns that into a data-error toast.
                    HuigouV3UserAccessGetResponse result = gson.fromJson(response.body(),
                            HuigouV3UserAccessGetResponse.class);
                    // On code 200 the access model is saved first, because handleLoginSuccess
                    // reads it back; referral binding and cookie sync come after.
                    if (result.code == 200) {
                        userBaseCell = result.data;
                        AppContext.instance().saveLoginInfo(userBaseCell);
                        handleLoginSuccess();
                        new RecommendCombineHelper().bindUser(false);
                        BaseApplication.syncCookie();
                    } else if (result.code == 40301) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle("温馨提示")
                                .setMessage(result.msg.toString())
                                .setPositiveButton("联系客服", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        try {
                                            TDevice.openDial(getActivity(), "4001234567");
                                        } catch (Exception e) {
                                            AppContext.showCommonToast("出错了，您的设备无法拨打电话", getActivity());
                                        }
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .show();
                    } else if (result.code == 40002) {
                        // 40002 opens a dialog whose positive button goes to password reset and
                        // finishes this activity.
                        new AlertDialog.Builder(getActivity())
                                .setTitle("温馨提示")
                                .setMessage(result.msg.toString())
                                .setPositiveButton("找回密码", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                        UIHelper.showResetPassword(getActivity());
                                        getActivity().finish();
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .show();
                    } else {
                        // Any other code shows the server's msg as a toast.
                        AppContext.showCommonToast(result.msg.toString(), getActivity());
                    }
                } catch (Exception e) {
                    hideWaitDialog();
                    e.printStackTrace();
                    AppContext.showCommonToast(R.string.error_data_trans, getActivity());
                }
                // Runs after every branch, including the catch, so the wait dialog is always
                // hidden once onResponse ends.
                hideWaitDialog();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // If the first attempt fails in transport, the same credentials are retried with
                // useHttpDegrade true; if that fails too, the dialog is hidden and the error
                // message is shown after a fixed prefix.
                if (!useHttpDegrade) {
                    LoginMethod(mUserName, mPassword, true);
                } else {
                    hideWaitDialog();
                    AppContext.showCommonToast("2131231241" + t.getMessage(), getActivity());
                }
            }
        });
    }


    /**
     * Starts QQ sign-in through the Tencent instance that AppContext holds, asking for scope all.
     * doComplete sends the SDK's openid and access_token to the QQ auth service, saves the
     * returned access model, binds the referral and calls getUserInfo, which finishes the activity
     * on success. A network failure with useHttpDegrade false runs the whole login again with
     * true, including the SDK step.
     */
    public void login(final boolean useHttpDegrade) {
        showWaitDialog(R.string.get_qq_permission);
        IUiListener listener = new BaseUiListener() {
            @Override
            protected void doComplete(JSONObject values) {
                final Map<String, String> map = new HashMap<String, String>();
                // optString returns an empty string for an absent key, so a missing value is sent
                // empty rather than throwing.
                map.put("openid", values.optString("openid"));
                map.put("access_token", values.optString("access_token"));

                Retrofit retrofit = BaseApplication.getRetrofit(useHttpDegrade);
                HuigouV1QQAuthAPIService apiService = retrofit.create(HuigouV1QQAuthAPIService.class);
                Call<JsonObject> call = apiService.getMySignModel(ApiClientHelper.getUserAgent(), map);
                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // Hidden before parsing because getUserInfo shows its own dialog next.
                        hideWaitDialog();
                        try {
                            Log.d(TAG, "onResponse: " + response.code());
                            HuigouV1UserAccessGetResponse result = gson.fromJson(response.body(),
                                    HuigouV1UserAccessGetResponse.class);
                            userBaseCell = result.data;
                            AppContext.instance().saveLoginInfo(userBaseCell);
                            new RecommendCombineHelper().bindUser(false);
                            // Passes the uid and session key from this response; a parse failure
                            // here shows no toast and only sends the error report.
                            getUserInfo(userBaseCell.getUid(), userBaseCell.getSession_key(), false);
                        } catch (Exception e) {
                            // 上报错误时不带访问令牌
                            Map<String, String> loggedMap = new HashMap<String, String>(map);
                            loggedMap.remove("access_token");
                            // The report carries the endpoint path, the parameters without the
                            // token, the raw body and the exception text.
                            TLog.tractError("登录失败",
                                    "/v1/auth/qq",
                                    new Gson().toJson(loggedMap),
                                    "message:数据解析失败 \n\nresponse:" + response.body() + "\n\nexception:" + e.toString()
                            );
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        if (!useHttpDegrade) {
                            login(true);
                        } else {
                            hideWaitDialog();
                            AppContext.showCommonToast("2131231241" + t.getMessage(), getActivity());
                        }
                    }
                });
            }
        };
        AppContext.instance().getTencent().login(getActivity(), "all", listener);
    }


    /**
     * Fetches the profile of the logged-in user. The sign is MD5 of uid + fields + sessionKey from
     * the arguments, while the uid in the form comes from AppContext's saved login info; from
     * login both come from the same access model. For uid 42 and key k, the hashed input is 42,
     * then the fields string, then k.
     */
    public void getUserInfo(final int uid, final String sessionKey, final boolean useHttpDegrade) {
        showWaitDialog(R.string.get_user_info);
        // Comma-separated profile fields to return; the string is also part of the sign, so any
        // change to it changes the signature.
        String fields = "id,username,gender,avatar,money,jifenbao,wid,wx_name,rr_id,openid,tbusername,regtime,loginnum,lastlogintime,lasttixian,alipay,email,amoney,amoney2,dengji,recommend_num,total_reward,qq,mobile,backstatus";
        String sign = CyptoUtils.getMD5String32(uid + fields + sessionKey);
        HuigouV1UserAccessModel ubc = AppContext.instance().getLoginInfo();
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", ubc.getUid() + "");
        map.put("fields", fields);
        map.put("sign", sign);
        Retrofit retrofit = BaseApplication.getRetrofit(useHttpDegrade);
        HuigouV1UserInfoGetApiService apiService = retrofit.create(HuigouV1UserInfoGetApiService.class);
        Call<JsonObject> call = apiService.getUserInfo(ApiClientHelper.getUserAgent(), map);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                hideWaitDialog();
                Log.d("getUserInfo", "onResponse: " + response.body());
                try {
                    HuigouV1UserInfoGetResponse result = gson.fromJson(response.body(),
                            HuigouV1UserInfoGetResponse.class);
                    // Only the statuses success and error are handled; any other status leaves the
                    // screen open with the dialog hidden and no message.
                    if ("success".equals(result.getStatus())) {
                        HuigouV1UserInfoModel uic = result.data;
                        AppContext.instance().saveUserInfo(uic);
                        String mobile = uic.getMobile();
                        String wid = uic.getWid();
                        // When both mobile and wid are empty or "0", the fill-mobile screen opens
                        // before this activity finishes.
                        if ((StringUtils.isEmpty(mobile) || "0".equals(mobile)) && (StringUtils.isEmpty(wid) || "0".equals(wid))) {
                            UIHelper.showFillMobileFragment(getActivity());
                        }
                        getActivity().finish();
                    } else if ("error".equals(result.getStatus())) {
                        // Prefixing with an empty string turns a null msg into the text null
                        // instead of throwing.
                        AppContext.showCommonToast("" + result.getMsg(), getActivity());
                    }
                } catch (Exception e) {
                    AppContext.showCommonToast(R.string.error_data_trans, getActivity());
                    // The report includes the sent uid, fields and sign along with the raw body.
                    TLog.tractError("获取用户信息失败",
                            "/v1/member/info",
                            new Gson().toJson(map),
                            "message:数据解析失败 \n\nresponse:" + response.body() + "\n\nexception:" + e.toString()
                    );
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Retries once with useHttpDegrade true; a second failure hides the dialog and
                // shows the error message.
                if (!useHttpDegrade) {
                    getUserInfo(uid, sessionKey, true);
                } else {
                    hideWaitDialog();
                    AppContext.showCommonToast("" + t.getMessage(), getActivity());
                }
            }
        });
    }

}
