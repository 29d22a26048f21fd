/*
 * Collects a username, a QQ number and an Alipay account in a form and submits them as user info.
 * Each field's text watcher shows that field's clear button only while it has text. Submitting
 * validates the input, snapshots the three values into fields, shows a wait dialog and posts a
 * signed JSON payload through Retrofit. A network failure is retried once with the degraded
 * Retrofit instance. On a 200 code the values are saved through AppContext and the host activity
 * is finished, and the wait dialog is hidden once the request settles.
 */
package com.galdanex.user;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.data.api.HuigouV3UserInfoPutAPIService;
import com.data.model.HuigouV1UserAccessModel;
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
import com.galdanex.utils.TDevice;
import com.galdanex.utils.TLog;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 完善用户信息
 */
public class ImproveUserInfoFragment extends BaseFragment implements View.OnClickListener {
    protected static final String TAG = ImproveUserInfoFragment.class.getSimpleName();
    private Gson gson = new Gson();
    private HuigouV1UserAccessModel userBaseCell;

    // views
    private Button mBtnSubmit;

    private EditText mEtUserName;
    private View mIvClearUserName;

    private EditText mEtQQ;
    private View mIvClearQQ;

    private EditText mEtAlipay;
    private View mIvClearAlipay;

    // form values
    private String mUserName;
    private String mQQ;
    private String mAlipay;

    protected int getLayoutId() {
        return R.layout.user_improve_user_info;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are wired here because they exist only after inflation. The watcher fields are
        // already set by their field initialisers at this point.
        View view = inflater.inflate(getLayoutId(), container, false);
        initViews(view);

        return view;
    }

