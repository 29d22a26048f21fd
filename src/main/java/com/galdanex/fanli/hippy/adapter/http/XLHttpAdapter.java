/*
 * Carries out Hippy page requests over one lazily created OkHttpClient. sendRequest turns the
 * Hippy request into an OkHttp request, sends it asynchronously and maps the reply or the error
 * back to the Hippy callback. destroyIfNeed cancels whatever is still pending.
 */
package com.galdanex.fanli.hippy.adapter.http;

import com.tencent.mtt.hippy.adapter.http.HippyHttpAdapter;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

/**
 * Hippy 网络请求适配器（页面 fetch），使用 OkHttp 发送
 */
public class XLHttpAdapter implements HippyHttpAdapter {

    private OkHttpClient mClient;

    /**
     * Synchronized so that concurrent first requests share a single client.
     */
    private synchronized OkHttpClient getClient() {
        if (mClient == null) {
            mClient = new OkHttpClient();
        }
        return mClient;
    }

    @Override
    public void sendRequest(HttpRequest request, HttpTaskCallback callback) {
        Request.Builder builder;
        try {
            builder = new Request.Builder().url(request.url);
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
            String method = request.method.toUpperCase();
            RequestBody body = null;
            // POST, PUT and PATCH always get a body, empty when the page sent none. Other methods
            // get one only if the page supplied it and OkHttp permits it, so GET and HEAD never
            // carry a body.
            if (HttpMethod.requiresRequestBody(method) || request.body != null && HttpMethod.permitsRequestBody(method)) {
                String contentType = request.headers.get("Content-Type");
                // Without a Content-Type header the body has no media type.
                body = RequestBody.create(contentType == null ? null : MediaType.parse(contentType),
                        request.body == null ? "" : request.body);
            }
            builder.method(method, body);
        } catch (Exception e) {
            // 非法的 url / method
            callback.onTaskFailed(request, e);
            return;
        }
        getClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onTaskFailed(request, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Any HTTP status, 404 or 500 included, counts as success; the page reads
                // statusCode itself.
                HttpResponse result = new HttpResponse();
                result.statusCode = response.code();
                result.statusMessage = response.message();
                result.headers.putAll(response.headers().toMultimap());
                try {
                    // The whole body is read into a string, and the finally closes the response
                    // whether or not the read succeeds.
                    result.body = response.body() == null ? "" : response.body().string();
                } catch (IOException e) {
                    callback.onTaskFailed(request, e);
                    return;
                } finally {
                    response.close();
                }
                callback.onTaskSuccess(request, result);
            }
        });
    }

    @Override
    public void destroyIfNeed() {
        // Cancels queued and running calls; the client itself is kept for later requests.
        if (mClient != null) {
            mClient.dispatcher().cancelAll();
        }
    }
}
