/*
 * Posts a HybridParamBack carrying only the calling WebView's hashCode to the default EventBus;
 * params and jsmethod are ignored, so no callback name travels with it.
 */
package com.valbefen.action;

import android.webkit.WebView;

import com.valbefen.param.HybridParamBack;

import de.greenrobot.event.EventBus;

/**
 * 返回
 */
public class HybridActionBack extends HybridAction
{
    @Override
    public void onAction(final WebView webView, String params, String jsmethod)
    {
        HybridParamBack hybridParamBack = new HybridParamBack();
        hybridParamBack.id = webView.hashCode();
        EventBus.getDefault().post(hybridParamBack);
    }
}
