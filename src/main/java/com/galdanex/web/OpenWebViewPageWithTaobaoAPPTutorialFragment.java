/*
 * Shows a help page about opening links in a separate app. The page URL requested by the WebView
 * is intercepted and served from a bundled HTML asset instead of the network.
 */
package com.galdanex.web;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.galdanex.activity.base.ComplexBackActivity;

import java.io.InputStream;

public class OpenWebViewPageWithTaobaoAPPTutorialFragment extends BaseWebViewFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = super.onCreateView(inflater,container,savedInstanceState);
		((ComplexBackActivity)getActivity()).setActionBarTitle("用淘宝 APP 打开");
		mWebView.loadUrl("https://m.v3.rebate.example/help/taobaoAppOpen");
		return view;
	}

	@Override
	protected WebResourceResponse mShouldInterceptRequest(WebView view, String url) {
		WebResourceResponse response = super.mShouldInterceptRequest(view, url);
		// Only an exact match on the URL loaded in onCreateView is replaced. Every other request
		// keeps the response from the base class.
		if (url.equals("https://m.v3.rebate.example/help/taobaoAppOpen")) {
			try {
				InputStream is = view.getContext().getAssets().open("help_open_with_taobao.html");
				response =  new WebResourceResponse("text/html","UTF-8", is);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return response;
	}
}
