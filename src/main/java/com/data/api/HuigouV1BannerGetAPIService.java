/*
 * Declares a Retrofit GET to /v1/banner that returns raw JSON. Each map entry becomes a query
 * parameter, which Retrofit URL-encodes itself.
 */
package com.data.api;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.QueryMap;

public interface HuigouV1BannerGetAPIService {

    /**
     * 获取BannerList
     */
    @GET("/v1/banner")
    Call<JsonObject> getBanner(@Header("User-Agent") String userAgent, @QueryMap Map<String, String> map);
}
