/*
 * Lets a logged-in user set the tbusername kept in their member info. The field is prefilled from
 * the locally stored "user.tbusername", and a clear icon appears only while it has text. Submit
 * checks connectivity and non-empty input, then sends a signed asynchronous update with the value
 * inside a member_info JSON string. The MD5 sign covers the uid, that string and the session key,
 * in that order. If the first attempt fails at transport level, the request is rebuilt once with
 * useHttpDegrade true. On response code 200 the value is stored locally and the activity finishes.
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

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

// 修改淘宝账号
public class ChangeTBUserNameFragment extends BaseFragment implements View.OnClickListener {

    protected static final String TAG = ChangeTBUserNameFragment.class.getSimpleName();

    private EditText mEtUserName;
    private View mIvClearUserName;
    private Button mBtnSubmit;
    private String mUserName;
    /**
     * This is shared by member_info serialisation and by parsing the response in the callback.
     */
    private Gson gson = new Gson();

    protected int getLayoutId() {
        return R.layout.change_tbusername;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The view is not attached here; the fragment manager adds it to the container.
        View view = inflater.inflate(getLayoutId(), container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        mEtUserName = (EditText) view.findViewById(R.id.change_tbusername_et);
        mEtUserName.addTextChangedListener(mUserNameWatcher);
        mIvClearUserName = view.findViewById(R.id.change_tbusername_iv_clear);
        mIvClearUserName.setOnClickListener(this);
        mBtnSubmit = (Button) view.findViewById(R.id.change_tbusername_submit_btn);
        mBtnSubmit.setOnClickListener(this);

        // This reads the same key that a successful submit writes, so a saved value appears on the
        // next visit.
        String username = AppContext.instance().getUserInfo("user.tbusername");

        if (username != null && !username.equals(""))
        {
            // The watcher fires here and needs mIvClearUserName, which is why the clear icon is
            // looked up before this line.
            mEtUserName.setText(username);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_tbusername_iv_clear:
                mEtUserName.getText().clear();
                mEtUserName.requestFocus();
                break;
            case R.id.change_tbusername_submit_btn:
                handleSubmit();
                break;
        }
    }

    /**
     * The icon is hidden for empty text, so tapping it to clear the field also hides it.
     */
    private TextWatcher mUserNameWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mIvClearUserName.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
        }
    };

    private void handleSubmit() {
        if (!prepareForSubmit()) {
            return;
        }

        // The validated text is kept in the field and also passed on; inside submitMethod the
        // parameter of the same name hides this field.
        mUserName = mEtUserName.getText().toString();
        showWaitDialog(R.string.progress_submit);
        this.submitMethod(mUserName, false);
    }

    /**
     * No-internet is reported before empty input. A value of only spaces is accepted, because
     * isEmpty checks length alone.
     */
    private boolean prepareForSubmit() {
        if (!TDevice.hasInternet()) {
            AppContext.showToastShort(R.string.tip_no_internet);
            return false;
        }
        String uName = mEtUserName.getText().toString();
        if (TextUtils.isEmpty(uName)) {
            AppContext.showToastShort(R.string.tip_please_input_tbusername);
            mEtUserName.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Each call builds and signs a fresh request. useHttpDegrade selects which Retrofit instance
     * BaseApplication returns.
     */
    private void submitMethod(final String mUserName, boolean useHttpDegrade)
    {
        HuigouV1UserAccessModel ubc = AppContext.instance().getLoginInfo();

        // Empty-string concatenation yields the decimal uid, for example 42 becomes "42".
        String uid = ""+ubc.getUid();
        String sessionKey = ubc.getSession_key();

        Map<String, String> memberInfo = new HashMap<>();
        memberInfo.put("tbusername", mUserName);

        String memberInfoGson = gson.toJson(memberInfo);
        // For uid 42 and value abc, the hash input is "42{"tbusername":"abc"}" plus the session
        // key. Sending the same memberInfoGson below keeps the sent text identical to the signed
        // text.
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
                // This line logs the raw response line, the parsed body and the request body,
                // which holds the signed parameters.
                Log.d("submitMethod","onResponse1233122333: "+response.raw()+"\n"+String.valueOf(response.body())+"\n"+call.request().body());
                try {
                    // When the body is null, Gson yields null and result.code throws, so that case
                    // ends in the catch with the retry toast.
                    HuigouV3BaseResponse result = gson.fromJson(response.body(),HuigouV3BaseResponse.class);

                    if (result.code == 200)
                    {
                        AppContext.showCommonToast("更新成功",getActivity());

                        // The value is saved only when the server returns 200, so a rejected value
                        // never reaches the prefill.
                        AppContext.instance().saveUserInfo("user.tbusername", mUserName);

                        getActivity().finish();
                    }
                    else {
                        AppContext.showCommonToast(result.msg,getActivity());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "submitMethod: failed to handle response", e);
                    AppContext.showCommonToast(R.string.error_network_retry, getActivity());
                }
                // The dialog is hidden whichever branch ran above.
                hideWaitDialog();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Only the first transport failure retries. The retry's callback has
                // useHttpDegrade true and shows the error, so two failures end the submit.
                if (!useHttpDegrade) {
                    submitMethod(mUserName,true);
                } else {
                    AppContext.showCommonToast(R.string.error_network_retry, getActivity());
                    hideWaitDialog();
                }
            }
        });
    }
}
