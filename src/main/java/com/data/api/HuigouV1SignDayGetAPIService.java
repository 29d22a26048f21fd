/*
 * Declares a Retrofit GET to /v1/sign that reads the user's sign-in status. The query parameters
 * come from the map and are URL-encoded by Retrofit.
 */
package com.data.api;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.QueryMap;

public interface HuigouV1SignDayGetAPIService {

    /**
     * 获取自己的签到信息
     */
    @GET("/v1/sign")
    Call<JsonObject> getMySignModel(@Header("User-Agent") String userAgent, @QueryMap Map<String, String> map);
}
