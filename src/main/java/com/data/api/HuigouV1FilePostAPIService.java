/*
 * Declares a multipart POST to /v1/file/file that returns JSON, built in the same way as the
 * avatar upload.
 */
package com.data.api;

import com.google.gson.JsonObject;

import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Unlike the avatar upload, every header comes from the caller's map, so any User-Agent must be
 * put in that map.
 */
public interface HuigouV1FilePostAPIService {
    /**
     * 【Retrofit2    上传文件（不带进度）】
     */
    @Multipart
    @POST("/v1/file/file")
    Call<JsonObject> updateAvatar(@HeaderMap HashMap<String, String> header,
                                  @Part MultipartBody.Part pic,
                                  @Part("uid") RequestBody uid,
                                  @Part("sign") RequestBody sign);
}
