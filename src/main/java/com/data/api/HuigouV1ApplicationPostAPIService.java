/*
 * Declares a Retrofit form POST to /v1/application for a withdrawal. The map entries go out as
 * form fields exactly as given, so callers must encode the values beforehand.
 */
package com.data.api;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface HuigouV1ApplicationPostAPIService {
    /**
     * 提现
     */
    @FormUrlEncoded
    @POST("/v1/application")
    Call<JsonObject> drawMoney(@Header("User-Agent") String userAgent,
                               @FieldMap(encoded = true) Map<String, String> map);

}
