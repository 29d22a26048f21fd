// Stand-in for the Hippy engine SDK (not served): what the engine asks of the app's HTTP adapter
// when a page's script calls fetch (the engine's "network" module).
package com.tencent.mtt.hippy.adapter.http;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface HippyHttpAdapter {
    class Request {
        public String url;
        public String method = "GET";
        public final Map<String, String> headers = new LinkedHashMap<>();
        public String body;
    }

    class Response {
        public int statusCode;
        public String statusMessage;
        public final Map<String, List<String>> headers = new LinkedHashMap<>();
        public String body;
    }

    interface Callback {
        void onTaskSuccess(Request request, Response response);

        void onTaskFailed(Request request, Throwable error);
    }

    void sendRequest(Request request, Callback callback);

    void destroyIfNeed();
}
