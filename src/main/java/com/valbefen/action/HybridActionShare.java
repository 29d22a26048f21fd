/*
 * Parses params into a HybridParamShare, attaches jsmethod as the callback and the WebView's
 * hashCode as the id, then posts it on the default EventBus.
 */
package com.valbefen.action;

import android.webkit.WebView;

import com.valbefen.param.HybridParamShare;

import de.greenrobot.event.EventBus;

/** 
 * 发起一次分享
 *
 */
public class HybridActionShare extends HybridAction
{
	@Override
	public void onAction(final WebView webView, String params, String jsmethod)
	{
		HybridParamShare hybridParam = mGson.fromJson(params, HybridParamShare.class);
		hybridParam.callback = jsmethod;
		hybridParam.id = webView.hashCode();
		EventBus.getDefault().post(hybridParam);
	}
}
