// Stand-in for the shop trade SDK's URL interceptors (not served): with no shop service there are no
// interceptors, so no URL is taken over and page events need no handling.
package com.alibaba.baichuan.trade.common.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;

public class AlibcWebViewService {

    /** Returns true when an interceptor took the URL; none exists here. */
    public static boolean shouldOverrideUrlLoading(WebView webView, String url, boolean handled) {
        return false;
    }

    public static void onPageStarted(WebView webView, String url, Bitmap favicon) {
    }

    public static void onPageFinished(WebView webView, String url) {
    }

    public static void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
    }
}
