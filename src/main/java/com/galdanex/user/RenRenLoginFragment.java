/*
 * Shows a third-party authorization page in a JavaScript-enabled WebView and passes the resulting
 * callback URL back to the calling activity. onCreate reads the start URL from the "tpUrl"
 * argument, and initView loads it. The WebViewClient watches each navigation for a URL that
 * contains the start URL and "code=". On a match it returns that URL, with the "callback" and
 * "param" arguments, as result code 0 and finishes. Pressing back instead sets result code -1 with
 * a cancel message, so callers tell the outcomes apart by these raw codes and extras.
 */
package com.galdanex.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.data.model.HuigouV1UserAccessModel;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.galdanex.activity.base.ComplexBackActivity;
import com.galdanex.base.BaseFragment;
import com.galdanex.fanli.R;

/*
    * 第三方登录授权页
    * */
public class RenRenLoginFragment extends BaseFragment {
	protected static final String TAG = RenRenLoginFragment.class.getSimpleName();
	private Gson gson = new Gson();
	private HuigouV1UserAccessModel userBaseCell;
	/**
	 * Empty until onCreate. It also serves as the substring a redirect must contain to count as
	 * the callback.
	 */
	private String urlString = "";
	private PullToRefreshWebView tpWebView;

	protected int getLayoutId() {
		return R.layout.user_tp_login;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs a non-null arguments bundle; otherwise this call throws.
		urlString = getArguments().getString("tpUrl");
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutId(), container, false);
		initView(view);
		return view;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView(View view) {
		tpWebView = (PullToRefreshWebView) view.findViewById(R.id.tp_webview);
		WebView webView = tpWebView.getRefreshableView();
		webView.setWebViewClient(webClient);
		// The cast requires the host activity to be a ComplexBackActivity, but only when the URL
		// contains "renren".
		if (urlString.contains("renren")) {
			((ComplexBackActivity) getActivity()).setActionBarTitle("人人登录");
		}
		webView.loadUrl(urlString);
		WebSettings webSettings = webView.getSettings();
		webSettings.setSaveFormData(false);//不保存表单数据
		//启用Javascript
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
	}

	/**
	 * 拦截带授权码的回调地址，将结果返回给调用方
	 */
	WebViewClient webClient = new WebViewClient() {

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			System.out.print("----is shouldOverrideUrlLoading running--------");
			// Both conditions must hold: the whole start URL appears somewhere in the new URL, and
			// so does "code=". Returning true keeps the WebView from navigating there. Any other
			// URL returns false and loads normally.
			if (url.contains(urlString) && url.contains("code=")) {
				//截取code权限码
				view.stopLoading();

				Intent mIntent = new Intent();
				mIntent.putExtra("url", url);
				mIntent.putExtra("callback", getArguments().getString("callback"));
				mIntent.putExtra("param", getArguments().getString("param"));
				getActivity().setResult(0, mIntent);
				getActivity().finish();
				return true;
			} else {
				return false;
			}
		}
	};

	@Override
	public boolean onBackPressed() {
		// Sets the cancel result on every back press, whatever the superclass returns. That return
		// value is passed through unchanged, and this method does not finish the activity itself.
		Boolean superResult = super.onBackPressed();
		Intent mIntent = new Intent();
		mIntent.putExtra("msg", "取消授权");
		mIntent.putExtra("callback", getArguments().getString("callback"));
		getActivity().setResult(-1, mIntent);
		return superResult;
	}
}