    private void initViews(View view) {
        mEtUserName = (EditText) view.findViewById(R.id.improve_user_info_et_username);
        mEtUserName.addTextChangedListener(mUserNameWatcher);

        mEtQQ = (EditText) view.findViewById(R.id.improve_user_info_et_qq);
        mEtQQ.addTextChangedListener(mQQWatcher);

        mEtAlipay = (EditText) view.findViewById(R.id.improve_user_info_et_alipay);
        mEtAlipay.addTextChangedListener(mAlipayWatcher);

        mIvClearUserName = view.findViewById(R.id.improve_user_info_iv_clear_username);
        mIvClearUserName.setOnClickListener(this);

        mIvClearQQ = view.findViewById(R.id.improve_user_info_iv_clear_qq);
        mIvClearQQ.setOnClickListener(this);

        mIvClearAlipay = view.findViewById(R.id.improve_user_info_iv_clear_alipay);
        mIvClearAlipay.setOnClickListener(this);

        mBtnSubmit = (Button) view.findViewById(R.id.improve_user_info_submit_btn);
        mBtnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.improve_user_info_iv_clear_username:
                // Clearing the text fires the watcher, which hides this clear button, and focus
                // returns to the emptied field.
                mEtUserName.getText().clear();
                mEtUserName.requestFocus();
                break;

            case R.id.improve_user_info_iv_clear_qq:
                mEtQQ.getText().clear();
                mEtQQ.requestFocus();
                break;

            case R.id.improve_user_info_iv_clear_alipay:
                mEtAlipay.getText().clear();
                mEtAlipay.requestFocus();
                break;

            case R.id.improve_user_info_submit_btn:
                handleSubmit();
                break;
        }
    }

    private void handleSubmit() {
        // prepare for param check
        if (prepareForSubmit()) {
            // 提交注册
            mUserName = mEtUserName.getText().toString();
            // Submission sends these three snapshots, not the live EditTexts, and saves them on
            // success. A retry therefore sends the same values even if the user edits the form
            // meanwhile.
            mQQ = mEtQQ.getText().toString();
            mAlipay = mEtAlipay.getText().toString();

            // The dialog stays up across a retry. It is hidden in onResponse or after the second
            // failure, but not after the first failure.
            showWaitDialog(R.string.in_submitting);
            submitMethod(false);
        }
    }

    private boolean prepareForSubmit() {
        // Checks stop at the first problem, in this order: no network, then an empty username, QQ
        // or Alipay field. Each problem gets its own toast, and a field problem also focuses that
        // field. The method returns true only when all four checks pass.
        boolean isPropernessData = false;
        if(!TDevice.hasInternet()) {
            AppContext.showToastShort(R.string.tip_no_internet);

        } else {
            String username = mEtUserName.getText().toString();
            if(TextUtils.isEmpty(username)) {
                AppContext.showToastShort(R.string.tip_please_input_username);
                mEtUserName.requestFocus();
            } else {
                String qq = mEtQQ.getText().toString();
                if(TextUtils.isEmpty(qq)) {
                    AppContext.showToastShort(R.string.please_input_qq);
                    mEtQQ.requestFocus();
                } else {
                    String alipay = mEtAlipay.getText().toString();
                    if(TextUtils.isEmpty(alipay)) {
                        AppContext.showToastShort(R.string.please_input_alipay);
                        mEtAlipay.requestFocus();
                    } else
                        isPropernessData = true;
                }
            }
        }

        return isPropernessData;
    }

    private void submitMethod(final boolean isDegrade) {
        // Uses the stored login's uid and session key, with the uid turned into a string by
        // concatenation.
        HuigouV1UserAccessModel ubc = AppContext.instance().getLoginInfo();
        String uid = "" + ubc.getUid();
        String session_key = ubc.getSession_key();

        Map<String, String> memberInfo = new HashMap<>();
        memberInfo.put("username", mUserName);
        memberInfo.put("qq", mQQ);
        memberInfo.put("alipay", mAlipay);
        // The JSON is built once and reused for both the signature and the member_info value. The
        // two therefore always match, even though HashMap key order is not fixed.
        final String memberInfoGson = gson.toJson(memberInfo);
        // The signature is computed over uid, member JSON and session key joined in that order
        // with no separator. For uid 7, JSON J and key K, the input is "7" + J + K, so any change
        // to that order or text changes the signature.
        String sign = CyptoUtils.getMD5String32(uid + memberInfoGson + session_key);

        final Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("mobile", "");
        map.put("verify_code", "");
        map.put("member_info", memberInfoGson);
        map.put("sign", sign);

        // isDegrade selects which Retrofit instance BaseApplication returns: false on the first
        // attempt and true on the single retry.
        Retrofit retrofit = BaseApplication.getRetrofit(isDegrade);
        HuigouV3UserInfoPutAPIService service = retrofit.create(HuigouV3UserInfoPutAPIService.class);
        Call<JsonObject> call = service.updateUserInfo(ApiClientHelper.getUserAgent(), map);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.d("submitMethod", "onResponse: " + String.valueOf(response.body()));
                try {
                    // Any exception while parsing the body or reading its code, such as a body
                    // that does not map onto HuigouV3BaseResponse, falls into the catch below.
                    HuigouV3BaseResponse result = gson.fromJson(response.body(), HuigouV3BaseResponse.class);
                    if(result.code == 200) {
                        // Success is judged only by a code of 200. The later finish is guarded
                        // because the fragment may have lost its activity by the time the callback
                        // arrives.
                        AppContext.showCommonToast("注册成功", getActivity());
                        // 保存注册信息
                        AppContext.instance().saveUserInfo("user.username", mUserName);
                        AppContext.instance().saveUserInfo("user.qq", mQQ);
                        AppContext.instance().saveUserInfo("user.alipay", mAlipay);
                        // 关闭完善用户信息界面
                        if (getActivity() != null)
                            getActivity().finish();
                    } else {
                        // A non-200 code shows the server's msg and keeps the form open for
                        // another attempt.
                        AppContext.showCommonToast(result.msg, getActivity());
                    }
                } catch (Exception e) {
                    AppContext.showCommonToast(R.string.error_data_trans, getActivity());
                    // Logs the request map, the raw body and the exception for tracing. The catch
                    // swallows the error, so hideWaitDialog below still runs.
                    TLog.tractError("完善用户信息失败", "/v3/member/info",
                            new Gson().toJson(map),
                            "message:数据解析失败 \n\nresponse:" + String.valueOf(response.body())
                                    + "\n\nexception:" + e.toString());
                }
                // Reached after success, a server error and a parse failure alike.
                hideWaitDialog();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Recursion stops after two attempts: the retry passes true, so a second failure
                // takes the else branch, shows the retry toast and hides the dialog.
                if(!isDegrade)
                    submitMethod(true);
                else {
                    AppContext.showCommonToast(R.string.error_network_retry, getActivity());
                    hideWaitDialog();
                }
            }
        });
    }

    /**
     * The clear button is gone while the text is empty and visible otherwise. The QQ and Alipay
     * watchers below do the same for their own fields.
     */
    private TextWatcher mUserNameWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mIvClearUserName.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
        }
    };

    private TextWatcher mQQWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mIvClearQQ.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
        }
    };

    private TextWatcher mAlipayWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mIvClearAlipay.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
        }
    };
}
