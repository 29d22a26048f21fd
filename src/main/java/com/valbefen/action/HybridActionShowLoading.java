/*
 * Parses the page's JSON param into HybridParamShowLoading, sets the WebView's hash code as id,
 * and posts it on the default EventBus; the callback name is not used.
 */
package com.valbefen.action;

import android.webkit.WebView;

import com.valbefen.param.HybridParamShowLoading;

import de.greenrobot.event.EventBus;

/**
 * 显示/隐藏加载进度
 */
public class HybridActionShowLoading extends HybridAction
{
    @Override
    public void onAction(final WebView webView, String params, String jsmethod)
    {
        HybridParamShowLoading hybridParam = mGson.fromJson(params, HybridParamShowLoading.class);
        hybridParam.id = webView.hashCode();
        EventBus.getDefault().post(hybridParam);
    }
}
