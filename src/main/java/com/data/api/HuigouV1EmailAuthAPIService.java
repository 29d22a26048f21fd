/*
 * Declares a Retrofit form POST to /v1/auth/email. It sends the username and password as separate
 * form fields and returns the reply as a Gson JsonObject.
 */
package com.data.api;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface HuigouV1EmailAuthAPIService {

    /**
     * post法 登陆 email
     */
    @FormUrlEncoded
    @POST("/v1/auth/email")
    Call<JsonObject> login(@Header("User-Agent") String userAgent,
                           @Field("username") String username,
                           @Field("password") String password);

}
