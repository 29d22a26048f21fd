/*
 * Lets the user edit the saved Alipay account and push it to the user-info update endpoint.
 * initViews fills the field with the saved user.alipay value, wires the clear icon and the submit
 * button, and opens a tutorial page from the tutorial button. Submitting checks the network and
 * that the field is not empty, reads the field into mAlipay, then submitMethod signs and posts the
 * value. A transport failure retries once through the degraded Retrofit client. On code 200 the
 * new value is saved under user.alipay before the activity finishes, so the next prefill shows it.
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
 * 修改支付宝账号
 */
public class ChangeAlipayFragment extends BaseFragment implements View.OnClickListener {

    protected static final String TAG = ChangeAlipayFragment.class.getSimpleName();

    /**
     * Set in handleSubmit after the checks pass; submitMethod receives it as a parameter rather
     * than reading this field.
     */
    private String mAlipay;
    private EditText mEtAlipay;
    private View mIvClearAlipay;
    private Button mBtnSubmit;
    /**
     * Shared by submitMethod to serialize member_info and to parse the response body.
     */
    private Gson gson = new Gson();


    protected int getLayoutId() {
        return R.layout.change_alipay;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        mEtAlipay = (EditText) view.findViewById(R.id.change_alipay_et);
        mEtAlipay.addTextChangedListener(mAlipayWatcher);
        mIvClearAlipay = view.findViewById(R.id.change_alipay_iv_clear);
        mIvClearAlipay.setOnClickListener(this);

        mBtnSubmit = (Button) view.findViewById(R.id.change_alipay_submit_btn);
        mBtnSubmit.setOnClickListener(this);


        //显示原始支付宝
        String alipay_id = AppContext.instance().getUserInfo("user.alipay");
        // An empty value or "0" counts as no account, and the field is left blank.
        if (!StringUtils.isEmpty(alipay_id) && !"0".equals(alipay_id)) {
            // The watcher was added above, so a prefilled value also makes the clear icon visible.
            mEtAlipay.setText(alipay_id);
        }

        //查看教程按钮
        view.findViewById(R.id.change_alipay_tutorail_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.showSimpleBackWebview(getActivity(), "怎么查看我的支付宝账号 ","http://links.example/r/tutorial");
            }
        });
    }


    private TextWatcher mAlipayWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Hides the clear icon when the text is empty; typing any character shows it.
            mIvClearAlipay.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_alipay_submit_btn:
                handleSubmit();
                break;
            case R.id.change_alipay_iv_clear:
                // Clearing the text fires the watcher, which hides the clear icon.
                mEtAlipay.getText().clear();
                mEtAlipay.requestFocus();
                break;
            default:
                break;
        }

    }

    private void handleSubmit() {
        if(prepareForSubmit()) {
            // Reads the same text that prepareForSubmit just checked. Both reads run on the UI
            // thread with nothing in between, so they match.
            mAlipay = mEtAlipay.getText().toString();
            showWaitDialog(R.string.progress_submit);
            submitMethod(mAlipay,false);
        }
    }

    /**
     * 提交前准备
     */
    private boolean prepareForSubmit() {
        // With no network the user gets a toast, and no dialog or request is started.
        if(!TDevice.hasInternet()) {
            AppContext.showToastShort(R.string.tip_no_internet);
            return false;
        }
        //检查账号
        String u_name = mEtAlipay.getText().toString();
        // The text is not trimmed, so whitespace alone passes this check.
        if (TextUtils.isEmpty(u_name)) {
            showToast("请输入支付宝账号");
            mEtAlipay.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * 提交修改
     */
    private void submitMethod(final String alipay , boolean useHttpDegrade) {

        HuigouV1UserAccessModel ubc =  AppContext.instance().getLoginInfo();
        String uid = ubc.getUid()+"";
        String sessionKey = ubc.getSession_key();

        Map<String,String> member_info = new HashMap<>();
        member_info.put("alipay",alipay);

        String member_info_gson = gson.toJson(member_info);

        String sign = CyptoUtils.getMD5String32(uid + member_info_gson + sessionKey);
        // final so that the catch block in the callback can serialize it into the error log.
        final Map<String, String> map = new HashMap<>();
        map.put("uid",uid);
        map.put("mobile","");
        map.put("verify_code","");
        map.put("member_info",member_info_gson);
        map.put("sign",sign);

        Retrofit retrofit = BaseApplication.getRetrofit(useHttpDegrade);

        HuigouV3UserInfoPutAPIService apiService = retrofit.create(HuigouV3UserInfoPutAPIService.class);
        Call<JsonObject> call = apiService.updateUserInfo(ApiClientHelper.getUserAgent(),map);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.d("submitMethod","onResponse1233122333: "+response.body());
                try {

                    HuigouV3BaseResponse result = gson.fromJson(response.body(), HuigouV3BaseResponse.class);


                    if (result.code == 200) {
                        AppContext.showCommonToast("更新成功", getActivity());
                        // Saving before finish lets the next prefill in initViews show the new
                        // account.
                        AppContext.instance().saveUserInfo("user.alipay", alipay);
                        getActivity().finish();
                    }else {
                        AppContext.showCommonToast(result.msg, getActivity());
                    }
                }catch (Exception e){
                    // A parse failure, including a null body, is logged with the endpoint, the
                    // request map and the raw body. No toast is shown here, but the dialog is
                    // still hidden below.
                    TLog.tractError("修改支付宝失败","/v3/member/info",new Gson().toJson(map),"message:数据解析失败 \n\nresponse:"+String.valueOf(response.body())+"\n\nexception:"+e.toString());
                }
                hideWaitDialog();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // The first transport failure resends through the degraded client with the same
                // alipay and leaves the dialog up. A second failure shows a toast and hides the
                // dialog.
                if (!useHttpDegrade){
                    submitMethod(alipay,true);
                }else {
                    AppContext.showCommonToast(R.string.error_network_retry, getActivity());
                    hideWaitDialog();
                }
            }

        });
    }
}
