/*
 * Lets a logged-in user set a new password, typed twice. Each field has its own clear icon, shown
 * only while that field has text. Submit runs the checks in prepareForSubmit, which also stores
 * the new password in a field. submitMethod then reads that field to build a member_info JSON
 * string and sign it with MD5 over the uid, that string and the session key. The signed update is
 * sent through the Retrofit instance for useHttpDegrade false. On code 200 the activity finishes
 * without saving anything locally. A transport failure ends with an error toast, and a parse
 * failure is reported through TLog with the password left out.
 */
package com.galdanex.user.account;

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

public class ChangePasswordFragment extends BaseFragment implements View.OnClickListener {

    protected static final String TAG = ChangePasswordFragment.class.getSimpleName();

    private EditText mEtPasswordNew;
    private EditText                   mEtPasswordVerify;
    private View mIvClearPasswordNew;
    private View                   mIVClearPasswordVerify;
    private Button mBtnSubmit;
    /**
     * Both values are written by prepareForSubmit and read by submitMethod, so submitMethod is
     * meaningful only after a successful check.
     */
    private String mPasswordNew;
    private String                     mPasswordVerify;
    private Gson gson = new Gson();

    protected int getLayoutId() {
        return R.layout.change_password;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        mEtPasswordNew = (EditText) view.findViewById(R.id.change_password_new_et);
        mEtPasswordVerify = (EditText) view.findViewById(R.id.change_password_verify_et);
        mEtPasswordNew.addTextChangedListener(mPasswordNewWatcher);
        // Each field gets its own watcher, so each clear icon follows only its own field.
        mEtPasswordVerify.addTextChangedListener(mPasswordVerifyWatcher);
        mIvClearPasswordNew = view.findViewById(R.id.change_password_new_iv_clear);
        mIVClearPasswordVerify = view.findViewById(R.id.change_password_verify_iv_clear);
        mIvClearPasswordNew.setOnClickListener(this);
        mIVClearPasswordVerify.setOnClickListener(this);
        mBtnSubmit = (Button) view.findViewById(R.id.change_password_submit_btn);
        mBtnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_password_new_iv_clear:
                mEtPasswordNew.getText().clear();
                mEtPasswordNew.requestFocus();
                break;
            // Clearing one field leaves the other untouched and moves focus to the cleared one.
            case R.id.change_password_verify_iv_clear:
                mEtPasswordVerify.getText().clear();
                mEtPasswordVerify.requestFocus();
                break;
            case R.id.change_password_submit_btn:
                handleSubmit();
                break;
        }
    }

    /**
     * Both watchers are initialised at construction, before initViews adds them to the fields.
     */
    private TextWatcher mPasswordNewWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mIvClearPasswordNew.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
        }
    };

    private TextWatcher mPasswordVerifyWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mIVClearPasswordVerify.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
        }
    };

    /**
     * The password is not passed to submitMethod; it comes from mPasswordNew, set during
     * validation.
     */
    private void handleSubmit() {
        if (!prepareForSubmit()) {
            return;
        }
        showWaitDialog(R.string.progress_submit);
        this.submitMethod(false);
    }

    /**
     * The checks run in this order: connectivity, empty new password, empty confirmation, then
     * mismatch. The first failing check shows its toast and returns false. Only the two empty
     * checks move focus.
     */
    private boolean prepareForSubmit() {
        if (!TDevice.hasInternet()) {
            AppContext.showToastShort(R.string.tip_no_internet);
            return false;
        }
        mPasswordNew = mEtPasswordNew.getText().toString();
        mPasswordVerify = mEtPasswordVerify.getText().toString();
        if (TextUtils.isEmpty(mPasswordNew)) {
            AppContext.showToastShort(R.string.tip_please_input_password_new);
            mEtPasswordNew.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(mPasswordVerify)) {
            AppContext.showToastShort(R.string.tip_please_input_password_verify);
            mEtPasswordVerify.requestFocus();
            return false;
        }
        // equals is exact, so case and spaces count: "abc" and "abc " fail here.
        if (!mPasswordNew.equals(mPasswordVerify)) {
            AppContext.showToastShort("两次输入不一致，请重新输入!");
            return false;
        }
        return true;
    }

    /**
     * The only call passes false and no failure path calls this again, so the useHttpDegrade true
     * instance is not used for passwords.
     */
    private void submitMethod(boolean useHttpDegrade)
    {
        HuigouV1UserAccessModel ubc = AppContext.instance().getLoginInfo();

        String uid = ""+ubc.getUid();
        String sessionKey = ubc.getSession_key();

        Map<String, String> memberInfo = new HashMap<>();
        // The new password travels only inside member_info and so is part of the signed input.
        memberInfo.put("password", mPasswordNew);

        String memberInfoGson = gson.toJson(memberInfo);
        // For uid 7 and password p1, the hashed text is "7{"password":"p1"}" followed by the
        // session key. The same string is sent as member_info.
        String sign = CyptoUtils.getMD5String32(uid + memberInfoGson + sessionKey);

        final Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("mobile", "");
        map.put("verify_code", "");
        map.put("member_info", memberInfoGson);
        map.put("sign", sign);

        Retrofit retrofit = BaseApplication.getRetrofit(useHttpDegrade);

        HuigouV3UserInfoPutAPIService apiService = retrofit.create(HuigouV3UserInfoPutAPIService.class);

        Call<JsonObject> call = apiService.updateUserInfo(ApiClientHelper.getUserAgent(),map);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.d("submitMethod","onResponse1233122333: "+String.valueOf(response.body()));

                try {
                    // A null body makes Gson return null, so result.code throws and control moves
                    // to the catch below.
                    HuigouV3BaseResponse result = gson.fromJson(response.body(),HuigouV3BaseResponse.class);

                    if (result.code == 200)
                    {
                        AppContext.showCommonToast("更新成功",getActivity());

                        // Unlike the nickname and tbusername fragments, nothing is written to the
                        // local user info on success.
                        getActivity().finish();

                    }
                    else {
                        AppContext.showCommonToast(result.msg,getActivity());
                    }
                } catch (Exception e) {
                    // 记录错误信息，不含明文密码
                    Map<String, String> logParams = new HashMap<>(map);
                    logParams.remove("member_info");
                    // The report carries the endpoint path, the remaining parameters, the raw body
                    // text and the exception text. No toast is shown on this path; only the wait
                    // dialog is hidden below.
                    TLog.tractError("修改密码失败","/v3/member/info",new Gson().toJson(logParams),"message:数据解析失败 \n\nresponse:"+String.valueOf(response.body())+ "\n\nexception:"+ e.toString() );
                }
                hideWaitDialog();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // There is no second attempt here: one transport failure ends the submit.
                AppContext.showCommonToast(R.string.error_network_retry, getActivity());
                hideWaitDialog();
            }
        });
    }
}
