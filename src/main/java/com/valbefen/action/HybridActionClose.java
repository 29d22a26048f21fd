/*
 * Builds a HybridParamClose holding only the WebView's hashCode and posts it on the default
 * EventBus; the page's params and jsmethod are not used.
 */
package com.valbefen.action;

import android.webkit.WebView;

import com.valbefen.param.HybridParamClose;

import de.greenrobot.event.EventBus;

/**
 * 退出当前页面
 */
public class HybridActionClose extends HybridAction
{
    @Override
    public void onAction(final WebView webView, String params, String jsmethod)
    {
        HybridParamClose hybridParam = new HybridParamClose();
        hybridParam.id = webView.hashCode();
        EventBus.getDefault().post(hybridParam);
    }
}
