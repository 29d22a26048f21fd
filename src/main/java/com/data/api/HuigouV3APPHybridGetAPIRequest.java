/*
 * Declares a Retrofit GET to /v3/app/hybrid that fetches hybrid scheme data. The map entries
 * become URL-encoded query parameters.
 */
package com.data.api;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.QueryMap;

public interface HuigouV3APPHybridGetAPIRequest {
    @GET("/v3/app/hybrid")
    Call<JsonObject> getHybridScheme(@Header("User-Agent") String userAgent,
                                     @QueryMap Map<String, String> map);
}
