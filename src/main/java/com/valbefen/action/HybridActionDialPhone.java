/*
 * Parses the JSON params with the inherited mGson into a HybridParamDialPhone, adds jsmethod as
 * its callback and the WebView's hashCode as its id, then posts it on the default EventBus.
 */
package com.valbefen.action;

import android.webkit.WebView;

import com.valbefen.param.HybridParamDialPhone;

import de.greenrobot.event.EventBus;

/**
 * 拨打电话
 */
public class HybridActionDialPhone extends HybridAction
{
    @Override
    public void onAction(final WebView webView, String params, String jsmethod)
    {
        HybridParamDialPhone hybridParam = mGson.fromJson(params, HybridParamDialPhone.class);
        hybridParam.callback = jsmethod;
        hybridParam.id = webView.hashCode();
        EventBus.getDefault().post(hybridParam);
    }
}
