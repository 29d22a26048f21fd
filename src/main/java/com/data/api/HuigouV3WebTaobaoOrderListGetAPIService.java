/*
 * Fetches a page as plain text, sending only the caller's headers. The String result needs a
 * converter that produces strings.
 */
package com.data.api;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;

public interface HuigouV3WebTaobaoOrderListGetAPIService {
    /**
     * 请求地址由 Retrofit 的 baseUrl 决定，返回原始页面文本
     */
    @GET(" ")
    Call<String> catchTaobaoOrderList(@HeaderMap Map<String, String> map);
}
