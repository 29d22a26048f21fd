/*
 * Shows a guide page built entirely from bundled assets. It loads a fixed URL and intercepts each
 * request the page makes. Matching requests are answered from local HTML, CSS, JS and image files,
 * so the guide can render without fetching those files from the network.
 */
package com.galdanex.web;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TaobaoGuideTutorialViewFragment extends BaseWebViewFragment {

	/**
	 * Matches a guide image file name anywhere in a URL, ignoring case. The match is used directly
	 * as the asset name under pic/.
	 */
	private Pattern picturePattern = Pattern.compile("android_fresh_guide_\\d+\\.jpg", Pattern.CASE_INSENSITIVE);

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view =  super.onCreateView(inflater, container, savedInstanceState);
		mWebView.loadUrl("http://m.v3.rebate.example/help/taobao");
		return view;
	}
	@Override
	protected WebResourceResponse mShouldInterceptRequest(WebView view, String url) {
		WebResourceResponse response = super.mShouldInterceptRequest(view, url);
		// The branches test substrings in order, and the first match wins. Only the page URL
		// itself must match exactly.
		if (url.equals("http://m.v3.rebate.example/help/taobao")) {
			try {
				InputStream is = view.getContext().getAssets().open("guide_sourcecode.html");
				response =  new WebResourceResponse("text/html","UTF-8", is);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (url.contains("css/jquery.fullpage.min.css")) {
			try {
				InputStream is = view.getContext().getAssets().open("css/jquery.fullpage.min.css");
				response =  new WebResourceResponse("text/css","UTF-8", is);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (url.contains("css/animate.css")) {
			try {
				InputStream is = view.getContext().getAssets().open("css/animate.css");
				response =  new WebResourceResponse("text/css","UTF-8", is);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (url.contains("js/jquery.min.js")) {
			try {
				InputStream is = view.getContext().getAssets().open("js/jquery.min.js");
				response =  new WebResourceResponse("text/javascript","UTF-8", is);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (url.contains("jquery.fullpage.js")) {
			try {
				InputStream is = view.getContext().getAssets().open("js/jquery.fullpage.js");
				response =  new WebResourceResponse("text/javascript","UTF-8", is);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else  { // 匹配图片地址
			try {
				Matcher matcher = picturePattern.matcher(url);
				if (matcher.find()) {
					String picUrl = matcher.group();
					InputStream is = view.getContext().getAssets().open("pic/" + picUrl);
					response =  new WebResourceResponse("image/jpg","UTF-8", is);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		// Requests that match nothing, and assets that fail to open, both fall back to the base
		// class's response.
		return response;
	}

}
