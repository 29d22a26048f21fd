/*
 * Declares a form POST to /v3/record/trade, the same endpoint as the trade upload service. Here
 * the path is slash-prefixed, so it resolves from the host root.
 */
package com.data.api;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface HuigouV3WebTaobaoOrderListUploadAPIService {
    /**
     * 订单上传
     */
    @FormUrlEncoded
    @POST("/v3/record/trade")
    Call<JsonObject> uploadTaobaoOrderList(@Header("User-Agent") String userAgent,
                                           @FieldMap(encoded = true) Map<String, String> map);
}
