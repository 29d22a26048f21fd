/*
 * Forwards each WebViewClient event to an optional BridgeWebViewClientCallBack and falls back to
 * the WebViewClient defaults when none is set. Each finished page also has the bridge script
 * injected into the owning BridgeWebView. The callback can be set or replaced at any time, and
 * each event reads whichever one is current.
 */
package com.handmark.pulltorefresh.library.jsbridge;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Injects the bridge script when a page finishes and passes every event to the callback, if set.
 */
public class BridgeWebViewClient extends WebViewClient {

    public interface BridgeWebViewClientCallBack {
        boolean shouldOverrideUrlLoading(WebView view, String url);

        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);

        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

        WebResourceResponse shouldInterceptRequest(WebView view, String url);

        WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request);
    }

    private final BridgeWebView webView;
    private BridgeWebViewClientCallBack callBack;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    public void setBridgeWebViewClientCallBack(BridgeWebViewClientCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // When a callback is set, its return value alone decides whether the WebView loads the
        // URL; the default is not consulted.
        return callBack != null ? callBack.shouldOverrideUrlLoading(view, url) : super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (callBack != null) {
            callBack.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Injection runs on every finished page, reloads included, and before the callback, so a
        // callback that calls the page already sees the script.
        webView.injectScript();
        if (callBack != null) {
            callBack.onPageFinished(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (callBack != null) {
            callBack.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // A set callback's result is returned even when it is null, unlike the WebResourceRequest
        // overload below.
        return callBack != null ? callBack.shouldInterceptRequest(view, url) : super.shouldInterceptRequest(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (callBack != null) {
            WebResourceResponse response = callBack.shouldInterceptRequest(view, request);
            // A null from the callback falls through to the default handling instead of being
            // returned.
            if (response != null) {
                return response;
            }
        }
        return super.shouldInterceptRequest(view, request);
    }
}
