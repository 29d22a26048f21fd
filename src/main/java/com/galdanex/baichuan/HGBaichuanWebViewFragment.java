/*
 * Web-view fragment that loads the url and title passed in its arguments and watches each http(s)
 * navigation to track the current page, a share link and product ids. When a navigated url carries
 * pay_order_id, it reports that order with the current item id through RecordOrderHelper. Any menu
 * item opens a bottom dialog fed with the tracked values, so what it shows depends on how far the
 * user has browsed.
 */
package com.galdanex.baichuan;

import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galdanex.activity.base.ComplexBackActivity;
import com.galdanex.baichuan.bottomDialog.ShowBottomDialogUtil;
import com.galdanex.fanli.R;
import com.galdanex.utils.StringUtils;
import com.galdanex.web.BaseWebViewFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * 显示网页的 url 地址
 */
public class HGBaichuanWebViewFragment extends BaseWebViewFragment {

	protected static final String TAG = HGBaichuanWebViewFragment.class.getSimpleName();

	private String currentUrl;
	private String shareUrl;

	private Map<String, String> exParams = new HashMap<String, String>();

	//url中解析出的商品id
	private String itemId = null;
	/**
	 * First product id seen in any url; unlike itemId it is never overwritten once set.
	 */
	private String originalItemId;

	/**
	 * Defaults to "a0", is replaced by the isv_code argument when one is given, and is sent with
	 * every uploaded order.
	 */
	private String isv_code = "a0";

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		setHasOptionsMenu(true);

		String urlString = getArguments().getString("url");
		String title = getArguments().getString("title");
		isv_code =
			getArguments().getString("isv_code") !=
				null ? getArguments().getString("isv_code") :
					"a0";

		((ComplexBackActivity) getActivity()).setActionBarTitle(title);
		mWebView.loadUrl(urlString);
		return view;
	}

	/**
	 * 记录当前url、商品id，发现支付订单号时上传
	 * @param view
	 * @param url
	 * @return
	 */
	@Override
	protected boolean mShouldOverrideUrlLoading(WebView view, String url) {
		boolean rt = super.mShouldOverrideUrlLoading(view, url);
		//不是http 或者 https 的 url，不处理
		if (!url.startsWith("http") && !url.startsWith("https")) {
			return rt;
		}

		//记录当前的url
		currentUrl = url;
		//s.click的链接记录为分享链接
		if (url.contains("s.click.taobao.com")) {
			shareUrl = url;
		}

		//获取当前url链接里面的item的id
		try {
			// For example ?id=5&pay_order_id=9 sets itemId to 5 (and originalItemId if still null)
			// and then uploads order 9 tagged with item 5; an itemId parameter is read after id,
			// so it wins when both are present.
			Uri parse = Uri.parse(url);
			Log.e(TAG, "shouldOverrideUrlLoading: " + parse.getQueryParameters("id") + "\nitemId:" + parse.getQueryParameters("itemId") + "\norder:" + parse.getQueryParameters("pay_order_id"));
			String queryId = parse.getQueryParameter("id");
			if (!StringUtils.isEmpty(queryId) && !isv_code.contains(queryId)) {
				itemId = queryId;
				if (originalItemId == null) {
					originalItemId = queryId;
				}
			}

			String queryItemId = parse.getQueryParameter("itemId");
			if (!StringUtils.isEmpty(queryItemId)) {
				itemId = queryItemId;
				if (originalItemId == null) {
					originalItemId = queryItemId;
				}
			}

			// The order goes out with whichever item id was last seen, which may come from an
			// earlier page.
			String queryPayOrderId = parse.getQueryParameter("pay_order_id");
			if (!StringUtils.isEmpty(queryPayOrderId)) {
				RecordOrderHelper.uploadOrder_id(isv_code, queryPayOrderId, itemId, false);
			}
			Log.d(TAG, "shouldOverrideUrlLoading: " + url + "\n" + "order_id_:" + queryPayOrderId);
		} catch (Exception e) {
			// Any parse or upload error is only logged, so the method still returns normally.
			Log.d(TAG, "shouldOverrideUrlLoading: match 失败" + url);
		}

		// For http(s) urls the superclass result is ignored; only non-http urls get it back above.
		return false; //不进行拦截
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_more, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * 右上角菜单：显示底部对话框
	 * @param item
	 * @return
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// A new dialog helper is made on each tap, and any of the passed values can still be null
		// if no matching url has been seen.
		ShowBottomDialogUtil dialogUtil = new ShowBottomDialogUtil(getActivity());
		dialogUtil.showDialog(itemId, originalItemId, currentUrl, shareUrl, isv_code);
		return super.onOptionsItemSelected(item);
	}

}
