/*
 * Lets a logged-in user enter a recommender code and send it to the user-info update endpoint. A
 * tap on submit runs prepareForSubmit, which checks the network and that the field is not empty
 * and stores the text in mRecommender. submitMethod then signs that value and posts it. The
 * field's watcher and the clear icon keep the icon visible only while there is text. A transport
 * failure re-sends the request once through the degraded Retrofit client, and a 200 code closes
 * the host activity.
 */
package com.galdanex.user.account;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

/**
 * 绑定推荐码
 */
public class AddRecommenderFragment extends BaseFragment implements View.OnClickListener {
    protected static final String TAG = AddRecommenderFragment.class.getSimpleName();
    /**
     * Set by prepareForSubmit from the field's text and read by submitMethod on both attempts, so
     * it has to be set before submitMethod runs.
     */
    private String mRecommender;
    private EditText mEtRecommender;
    private View mIvClearRecommender;
    private Button mBtnSubmit;

    /**
     * Shared by submitMethod to serialize member_info and to parse the response body.
     */
    private Gson gson = new Gson();


    protected int getLayoutId() {
        return R.layout.add_recommender;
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
        mEtRecommender = (EditText) view.findViewById(R.id.add_recommender_et);
        mEtRecommender.addTextChangedListener(mRecommenderWatcher);
        mIvClearRecommender = view.findViewById(R.id.add_recommender_iv_clear);
        mIvClearRecommender.setOnClickListener(this);

        mBtnSubmit = (Button) view.findViewById(R.id.add_recommender_submit_btn);
        mBtnSubmit.setOnClickListener(this);
    }


    /**
     * Hides the clear icon when the text is empty; typing "A" shows it, and deleting back to
     * nothing hides it again.
     */
    private TextWatcher mRecommenderWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mIvClearRecommender.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_recommender_submit_btn:
                handleSubmit();
                break;
            case R.id.add_recommender_iv_clear:
                // Clearing the text fires the watcher above, which hides the clear icon.
                mEtRecommender.getText().clear();
                mEtRecommender.requestFocus();
                break;
            default:
                break;
        }
    }

    /**
     * The wait dialog is shown only after the checks pass, and only submitMethod's callbacks hide
     * it.
     */
    private void handleSubmit() {
        if(prepareForSubmit()) {
            showWaitDialog(R.string.progress_submit);
            submitMethod(false);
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
        // The text is not trimmed, so a lone space passes the empty check and is sent.
        mRecommender = mEtRecommender.getText().toString();
        if (TextUtils.isEmpty(mRecommender)) {
            AppContext.showToastShort(R.string.tip_please_input_recommender);
            mEtRecommender.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * 提交修改
     */
    private void submitMethod(boolean useHttpDegrade) {

        HuigouV1UserAccessModel ubc =  AppContext.instance().getLoginInfo();
        String uid = ubc.getUid()+"";
        String sessionKey = ubc.getSession_key();

        Map<String,String> member_info = new HashMap<>();
        member_info.put("recommend_no",mRecommender);

        // A one-entry map serializes to text such as {"recommend_no":"ABC"}, and that same string
        // is both signed and sent.
        String member_info_gson = gson.toJson(member_info);

        // The signature covers uid, then the member_info JSON, then the session key. For uid 42
        // the hashed input is 42{"recommend_no":"ABC"} followed by the key, so any change to the
        // JSON text after signing breaks the match.
        String sign = CyptoUtils.getMD5String32(uid + member_info_gson + sessionKey);
        Map<String, String> map = new HashMap<>();
        map.put("uid",uid);
        // mobile and verify_code are sent empty; this request changes only member_info.
        map.put("mobile","");
        map.put("verify_code","");
        map.put("member_info",member_info_gson);
        map.put("sign",sign);

        // false on the first attempt and true on the single retry from onFailure.
        Retrofit retrofit = BaseApplication.getRetrofit(useHttpDegrade);

        HuigouV3UserInfoPutAPIService apiService = retrofit.create(HuigouV3UserInfoPutAPIService.class);
        Call<JsonObject> call = apiService.updateUserInfo(ApiClientHelper.getUserAgent(),map);

        // Runs asynchronously. Retrofit on Android delivers both callbacks on the main thread, so
        // they can touch views and dialogs.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {

                    HuigouV3BaseResponse result = gson.fromJson(response.body(), HuigouV3BaseResponse.class);


                    // Code 200 closes the activity. Any other code shows the server's msg. A null
                    // body gives a null result, so reading code throws and the catch below
                    // shows an error toast.
                    if (result.code == 200) {
                        AppContext.showCommonToast("更新成功", getActivity());
                        getActivity().finish();
                    }else {
                        AppContext.showCommonToast(result.msg, getActivity());
                    }

                }catch (Exception e){
                    AppContext.showCommonToast(R.string.error_network_retry, getActivity());
                }
                // Reached after success, after a non-200 code and after a parse exception, so the
                // dialog closes in each of these cases.
                hideWaitDialog();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // The first transport failure resends through the degraded client and leaves the
                // dialog up. A second failure shows a toast and hides the dialog, so there are at
                // most two attempts.
                if (!useHttpDegrade){
                    submitMethod(true);
                }else {
                    AppContext.showCommonToast(R.string.error_network_retry, getActivity());
                    hideWaitDialog();
                }
            }

        });
    }
}
