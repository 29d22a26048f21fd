/*
 * Declares a Retrofit GET to /v1/member/info for user details. The map supplies the query
 * parameters, and the reply comes back as a Gson JsonObject.
 */
package com.data.api;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.QueryMap;

public interface HuigouV1UserInfoGetApiService {

    /**
     * get法 获取用户信息
     */
    @GET("/v1/member/info")
    Call<JsonObject> getUserInfo(@Header("User-Agent") String userAgent, @QueryMap Map<String, String> map);
}
