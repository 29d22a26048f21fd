// Stand-in for the Hippy engine SDK (not served): the engine's own "network" module behind a
// page's fetch: hands the request to the app's HTTP adapter and answers the page with
// {statusCode, statusLine, respHeaders, respBody}, or rejects with the error message.
package com.tencent.mtt.hippy.modules.nativemodules.network;

import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.adapter.http.HippyHttpAdapter;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

import java.util.List;
import java.util.Map;

@HippyNativeModule(name = "network")
public class NetworkModule extends HippyNativeModuleBase {

    public NetworkModule(HippyEngineContext context) {
        super(context);
    }

    @HippyMethod(name = "fetch")
    public void fetch(HippyMap init, Promise promise) {
        HippyHttpAdapter adapter = mContext.getGlobalConfigs().getHttpAdapter();
        if (adapter == null || init == null || init.getString("url") == null) {
            promise.reject(adapter == null ? "no http adapter" : "no url");
            return;
        }
        HippyHttpAdapter.HttpRequest request = new HippyHttpAdapter.HttpRequest();
        request.url = init.getString("url");
        if (init.getString("method") != null) {
            request.method = init.getString("method");
        }
        HippyMap headers = init.getMap("headers");
        if (headers != null) {
            for (String key : headers.keySet()) {
                request.headers.put(key, headers.getString(key));
            }
        }
        request.body = init.getString("body");
        adapter.sendRequest(request, new HippyHttpAdapter.HttpTaskCallback() {
            @Override
            public void onTaskSuccess(HippyHttpAdapter.HttpRequest request, HippyHttpAdapter.HttpResponse response) {
                HippyMap result = new HippyMap();
                result.pushObject("statusCode", response.statusCode);
                result.pushString("statusLine", response.statusMessage);
                HippyMap respHeaders = new HippyMap();
                for (Map.Entry<String, List<String>> e : response.headers.entrySet()) {
                    respHeaders.pushString(e.getKey(), String.join(",", e.getValue()));
                }
                result.pushObject("respHeaders", respHeaders);
                result.pushString("respBody", response.body);
                promise.resolve(result);
            }

            @Override
            public void onTaskFailed(HippyHttpAdapter.HttpRequest request, Throwable error) {
                promise.reject("" + error.getMessage());
            }
        });
    }
}
