/*
 * Declares a form-encoded PUT to /v3/member/info that changes user details. The map's fields go
 * into the request body as given, so callers must encode the values first.
 */
package com.data.api;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.PUT;

public interface HuigouV3UserInfoPutAPIService {

    /**
     * 修改用户信息
     */
    @FormUrlEncoded
    @PUT("/v3/member/info")
    Call<JsonObject> updateUserInfo(@Header("User-Agent") String userAgent,
                                    @FieldMap(encoded = true) Map<String, String> map);
}
