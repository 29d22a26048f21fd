/*
 * Parses the page's JSON param into HybridParamShowHeader, sets the WebView's hash code as id, and
 * posts it on the default EventBus; the callback name is not used.
 */
package com.valbefen.action;

import android.webkit.WebView;

import com.valbefen.param.HybridParamShowHeader;

import de.greenrobot.event.EventBus;

/**
 * 显示/隐藏标题栏
 */
public class HybridActionShowHeader extends HybridAction
{
    @Override
    public void onAction(final WebView webView, String params, String jsmethod)
    {
        HybridParamShowHeader hybridParam = mGson.fromJson(params, HybridParamShowHeader.class);
        hybridParam.id = webView.hashCode();
        EventBus.getDefault().post(hybridParam);
    }
}
