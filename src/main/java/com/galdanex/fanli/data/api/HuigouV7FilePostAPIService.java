/*
 * Retrofit multipart POST that sends a file together with key, policy, signature and access key ID
 * as form parts.
 */
package com.galdanex.fanli.data.api;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

public interface HuigouV7FilePostAPIService {

    @Multipart
    @POST
    Call<ResponseBody> uploadFile(@Url String url,
                                  @Part("key") RequestBody key,
                                  @Part("policy") RequestBody policy,
                                  @Part("signature") RequestBody signature,
                                  @Part("OSSAccessKeyId") RequestBody accessKeyId,
                                  @Part MultipartBody.Part file);
}
