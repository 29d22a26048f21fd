/*
 * Declares a Retrofit GET to /v1/recommend that returns raw JSON. The map entries become
 * URL-encoded query parameters.
 */
package com.data.api;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.QueryMap;

public interface HuigouV1RecommendGetAPIService {

    @GET("/v1/recommend")
    Call<JsonObject> getRecommend(@Header("User-Agent") String userAgent, @QueryMap Map<String, String> map);
}
