/*
 * Lets the signed-in user set their gender to male or female and sends the choice to the server.
 * onCreateView inflates the layout, routes both button clicks to onClick, and marks the stored
 * gender with a small drawable under the matching button. A click sends code "1" or "2" through
 * submitMethod as a signed form. On a 200 code the value is saved under "user.gender", the mark is
 * redrawn and the activity finishes. A failed call is retried once through the degraded Retrofit
 * instance before an error toast is shown.
 */
package com.galdanex.user.account;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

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
import com.galdanex.utils.StringUtils;
import com.galdanex.utils.TDevice;
import com.galdanex.utils.TLog;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ChangeGenderFragment extends BaseFragment {

    private Button mBtnMale;
    private Button mBtnFemale;
    /**
     * One Gson instance is used both to build the member_info JSON and to parse the response body.
     */
    private Gson gson = new Gson();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.change_gender, container, false);
        initView(view);
        return view;
    }


    private void initView(View view){
        mBtnMale = view.findViewById(R.id.change_gender_male);
        mBtnFemale = view.findViewById(R.id.change_gender_female);
        mBtnMale.setOnClickListener(this);
        mBtnFemale.setOnClickListener(this);

        setUserInfo();
    }

    /**
     * Reads the saved gender and shows the marker drawable under the matching button, clearing it
     * from the other one. It runs once when the view is built and again after a successful update.
     */
    private void setUserInfo(){
        // A missing or non-numeric stored value becomes 0, which matches neither branch below, so
        // neither button is changed.
        int gender = StringUtils.toInt(AppContext.instance().getUserInfo("user.gender"), 0);

        Drawable genderImg = getResources().getDrawable(R.drawable.icon_gender_selectded);
        // setCompoundDrawables draws with exactly these bounds, so they must be set first. The box
        // is 15dp wide and 10dp tall, and its top is 20dp above the origin. With a 1080px-wide
        // screen and dpToPixel(55)=165, the left edge is 540-165=375.
        genderImg.setBounds((int)(TDevice.getScreenWidth() / 2.0f - TDevice.dpToPixel(55.0f)), (int)-TDevice.dpToPixel(20.0f),
                (int)(TDevice.getScreenWidth() / 2.0f - TDevice.dpToPixel(40.0f)),(int)-TDevice.dpToPixel(10.0f));

        if(gender == 1 ){
            mBtnMale.setCompoundDrawables(null,null,null,genderImg);
            mBtnFemale.setCompoundDrawables(null,null,null,null);

        }else if(gender == 2){
            mBtnFemale.setCompoundDrawables(null,null,null,genderImg);
            mBtnMale.setCompoundDrawables(null,null,null,null);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.change_gender_male:
                submitMethod("1", false);
                break;
            case R.id.change_gender_female:
                submitMethod("2", false);
                break;
        }

    }

    /**
     * Builds and sends the gender update. useHttpDegrade picks the Retrofit instance, and the
     * failure callback uses it to allow exactly one retry.
     */
    private void submitMethod(String gender, boolean useHttpDegrade) {
        HuigouV1UserAccessModel ubc = AppContext.instance().getLoginInfo();
        final String uid = "" + ubc.getUid();
        String sessionKey = ubc.getSession_key();

        Map<String, String> memberInfo = new HashMap<>();
        memberInfo.put("gender", gender);
        String memberInfoGson = gson.toJson(memberInfo);

        // The sign is the 32-character MD5 of uid, member_info JSON and session key joined in that
        // order. For uid 42 and gender "1", the input is 42{"gender":"1"} followed by the session
        // key.
        String sign = CyptoUtils.getMD5String32(uid + memberInfoGson + sessionKey);

        final Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        // This endpoint also carries mobile and verify_code. They are sent empty here because only
        // member_info changes.
        map.put("mobile", "");
        map.put("verify_code", "");
        map.put("member_info", memberInfoGson);
        map.put("sign", sign);

        //获取Retrofit实例
        Retrofit retrofit = BaseApplication.getRetrofit(useHttpDegrade);
        HuigouV3UserInfoPutAPIService apiService = retrofit.create(HuigouV3UserInfoPutAPIService.class);
        Call<JsonObject> call=apiService.updateUserInfo(ApiClientHelper.getUserAgent(),map);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                Log.d("submitMethod", "onResponse1233122333: " + response.body());

                try {
                    HuigouV3BaseResponse result = gson.fromJson(response.body(), HuigouV3BaseResponse.class);
                    if (result.code == 200) {
                        AppContext.showCommonToast("更新成功", getActivity());
                        // The value is saved as the same "1"/"2" string that setUserInfo later
                        // parses back to an int.
                        AppContext.instance().saveUserInfo("user.gender", gender);
                        setUserInfo();
                        getActivity().finish();

                    } else {
                        AppContext.showCommonToast(result.msg, getActivity());
                    }
                } catch (Exception e) {
                    TLog.tractError("更新性别失败", "/v3/member/info", new Gson().toJson(map),
                            "message:数据解析失败 \n\nresponse:" + response.body() + "\n\nexception:" + e.toString());
                    AppContext.showCommonToast("更新性别失败", getActivity());
                }

                hideWaitDialog();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // The first network failure retries with the same gender on the degraded client.
                // The second failure stops and shows a retry message.
                if(!useHttpDegrade) {
                    submitMethod(gender, true);
                } else {
                    AppContext.showCommonToast(R.string.error_network_retry,getActivity());
                    hideWaitDialog();
                }
            }
        });
    }
}
