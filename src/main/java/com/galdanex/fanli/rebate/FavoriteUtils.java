/*
 * Adds or removes one mall from the logged-in user's favorites on the server and mirrors the
 * change in a locally stored JSON list of mall IDs. doFavor loads the login info into ubc, then
 * calls favorite when favorStatus is 0 and unFavorite otherwise. Both sign the request with an MD5
 * of the ID, uid and session key and send it asynchronously through Retrofit. A network failure is
 * retried once with the degraded Retrofit instance, and a second failure shows a retry toast. The
 * local list under "user.favormallid" is edited only after the server reports success.
 */
package com.galdanex.fanli.rebate;

import android.app.Activity;
import android.content.Context;

import com.data.api.HuigouV1RebateFavorateDeleteAPIService;
import com.data.api.HuigouV1RebateFavoritePostAPIService;
import com.data.model.HuigouV1UserAccessModel;
import com.data.response.HuigouV1BaseResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.galdanex.api.ApiClientHelper;
import com.galdanex.app.AppContext;
import com.galdanex.base.BaseApplication;
import com.galdanex.fanli.R;
import com.galdanex.utils.CyptoUtils;
import com.galdanex.utils.TLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * One instance serves one mall ID; the context must be an Activity, since every toast casts it.
 */
public class FavoriteUtils {

    private int page;
    /**
     * 0 means not yet favorited, so doFavor adds; any other value removes.
     */
    private int favorStatus;
    private int favorID;
    private Context context;
    /**
     * Set only in doFavor, so the private request methods and their retries all use the login
     * snapshot taken there.
     */
    private HuigouV1UserAccessModel ubc;
    private Gson gson = new Gson();

    public FavoriteUtils(Context context, int page, int favorStatus, int favorID) {
        this.context = context;
        this.page = page;
        this.favorStatus = favorStatus;
        this.favorID = favorID;
    }

    //收藏按钮
    public void doFavor() {
        ubc = AppContext.instance().getLoginInfo();
        if (favorStatus == 0) {
            favorite(false);
        } else {
            unFavorite(false);
        }
    }

    /**
     * 收藏商家
     * favorStatus 0-->收藏
     */
    private void favorite(boolean useHttpDegrade) {
        String uid = "" + ubc.getUid();
        String sessionKey = ubc.getSession_key();
        // Int plus String concatenates as text: favorID 12, uid "345" and session key "abc" give
        // the MD5 of "12345abc".
        String sign = CyptoUtils.getMD5String32(favorID + uid + sessionKey);
        Map<String, String> map = new HashMap<>();
        map.put("id", "" + favorID);
        map.put("uid", "" + ubc.getUid());
        map.put("sign", sign);

        // useHttpDegrade picks which Retrofit instance BaseApplication returns; the first attempt
        // passes false.
        Retrofit retrofit = BaseApplication.getRetrofit(useHttpDegrade);
        HuigouV1RebateFavoritePostAPIService apiService = retrofit.create(HuigouV1RebateFavoritePostAPIService.class);
        Call<JsonObject> call = apiService.drawMoney(ApiClientHelper.getUserAgent(), map);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    HuigouV1BaseResponse result = gson.fromJson(response.body(), HuigouV1BaseResponse.class);
                    // Any status other than success returns before the local list update; only an
                    // error status shows the server's message.
                    if ("success".equals(result.getStatus()) == true) {
                        AppContext.showCommonToast("收藏成功", (Activity) context);
                    } else {
                        if ("error".equals(result.getStatus()) == true) {
                            AppContext.showCommonToast("" + result.getMsg(), (Activity) context);
                        }
                        return;
                    }
                } catch (Exception e) {
                    //数据解析异常
                    TLog.tractError("收藏商城失败","/v1/rebate/favorite"
                            ,new Gson().toJson(map)
                            ,"message:数据解析失败" + " \n\n response:" + response.body() + "\n\nexception:" + e.toString());
                    // Returning here keeps the local list unchanged when the body could not be
                    // parsed, after logging the sent parameters and the raw body.
                    return;
                }
                try {
                    //本地更新收藏列表
                    String favorMallIDJsonString = AppContext.instance().getUserInfo("user.favormallid");
                    Gson gson = new Gson();
                    // The stored JSON is parsed, favorID is appended and the list is written back;
                    // add does not check for an existing entry, and any exception here is ignored.
                    ArrayList<Integer> integerArray = gson.fromJson(favorMallIDJsonString, new TypeToken<ArrayList<Integer>>() {
                    }.getType());
                    integerArray.add(favorID);
                    String mallIDString = gson.toJson(integerArray);
                    AppContext.instance().saveUserInfo("user.favormallid", mallIDString);
                } catch (Exception e) {
                    //若有异常不处理
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Only the first attempt retries, with the degraded instance; the retry's own
                // failure reaches the else branch, so at most two requests go out.
                if (!useHttpDegrade) {
                    favorite(true);
                } else {
                    AppContext.showCommonToast(R.string.error_network_retry, (Activity) context);
                }
            }
        });
    }

    /**
     * 取消收藏商家
     */
    private void unFavorite(boolean useHttpDegrade) {
        String uid = "" + ubc.getUid();
        String sessionKey = ubc.getSession_key();
        // Signed exactly as in favorite, but sent through the delete service.
        String sign = CyptoUtils.getMD5String32(favorID + uid + sessionKey);
        Map<String, String> map = new HashMap<>();
        map.put("id", "" + favorID);
        map.put("uid", "" + ubc.getUid());
        map.put("sign", sign);
        Retrofit retrofit = BaseApplication.getRetrofit(useHttpDegrade);
        HuigouV1RebateFavorateDeleteAPIService apiService = retrofit.create(HuigouV1RebateFavorateDeleteAPIService.class);
        Call<JsonObject> call = apiService.drawMoney(ApiClientHelper.getUserAgent(), map);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Unlike favorite, a parse failure here is swallowed without logging, and the
                // local list is updated inside the success branch.
                try {
                    HuigouV1BaseResponse result = gson.fromJson(response.body(), HuigouV1BaseResponse.class);
                    if (("success".equals(result.getStatus())) == true) {
                        AppContext.showCommonToast("删除成功", (Activity) context);
                        //本地更新收藏列表
                        String favorMallIDJsonString = AppContext.instance().getUserInfo("user.favormallid");
                        Gson gson = new Gson();
                        ArrayList<Integer> integerArray = gson.fromJson(favorMallIDJsonString, new TypeToken<ArrayList<Integer>>() {
                        }.getType());
                        // Boxing selects remove(Object), deleting the first matching ID: [3, 7]
                        // with favorID 7 becomes [3], whereas remove(int) would treat 7 as an
                        // index.
                        integerArray.remove(Integer.valueOf(favorID));
                        String mallIDString = gson.toJson(integerArray);
                        AppContext.instance().saveUserInfo("user.favormallid", mallIDString);
                    } else if (("error".equals(result.getStatus())) == true) {
                        AppContext.showCommonToast("" + result.getMsg(), (Activity) context);
                    }
                } catch (Exception e) {
                    //若有异常不处理
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Same single retry with the degraded instance as in favorite.
                if (!useHttpDegrade) {
                    unFavorite(true);
                } else {
                    AppContext.showCommonToast(R.string.error_network_retry, (Activity) context);
                }
            }
        });
    }
}
