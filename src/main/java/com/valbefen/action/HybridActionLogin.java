/*
 * Parses params into a HybridParamLogin, sets jsmethod as its callback and the WebView's hashCode
 * as its id, then posts it on the default EventBus.
 */
package com.valbefen.action;

import android.webkit.WebView;

import com.valbefen.param.HybridParamLogin;

import de.greenrobot.event.EventBus;

/** 
 * 打开登录页面
 *
 */
public class HybridActionLogin extends HybridAction
{
	@Override
	public void onAction(final WebView webView, String params, String jsmethod)
	{
		HybridParamLogin hybridParam = mGson.fromJson(params, HybridParamLogin.class);
		hybridParam.callback = jsmethod;
		hybridParam.id = webView.hashCode();
		EventBus.getDefault().post(hybridParam);
	}
}
