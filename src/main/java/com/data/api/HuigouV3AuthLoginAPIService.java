/*
 * Declares a form POST to /v3/auth/login. The credentials and any other fields come from the map
 * and are sent exactly as given, so callers must encode them first.
 */
package com.data.api;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface HuigouV3AuthLoginAPIService {
    /**
     * post法 登陆 用户名&密码
     */
    @FormUrlEncoded
    @POST("/v3/auth/login")
    Call<JsonObject> login(@Header("User-Agent") String userAgent, @FieldMap(encoded = true) Map<String, String> fieldMap);

}
