/*
 * Loads a search page URL from the arguments and inspects each navigation for an item id. A long
 * enough id stops the load and opens the native item detail screen instead.
 */
package com.galdanex.web;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galdanex.activity.base.ComplexBackActivity;
import com.galdanex.utils.StringUtils;
import com.galdanex.utils.UIHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TaobaoSearchdegradationWebView extends BaseWebViewFragment {

	/**
	 * The lookbehinds keep only the digits in the match. idPattern needs "?" or "&" before "id=".
	 * itemIdPattern matches "itemId=" anywhere, so "?id=1&itemId=22" yields "22", because the
	 * second match overwrites the first.
	 */
	private Pattern idPattern = Pattern.compile("(?<=[?&]id=)\\d+", Pattern.CASE_INSENSITIVE);
	private Pattern itemIdPattern = Pattern.compile("(?<=(itemId=))\\d+", Pattern.CASE_INSENSITIVE);

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View view = super.onCreateView(inflater, container, savedInstanceState);
		((ComplexBackActivity)getActivity()).setActionBarTitle("淘宝搜索");
		String url = getArguments().getString("url");
		mWebView.loadUrl(url);
		return view;
	}

	@Override
	protected boolean mShouldOverrideUrlLoading(WebView view, String url) {
		boolean rt = super.mShouldOverrideUrlLoading(view, url);
		String itemId = null;
		try {
			Matcher matcher = idPattern.matcher(url);
			if (matcher.find()) {
				itemId = matcher.group();
			}
			matcher = itemIdPattern.matcher(url);
			if (matcher.find()) {
				itemId = matcher.group();
			}

		} catch (Exception e) {
			Log.d("degradationWebView", "shouldOverrideUrlLoading: match 失败" + url);
		}

		Log.d("degradationWebView", "mShouldOverrideUrlLoading: " + itemId);
		if (!StringUtils.isEmpty(itemId)) {
			// Only ids longer than nine digits trigger the redirect. For example, "id=12345" is
			// ignored and the page loads normally.
			if (itemId.length() > 9) {
				view.stopLoading();
				UIHelper.showTaokeItemDetailByOpenItemId(getActivity(), itemId, "0");
				// The return value is reset to false after the native screen opens, whatever the
				// base class returned.
				rt = false;
			}
		}
		return rt;
	}
}
