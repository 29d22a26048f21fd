/*
 * Declares a form POST to /v1/sign that records a sign-in. It hits the same path as the status GET
 * and sends uid and sign as form fields.
 */
package com.data.api;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface HuigouV1SignDayPostAPIService {

    /**
     * 签到
     */
    @FormUrlEncoded
    @POST("/v1/sign")
    Call<JsonObject> getMySignModel(@Header("User-Agent") String userAgent,
                                    @Field("uid") String uid,
                                    @Field("sign") String sign);

}
