/*
 * Declares a form POST to /v3/taobao/convert that asks for a converted item link. It sends the
 * user id, the current page URL and the item id as form fields.
 */
package com.data.api;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface HuigouV3TaobaoConvertPostAPIService {
    /**
     * 【获取淘宝转链URL】
     */
    @FormUrlEncoded
    @POST("/v3/taobao/convert")
    Call<JsonObject> getTaobaoConvertUrl(
            @Header("User-Agent") String userAgent,
            @Field("uid") String uid,
            @Field("current_url") String current_url,
            @Field("item_id") String item_id);
}
