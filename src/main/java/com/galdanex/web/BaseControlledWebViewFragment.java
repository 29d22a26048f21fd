/*
 * WebView fragment that decides where each navigation goes. A URL with a tid query parameter opens
 * the native item detail screen. Non-http schemes are handed to UIHelper. Anything left unclaimed
 * is loaded into this same WebView. When a page finishes, a polling script is injected to close an
 * overlay, and the close and share buttons are updated. mTitle is shared between mOnPageFinished
 * and setTitle, so once a title has been set, later page titles stop replacing it.
 */
package com.galdanex.web;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galdanex.activity.base.ComplexBackActivity;
import com.galdanex.base.BaseActivity;
import com.galdanex.utils.UIHelper;

public class BaseControlledWebViewFragment extends BaseWebViewFragment {

	/**
	 * Stays empty until setTitle runs. While it is empty, each finished page's own title becomes
	 * the action bar title.
	 */
	private String mTitle;

	//淘宝页面关闭弹层的JS
	private static final String JS_TB="var jj=setInterval(function(){"+
			"var t=$('a[id$=-close]');"+
			"if(t!=null&&$(t).attr('id')==$(t).parent().attr('id')+'-close'){"+
			"t.click();"+
			"clearInterval(jj)"+
			"}},100);";

	//天猫页面关闭弹层的JS
	private static final String JS_TM="var jj=setInterval(function(){"+
			"KISSY.use('core',function (S) {"+
			"var t=S.all('#J_SBBoxClose');"+
			"if(t!=null){"+
			"t.fire('tap');"+
			"clearInterval(jj)"+
			"}});},100);";


	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = super.onCreateView(inflater,container,savedInstanceState);
		((ComplexBackActivity)getActivity()).setActionBarTitle("淘宝返利");
		return view;
	}

	/**
	 * 获取TID
	 * @param url
	 * @return
	 */
	private String getTID(String url) {
		// The method needs a query string. For "x?a=1&tid=77" it splits the query into "a=1" and
		// "tid=77" and returns "77". It returns null when there is no "?" or no parameter starting
		// with tid=.
		if(!url.contains("?")) return null;
		String[]param = url.substring(url.indexOf("?") + 1).split("&");
		if (param.length == 0) return null;
		String tid = null;
		for(String p:param) {
			if(p.startsWith("tid=")) {
				tid = p;
				break;
			}
		}
		// A bare "tid=" passes this check and yields an empty string, which the caller's isEmpty
		// test then skips.
		if(TextUtils.isEmpty(tid)) return null;
		return tid.substring("tid=".length());
	}

	@Override
	public boolean mShouldOverrideUrlLoading(WebView view, String url) {
		// The base result is only a starting point. The branches below can only raise it to true,
		// never lower it.
		boolean rt = super.mShouldOverrideUrlLoading(view, url);

		String urlCheck1 = "a.m.taobao.com/i";
		String urlCheck2 = "a.m.tmall.com/i";
		String urlCheck3 = "h5.m.taobao.com/awp/core/detail.htm";
		String urlCheck4 = "detail.m.tmall.com/item.htm";
		String tid = getTID(url);
		if (!TextUtils.isEmpty(tid)) {
			UIHelper.showTaokeItemDetailByOpenItemId(getActivity(), tid + "", "0");
			rt = true;
		}
		// The fanli flag defaults to true when the key is absent. When there is no arguments
		// bundle at all, the check is skipped.
		if ((url.contains(urlCheck1) || url.contains(urlCheck2) || url.contains(urlCheck3) || url.contains(urlCheck4))
				&& getArguments() != null && getArguments().getBoolean("fanli", true)) {
			submitToCheck(url);
		}
        // The scheme tests run in order, and only the first match applies. The final branch
        // catches any URL not beginning with "http", which also covers "https", and passes it to
        // openScheme.
        if (url.startsWith("intent://tmallclient")) {
            rt = true;
        } else if (url.startsWith("tmall://")) {
            rt = true;
        }  else if (url.startsWith("taobao://")) {
			UIHelper.showTaoBaoWebview(getActivity(),url);
			rt = true;
		} else if (url.startsWith("weixin://")) {
			UIHelper.openScheme(getActivity(),url);
			rt = true;
		}  else if (!url.startsWith("http") && !url.startsWith("https")) {
			UIHelper.openScheme(getActivity(), url);
			rt = true;
		}
		Log.i("url", "onLoading-" + url);
		// When nothing above claimed the URL, it is loaded into this same WebView and reported as
		// handled.
		if (!rt) {
			view.loadUrl(url);
			rt = true;
		}
		return rt;
	}

	private void submitToCheck(String urlToSubmit) {
	}

	@Override
	public void mOnPageFinished(WebView view, String url) {
		super.mOnPageFinished(view,url);
		// The taobao.com test runs first, so a URL containing both hosts gets JS_TB. Each script
		// polls every 100 ms and clears its interval once the close element is found.
		if (url.indexOf("taobao.com")!=-1) {
			mWebView.loadUrl("javascript:"+JS_TB);
		} else if (url.indexOf("tmall.com")!=-1) {
			mWebView.loadUrl("javascript:"+JS_TM);
		}
		// Guards against the fragment being detached when the page finishes, because the casts
		// below need a live activity.
		if (getActivity() != null) {
			((BaseActivity) getActivity()).showCloseBtn(mWebView.canGoBack());
			((ComplexBackActivity)getActivity()).showShare(UIHelper.isAitaoUrl(url));
			if (TextUtils.isEmpty(mTitle)) {
				setTitle(view.getTitle());
			}
		}
	}

	/**
	 * Stores the title before pushing it to the action bar. This also stops later page loads from
	 * overriding it.
	 */
	protected void setTitle(String title) {
		mTitle = title;
		((ComplexBackActivity)getActivity()).setActionBarTitle(mTitle );
	}

}
