/*
 * Declares a form POST to /v1/rebate/favorite that removes a favourite. The fixed method-override
 * header asks the server to handle the request as a DELETE, and the field values are sent exactly
 * as given.
 */
package com.data.api;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface HuigouV1RebateFavorateDeleteAPIService {

    /**
     * 取消收藏返利商品
     */
    @FormUrlEncoded
    @Headers({"X-API-KEY:YOUR_API_KEY",
            "X-HTTP-Method-Override:DELETE"
    })
    @POST("/v1/rebate/favorite")
    Call<JsonObject> drawMoney(@Header("User-Agent") String userAgent,
                               @FieldMap(encoded = true) Map<String, String> map);
}
