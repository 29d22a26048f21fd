/*
 * Parses params into a HybridParamProcessScheme, tags it with the WebView's hashCode and the
 * jsmethod callback, logs the scheme at error level, and posts it on the default EventBus without
 * handling the scheme itself.
 */
package com.valbefen.action;

import android.util.Log;
import android.webkit.WebView;

import com.valbefen.param.HybridParamProcessScheme;

import de.greenrobot.event.EventBus;

/** 
 * 处理scheme
 *
 */
public class HybridActionProcessScheme extends HybridAction
{
	@Override
	public void onAction(final WebView webView, String params, String jsmethod)
	{
		HybridParamProcessScheme hybridParam = mGson.fromJson(params, HybridParamProcessScheme.class);
		hybridParam.id = webView.hashCode();
		hybridParam.callback = jsmethod;
		Log.e("hybrid", "onAction: " + hybridParam.scheme);
		EventBus.getDefault().post(hybridParam);
	}
}
