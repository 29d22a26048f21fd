package com.handmark.pulltorefresh.library.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.handmark.pulltorefresh.library.ProgressWebView;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * WebView with a small JS bridge. The page script (asset WebViewJavascriptBridge.js, injected by
 * BridgeWebViewClient when a page finishes) calls native handlers by name through the object
 * added under {@link #NATIVE_NAME}; the native side answers with WebViewJavascriptBridge._reply.
 * Native code sends data to the page's own handler with {@link #send}.
 */
@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
public class BridgeWebView extends ProgressWebView implements WebViewJavascriptBridge {

    public static final String NATIVE_NAME = "WebViewJavascriptBridgeNative";
    static final String SCRIPT_ASSET = "WebViewJavascriptBridge.js";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private long uniqueId = 0;

    public BridgeWebView(Context context) {
        this(context, null);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new NativeBridge(), NATIVE_NAME);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    @Override
    public void send(String data) {
        send(data, null);
    }

    @Override
    public void send(String data, CallBackFunction responseCallback) {
        String callbackId = "";
        if (responseCallback != null) {
            callbackId = "native_cb_" + (++uniqueId);
            responseCallbacks.put(callbackId, responseCallback);
        }
        evaluateJavascript("WebViewJavascriptBridge._receive(" + JSONObject.quote(data) + "," + JSONObject.quote(callbackId) + ")", null);
    }

    void injectScript() {
        try (InputStream in = getContext().getAssets().open(SCRIPT_ASSET)) {
            byte[] buffer = new byte[in.available()];
            int read = in.read(buffer);
            evaluateJavascript(new String(buffer, 0, read, "UTF-8"), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reply(final String callbackId, String data) {
        evaluateJavascript("WebViewJavascriptBridge._reply(" + JSONObject.quote(callbackId) + "," + JSONObject.quote(data == null ? "" : data) + ")", null);
    }

    /**
     * What the page script calls. Calls come in on the bridge thread and are handled on the UI thread.
     */
    public class NativeBridge {

        /**
         * Calls the handler registered as handlerName; its answer goes to the page callback callbackId.
         */
        @JavascriptInterface
        public void callHandler(final String handlerName, final String data, final String callbackId) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    BridgeHandler handler = handlers.get(handlerName);
                    if (handler == null) {
                        return;
                    }
                    handler.handler(data, new CallBackFunction() {
                        @Override
                        public void onCallBack(String response) {
                            if (callbackId != null && callbackId.length() > 0) {
                                reply(callbackId, response);
                            }
                        }
                    });
                }
            });
        }

        /**
         * The page's answer to a {@link #send} with a callback.
         */
        @JavascriptInterface
        public void response(final String callbackId, final String data) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    CallBackFunction function = responseCallbacks.remove(callbackId);
                    if (function != null) {
                        function.onCallBack(data);
                    }
                }
            });
        }
    }
}
