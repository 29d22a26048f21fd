/*
 * Turns the JSON params into a HybridParamLocalStorage, stamps it with the jsmethod callback and
 * the WebView's hashCode, and posts it on the default EventBus; no storage work happens here.
 */
package com.valbefen.action;

import android.webkit.WebView;

import com.valbefen.param.HybridParamLocalStorage;

import de.greenrobot.event.EventBus;

/** 
 * 获取缓存
 *
 */
public class HybridActionLocalStorage extends HybridAction
{
	@Override
	public void onAction(final WebView webView, String params, String jsmethod)
	{
		HybridParamLocalStorage hybridParam = mGson.fromJson(params, HybridParamLocalStorage.class);
		hybridParam.callback = jsmethod;
		hybridParam.id = webView.hashCode();
		EventBus.getDefault().post(hybridParam);
	}
}
