/*
 * Parses the page's JSON param into HybridParamAjax, sets the callback name, the delete tag and
 * the WebView's hash code as id, and posts it on the default EventBus.
 */
package com.valbefen.action;

import android.webkit.WebView;

import com.valbefen.param.HybridParamAjax;

import de.greenrobot.event.EventBus;

/**
 * ajax DELETE 请求
 */
public class HybridActionAjaxDelete extends HybridAction
{
    @Override
    public void onAction(final WebView webView, String params, String jsmethod)
    {
        HybridParamAjax hybridParam = mGson.fromJson(params, HybridParamAjax.class);
        hybridParam.callback = jsmethod;
        hybridParam.tagname = HybridParamAjax.ACTION.DELETE;
        hybridParam.id = webView.hashCode();
        EventBus.getDefault().post(hybridParam);
    }
}
