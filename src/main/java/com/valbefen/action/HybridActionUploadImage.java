/*
 * Ignores params and builds an empty HybridParamUploadImage, filling only the WebView's hashCode
 * as id and jsmethod as callback, then posts it on the default EventBus.
 */
package com.valbefen.action;

import android.webkit.WebView;

import com.valbefen.param.HybridParamUploadImage;

import de.greenrobot.event.EventBus;

/**
 * 上传图片
 */
public class HybridActionUploadImage extends HybridAction
{
    @Override
    public void onAction(final WebView webView, String params, String jsmethod)
    {
        HybridParamUploadImage hybridParam = new HybridParamUploadImage();
        hybridParam.id = webView.hashCode();
        hybridParam.callback = jsmethod;
        EventBus.getDefault().post(hybridParam);
    }
}
