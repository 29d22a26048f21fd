/*
 * Declares a Retrofit GET to /v1/system/config that returns the configuration as raw JSON. Each
 * map entry becomes a URL-encoded query parameter.
 */
package com.data.api;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.QueryMap;

public interface HuigouV1SystemConfigGetAPIRequest {
    /**
     * 【系统配置】
     */
    @GET("/v1/system/config")
    Call<JsonObject> getConfigs(@Header("User-Agent") String userAgent, @QueryMap Map<String, String> map);
}
