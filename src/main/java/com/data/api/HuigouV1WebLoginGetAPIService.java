/*
 * Declares a Retrofit GET whose path comes from the caller and is inserted unencoded. The login
 * code is appended as a URL-encoded query parameter named code.
 */
package com.data.api;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface HuigouV1WebLoginGetAPIService {
    /**
     * get法 网页登录
     */
    @GET("{path}")
    Call<JsonObject> login(@Header("User-Agent") String userAgent,
                           @Path(value = "path", encoded = true) String path,
                           @Query("code") String code);

}
