/*
 * Hosts a pull-to-refresh WebView that loads the "tpUrl" argument for a third-party login and
 * watches its navigations. When a URL matching one of two fixed auth endpoints or the start URL
 * carries "code=", it returns that URL with the callback and param arguments to the activity and
 * finishes. Pressing back instead returns a cancel message with the callback.
 */
package com.galdanex.fanli.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.galdanex.fanli.R;
import com.galdanex.fanli.activity.BaseWebViewActivity;
import com.galdanex.fanli.app.ApiClientHelper;
import com.galdanex.fanli.base.BaseFragment;

public class HybridRenRenLoginFragment extends BaseFragment {
	protected static final String TAG = "HybridRenRenLoginFragment";
	private PullToRefreshWebView tpWebView;
	private String urlString = "";
	/**
	 * Returning true after stopLoading keeps the redirect page from loading in the WebView.
	 */
	WebViewClient webClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			//捕获URL
			if ((url.contains("https://api.rebate-one.example/v1/auth/renren") || url.contains("https://api.rebate-two.example/v1/auth/renren") ||
					url.contains(urlString)) && url.contains("code=")) {
				webView.stopLoading();
				Intent intent = new Intent();
				intent.putExtra("url", url);
				intent.putExtra("callback", getArguments().getString("callback"));
				intent.putExtra("param", getArguments().getString("param"));
				// The result holds the redirect URL plus the caller's callback and param, copied
				// unchanged from the arguments.
				getActivity().setResult(Activity.RESULT_CANCELED, intent);
				getActivity().finish();
				return true;
			}
			return false;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are required; tpUrl becomes both the first page and one of the URL patterns
		// matched.
		urlString = getArguments().getString("tpUrl");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(getLayoutId(), container, false);
		initView(root);
		return root;
	}

	private void initView(View root) {
		tpWebView = (PullToRefreshWebView) root.findViewById(R.id.tp_webview);
		WebView webView = tpWebView.getRefreshableView();
		webView.setWebViewClient(webClient);
		// Casts the host to BaseWebViewActivity only when the URL contains "renren".
		if (urlString.contains("renren")) {
			((BaseWebViewActivity) getActivity()).setNavBarTitle("人人登录", 0, null, 0, null, null);
		}
		webView.loadUrl(urlString);
		WebSettings settings = webView.getSettings();
		settings.setSaveFormData(false);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);
		// Prepends the app's agent string to the WebView default.
		settings.setUserAgentString(ApiClientHelper.getUserAgent() + settings.getUserAgentString());
	}

	@Override
	public boolean onBackPressed() {
		// The base class decides whether back is consumed; the cancel result is set either way.
		Boolean result = super.onBackPressed();
		Intent intent = new Intent();
		intent.putExtra("msg", "取消授权");
		intent.putExtra("callback", getArguments().getString("callback"));
		getActivity().setResult(Activity.RESULT_OK, intent);
		return result;
	}

	protected int getLayoutId() {
		return R.layout.user_tp_login;
	}
}
