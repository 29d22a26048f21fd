/*
 * Declares a form POST to /v1/member that registers an account. The Java parameter username is
 * sent under the form name mobile, alongside the verification code and the password.
 */
package com.data.api;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface HuigouV1RegistePostAPIService {
    /**
     * post法 注册
     */
    @FormUrlEncoded
    @POST("/v1/member")
    Call<JsonObject> registe(@Header("User-Agent") String userAgent,
                             @Field("mobile") String username,
                             @Field("verify_code") String verify_code,
                             @Field("password") String password);

}
