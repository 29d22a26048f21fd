package com.galdanex.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.galdanex.utils.StringUtils;

/**
 * A web page in the page host: loads the "url" it is given (the host shows the title).
 */
public class SimpleBackWebviewFragment extends BaseWebViewFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		String url = getUrl();
		if (!StringUtils.isEmpty(url)) {
			mWebView.loadUrl(url);
		}
		return view;
	}

	protected String getUrl() {
		return getArguments() != null ? getArguments().getString("url") : null;
	}
}
