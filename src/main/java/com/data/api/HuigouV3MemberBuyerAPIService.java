/*
 * Declares a form POST that uploads buyer details. Its path has no leading slash, so Retrofit
 * resolves it against the base URL's own path rather than the host root.
 */
package com.data.api;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface HuigouV3MemberBuyerAPIService {
    /**
     * 上传买家信息
     */
    @FormUrlEncoded
    @POST("v3/member/buyer")
    Call<JsonObject> upload(@Header("User-Agent") String userAgent,
                            @FieldMap(encoded = true) Map<String, String> map);
}
