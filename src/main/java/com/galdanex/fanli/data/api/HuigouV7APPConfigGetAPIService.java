/*
 * Retrofit GET of the app config endpoint with caller-supplied headers and query parameters,
 * returning the response body as a raw String.
 */
package com.galdanex.fanli.data.api;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.QueryMap;

public interface HuigouV7APPConfigGetAPIService {
    @GET("/v7/api/app/config")
    Call<String> getAppConfig(
            @HeaderMap HashMap<String, String> headerMap,
            @QueryMap Map<String, String> paramsMap);
}
