/*
 * Declares the v3 generic list GET. The caller gives the full path, which is inserted unencoded so
 * its slashes survive, and the query values are sent without re-encoding.
 */
package com.data.api;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface HuigouV3ListGetAPIService {
    /**
     * get法 获取对应列表
     */
    @GET("{path}")
    Call<JsonObject> getList(@Header("User-Agent") String userAgent,
                             @Path(value = "path", encoded = true) String path,
                             @QueryMap(encoded = true) Map<String, String> map);

}
