/*
 * Declares a form POST to /v3/task/redeem. Every field comes from the caller's map and is sent
 * exactly as given, so the values must already be form-encoded.
 */
package com.data.api;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface HuigouV3TskRedeemPOSTAPIService {
    /**
     * 【任务兑换】
     */
    @FormUrlEncoded
    @POST("/v3/task/redeem")
    Call<JsonObject> bind(@Header("User-Agent") String userAgent,
                          @FieldMap(encoded = true) Map<String, String> map);
}
