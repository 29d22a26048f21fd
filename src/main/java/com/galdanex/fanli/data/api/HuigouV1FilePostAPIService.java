/*
 * Retrofit declaration of a multipart POST to /v1/file/file. It sends caller-supplied headers, one
 * file part and extra named parts, and returns the JSON response body.
 */
package com.galdanex.fanli.data.api;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

public interface HuigouV1FilePostAPIService {
    @Multipart
    @POST("/v1/file/file")
    Call<JsonObject> updateAvatar(
            @HeaderMap HashMap<String, String> headers, @Part MultipartBody.Part filePart, @PartMap Map<String, RequestBody> partMap);

}
