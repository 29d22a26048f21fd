// Stand-in for the Hippy engine SDK (not served): what the engine asks of the app's HTTP adapter
// when a page's script calls fetch (the engine's "network" module).
package com.tencent.mtt.hippy.adapter.http;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface HippyHttpAdapter {
    class HttpRequest {
        public String url;
        public String method = "GET";
        public final Map<String, String> headers = new LinkedHashMap<>();
        public String body;
    }

    class HttpResponse {
        public int statusCode;
        public String statusMessage;
        public final Map<String, List<String>> headers = new LinkedHashMap<>();
        public String body;
    }

    interface HttpTaskCallback {
        void onTaskSuccess(HttpRequest request, HttpResponse response);

        void onTaskFailed(HttpRequest request, Throwable error);
    }

    void sendRequest(HttpRequest request, HttpTaskCallback callback);

    void destroyIfNeed();
}
