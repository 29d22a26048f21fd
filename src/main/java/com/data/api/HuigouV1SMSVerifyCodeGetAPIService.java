/*
 * Declares a Retrofit GET to /v1/sms/verify_code that returns JSON. The caller's map supplies
 * every query parameter, and Retrofit URL-encodes them.
 */
package com.data.api;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.QueryMap;

public interface HuigouV1SMSVerifyCodeGetAPIService {
    /**
     * get法 /v1/sms/
     */
    @GET("/v1/sms/verify_code")
    Call<JsonObject> getVerifyCode(@Header("User-Agent") String userAgent, @QueryMap Map<String, String> map);

}
