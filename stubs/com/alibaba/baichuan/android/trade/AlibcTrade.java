// Stand-in for the shop trade SDK (older generation, not served). show() sets the caller's clients on
// the web view and loads a page given by URL; item and cart pages need the shop service, so they
// report failure. No trade ever completes here.
package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;

import java.util.Map;

public class AlibcTrade {

    private static final int ERROR_CANNOT_OPEN = -1;

    public static void show(Activity activity, WebView webView, WebViewClient webViewClient, WebChromeClient webChromeClient,
                           AlibcBasePage page, AlibcShowParams showParams, AlibcTaokeParams taokeParams,
                           Map<String, String> trackParams, final AlibcTradeCallback callback) {
        String url = page == null ? null : page.getUrl();
        if (webView != null && url != null) {
            if (webViewClient != null) {
                webView.setWebViewClient(webViewClient);
            }
            if (webChromeClient != null) {
                webView.setWebChromeClient(webChromeClient);
            }
            webView.loadUrl(url);
            return;
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() ->
                    callback.onFailure(ERROR_CANNOT_OPEN, "no shop service can open this page"));
        }
    }
}
