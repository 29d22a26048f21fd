/*
 * Wraps a caller's WebViewClient inside the Alibc web-view client so both see page events. For
 * page start, finish and error, the wrapped client runs first, then the matching
 * AlibcWebViewService hook, then the superclass. For url loading, the superclass is asked only
 * when neither the wrapped client nor the service reports the url handled.
 */
package com.galdanex.baichuan;

import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.alibaba.baichuan.trade.common.webview.AlibcWebViewClient;
import com.alibaba.baichuan.trade.common.webview.AlibcWebViewService;

public class MyBaichuanWebviewClient extends AlibcWebViewClient {

	/**
	 * The caller's client; every override dereferences it, so it must not be null.
	 */
	private WebViewClient webViewClient;

	public MyBaichuanWebviewClient(WebView webView, WebViewClient webViewClient) {
		//代理客户自定义的webviewClient
		super(webView, webViewClient);

		this.webViewClient = webViewClient;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, String url) {
		// 回调
		AlibcLogger.d("AlibcWebViewClient", "shouldOverrideUrlLoading 回调,参数为 webview =" + webView + "\n url = " + url);

		// 先交给代理的webviewClient处理
		boolean result = webViewClient.shouldOverrideUrlLoading(webView, url);
		AlibcLogger.d("AlibcWebViewClient", "代理webviewClient处理 result =" + result);

		// 调用阿里百川拦截器
		boolean proxyResult = AlibcWebViewService.shouldOverrideUrlLoading(webView, url, result);
		AlibcLogger.d("AlibcWebViewClient", "拦截器处理处理 proxyResult =" + proxyResult);

		// With result false and proxyResult true, the url still counts as handled and the
		// superclass is never asked.
		if (proxyResult || result) {
			// 已被处理
			return true;
		}

		// 交给父类处理
		return super.shouldOverrideUrlLoading(webView, url);
	}

	@Override
	public void onPageStarted(WebView webView, String url, Bitmap favicon) {
		webViewClient.onPageStarted(webView, url, favicon);
		// 通知阿里百川处理拦截器 页面加载开始
		AlibcWebViewService.onPageStarted(webView, url, favicon);
		super.onPageStarted(webView, url, favicon);
	}

	@Override
	public void onPageFinished(WebView webView, String url) {
		webViewClient.onPageFinished(webView, url);
		// 通知阿里百川处理拦截器 页面加载结束
		AlibcWebViewService.onPageFinished(webView, url);
		super.onPageFinished(webView, url);
	}

	@Override
	public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
		webViewClient.onReceivedError(webView, errorCode, description, failingUrl);
		// 通知阿里百川处理拦截器 页面加载失败
		AlibcWebViewService.onReceivedError(webView, errorCode, description, failingUrl);
		super.onReceivedError(webView, errorCode, description, failingUrl);
	}

	@Override
	@Deprecated
	public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
		// API 23 以上交给代理的webviewClient处理
		if (Build.VERSION.SDK_INT > 23) {
			return webViewClient.shouldInterceptRequest(webView, url);
		}
		return super.shouldInterceptRequest(webView, url);
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
		// On API 21 and up this request-based overload goes only to the wrapped client.
		if (Build.VERSION.SDK_INT >= 21) {
			return webViewClient.shouldInterceptRequest(webView, request);
		}
		return super.shouldInterceptRequest(webView, request);
	}
}
