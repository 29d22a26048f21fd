/*
 * Exposes logging to Weex JavaScript, and every method hands its work to the LogClient singleton.
 * send passes the options object's key/value map to LogClient and then reports a result map to the
 * callback. createWebSocket asks LogClient to open a log socket and forwards each socket event to
 * the same callback as a text string. The e, d and i methods each pass one string to LogClient's
 * error, debug or info socket-log call. Every method is registered with uiThread = false, so Weex
 * runs it off the UI thread.
 */
package com.galdanex.fanli.weex.module.log;

import com.alibaba.fastjson.JSONObject;
import com.galdanex.fanli.app.singleton.LogClient;

import java.util.HashMap;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.appfram.websocket.IWebSocketAdapter;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;

public class XLLogModule extends WXModule{
    @JSMethod(uiThread = false)
    public void send(JSONObject paramsJson, final JSCallback callback) {
        // A null options object stops here: the callback, if given, gets result "failed" with a
        // message, and nothing reaches LogClient.
        if (paramsJson == null) {
            if(callback != null){
                HashMap<String ,String> params = new HashMap<String ,String>(){{
                    put("result", "failed");
                    put("msg", "options should not be none");
                }};
                callback.invoke(params);
            }
            return;
        }

        // getInnerMap hands LogClient the plain map behind the fastjson object rather than the
        // JSONObject itself.
        LogClient.getInstance().send(paramsJson.getInnerMap());

        // Success is reported as soon as LogClient.send returns, and the map carries no data from
        // LogClient.
        if(callback != null){
            HashMap<String ,String> params = new HashMap<String ,String>(){{
                put("result", "success");
            }};
            callback.invoke(params);
        }
    }

    @JSMethod(uiThread = false)
    public void createWebSocket(final String url,final JSCallback callback) {
        // Because invokeAndKeepAlive keeps the JS callback alive, one callback receives every
        // later open, message, close and error event, told apart only by the text prefix.
        LogClient.getInstance().createLogWebSocket(url, new IWebSocketAdapter.EventListener() {
            @Override
            public void onOpen() {
                if(callback != null){
                    callback.invokeAndKeepAlive("socket onOpen: "+url);
                }
            }

            @Override
            public void onMessage(String message) {
                if(callback != null){
                    callback.invokeAndKeepAlive("onMessage:" + message);
                }
            }

            @Override
            public void onClose(int code, String reason, boolean wasClean) {
                if(callback != null){
                    callback.invokeAndKeepAlive("onClose:" + code+", reason:"+reason);
                }
            }

            @Override
            public void onError(String error) {
                if(callback != null){
                    callback.invokeAndKeepAlive("onError:" + error);
                }
            }
        });
    }

    @JSMethod(uiThread = false)
    public void e(String logStr){
        LogClient.getInstance().webSocketLogError(logStr);
    }

    @JSMethod(uiThread = false)
    public void d(String logStr){
        LogClient.getInstance().webSocketLogDebug(logStr);
    }

    @JSMethod(uiThread = false)
    public void i(String logStr){
        LogClient.getInstance().webSocketLogInfo(logStr);
    }
}
