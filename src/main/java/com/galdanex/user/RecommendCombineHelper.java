/*
 * Binds a stored referral code to the logged-in user by posting a signed request to the task
 * redeem service. The stored code is cleared once the server answers with code 200. The class
 * keeps no state, so callers create an instance and call bindUser after the login info has been
 * saved, as both login paths in LoginFragment do.
 */
package com.galdanex.user;

import android.util.Log;

import com.data.api.HuigouV3TskRedeemPOSTAPIService;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.galdanex.api.ApiClientHelper;
import com.galdanex.app.AppContext;
import com.galdanex.base.BaseApplication;
import com.galdanex.utils.CyptoUtils;
import com.galdanex.utils.StringUtils;
import com.galdanex.utils.TLog;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class RecommendCombineHelper {

    protected static final String TAG = RecommendCombineHelper.class.getSimpleName();

    public RecommendCombineHelper() {
    }


    /*
    绑定用户推荐关系
     */
    public void bindUser(final boolean useHttpDegrade) {
        // Does nothing unless a user is logged in and a recommend_code is stored.
        if (AppContext.instance().isLogin()) {
            String code = AppContext.instance().getUserInfo("recommend_code");
            Log.e(TAG, "onResponse: 绑定用户" + code);
            if (!StringUtils.isEmpty(code)) {
                String uid = AppContext.instance().getUserInfo("user.uid");
                String session_key = AppContext.instance().getUserInfo("user.sessionKey");
                // The sign is MD5 of uid + code + session key, all read from AppContext user info;
                // for uid 42, code abc and key k, the hashed input is 42abck.
                String sign = CyptoUtils.getMD5String32(uid + code + session_key);
                Map<String, String> map = new HashMap<String, String>();
                map.put("uid", uid);
                map.put("code", code);
                map.put("sign", sign);
                Retrofit retrofit = BaseApplication.getRetrofit(useHttpDegrade);
                HuigouV3TskRedeemPOSTAPIService apiService = retrofit.create(HuigouV3TskRedeemPOSTAPIService.class);
                Call<JsonObject> call = apiService.bind(ApiClientHelper.getUserAgent(), map);
                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        Log.d(TAG, "onResponse: " + response.body());
                        try {
                            JsonObject result = response.body();
                            // The code element's text must be exactly 200, as it is for the JSON
                            // number 200; if code is missing, the call throws and the failure is
                            // reported in the catch.
                            if ("200".equals(result.get("code").toString())) {
                                Log.d(TAG, "推荐成功: " + result.get("msg"));
                                // Clearing the stored code makes later calls skip the request.
                                AppContext.instance().saveUserInfo("recommend_code", "");
                            } else {
                                Log.d(TAG, "推荐失败: " + result.get("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            TLog.tractError("绑定用户推荐关系时失败",
                                    "/v3/task/redeem",
                                    new Gson().toJson(map),
                                    "message:数据解析失败 \n\nresponse:" + response.body() + "\n\nexception:" + e.toString());
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // Retries once with useHttpDegrade true; a second transport failure is
                        // dropped without any message.
                        if (!useHttpDegrade) {
                            bindUser(true);
                        }
                    }
                });
            }
        }
    }

}
