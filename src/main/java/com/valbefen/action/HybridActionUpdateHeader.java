/*
 * Parses the page's JSON param into HybridParamUpdateHeader, sets the WebView's hash code as id,
 * and posts it on the default EventBus; the callback name is not used.
 */
package com.valbefen.action;

import android.webkit.WebView;

import com.valbefen.param.HybridParamUpdateHeader;

import de.greenrobot.event.EventBus;

/**
 * 更新标题栏
 */
public class HybridActionUpdateHeader extends HybridAction
{
    @Override
    public void onAction(final WebView webView, String params, String jsmethod)
    {
        HybridParamUpdateHeader hybridParam = mGson.fromJson(params, HybridParamUpdateHeader.class);
        hybridParam.id = webView.hashCode();
        EventBus.getDefault().post(hybridParam);
    }
}
