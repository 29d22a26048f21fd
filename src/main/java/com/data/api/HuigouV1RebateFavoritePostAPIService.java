/*
 * Declares a form POST to /v1/rebate/favorite that adds a favourite. It uses the same path as the
 * removal call and differs from it only by lacking the fixed extra headers.
 */
package com.data.api;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface HuigouV1RebateFavoritePostAPIService {

    /**
     * 收藏返利商品
     */
    @FormUrlEncoded
    @POST("/v1/rebate/favorite")
    Call<JsonObject> drawMoney(@Header("User-Agent") String userAgent,
                               @FieldMap(encoded = true) Map<String, String> map);

}
