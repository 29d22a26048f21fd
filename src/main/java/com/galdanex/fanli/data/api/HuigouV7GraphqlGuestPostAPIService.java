/*
 * Retrofit form POST to the guest GraphQL endpoint. With encoded = true, form values are sent
 * without further URL encoding, so callers must encode them, and the reply is parsed as a Gson
 * JsonObject.
 */
package com.galdanex.fanli.data.api;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface HuigouV7GraphqlGuestPostAPIService {
    @FormUrlEncoded
    @POST("/v7/graphql/guest")
    Call<JsonObject> query(
            @HeaderMap HashMap<String, String> headerMap,
            @FieldMap(encoded = true) Map<String, String> formData);
}
