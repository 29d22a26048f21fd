/*
 * Declares a form POST to v3/record/trade for order upload. The path lacks a leading slash, so it
 * resolves relative to the base URL's path, and field values are sent exactly as given.
 */
package com.data.api;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface HuigouV3RecordTradeAPIService {

    /**
     * 订单上传
     */
    @FormUrlEncoded
    @POST("v3/record/trade")
    Call<JsonObject> upload(@Header("User-Agent") String userAgent,
                            @FieldMap(encoded = true) Map<String, String> map);
}
