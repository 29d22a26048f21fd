/*
 * Declares a multipart POST to /v1/file/avatar that returns the reply as JSON.
 */
package com.data.api;

import com.google.gson.JsonObject;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * The image part carries its own form name inside MultipartBody.Part. The uid and sign parts take
 * their names from their annotations, and each RequestBody sets its own content type.
 */
public interface HuigouV1FileAvatarUploadAPIService {
    /**
     * 【Retrofit2    上传头像（不带进度）】
     */
    @Multipart
    @POST("/v1/file/avatar")
    Call<JsonObject> updateAvatar(@Header("User-Agent") String userAgent,
                                  @Part MultipartBody.Part pic,
                                  @Part("uid") RequestBody uid,
                                  @Part("sign") RequestBody sign);
}
