// Stand-in for the shop trade SDK's web view client base (not served): a plain WebViewClient; the
// wrapped client is driven by the app's subclass.
package com.alibaba.baichuan.trade.common.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AlibcWebViewClient extends WebViewClient {

    public AlibcWebViewClient(WebView webView, WebViewClient webViewClient) {
    }
}
