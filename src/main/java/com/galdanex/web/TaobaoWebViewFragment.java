/*
 * Opens the URL from UIHelper.getTmallUrl and watches navigations for an item id. Any id found
 * opens the native item detail screen with an empty rate, and the WebView stops loading.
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

public class TaobaoWebViewFragment extends BaseControlledWebViewFragment {
	/**
	 * Both patterns keep only the digits. When a URL carries both parameters, the itemId value
	 * wins because it is matched second.
	 */
	private Pattern idPattern = Pattern.compile("(?<=[?&]id=)\\d+", Pattern.CASE_INSENSITIVE);
	private Pattern itemIdPattern = Pattern.compile("(?<=(itemId=))\\d+", Pattern.CASE_INSENSITIVE);
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = super.onCreateView(inflater,container,savedInstanceState);
		((ComplexBackActivity)getActivity()).setActionBarTitle("淘宝返利");
		String url = UIHelper.getTmallUrl("553");
		mWebView.loadUrl(url);
		return view;
	}

	/**
	 * 从地址中取出商品 id，取到则打开商品详情并停止加载。
	 * @param view
	 * @param url
	 * @return
	 */
	@Override
	public boolean mShouldOverrideUrlLoading(WebView view, String url) {
		boolean rt = super.mShouldOverrideUrlLoading(view, url);
		// Starts as an empty string, not null, so when neither pattern matches, the isEmpty check
		// below skips the redirect.
		String itemId = "";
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
			Log.d("AliBaichuanWebActivity", "shouldOverrideUrlLoading: match 失败" + url);
		}
		// Unlike the search fragment, any non-empty id triggers the redirect, whatever its length.
		if (!StringUtils.isEmpty(itemId)) {
			UIHelper.showTaokeItemDetailByOpenItemId(getActivity(), itemId, "");
			//防止页面跳走浏览器
			mWebView.stopLoading();
			rt = false;
		}
		return rt;
	}
}
