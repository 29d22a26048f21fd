package com.valbefen.action;

import android.webkit.WebView;

import com.google.gson.Gson;

/**
 * 页面动作基类：HybridConfig.TagnameMapping 里的每个 tagname 对应一个子类
 */
public abstract class HybridAction
{
    protected Gson mGson = new Gson();

    /**
     * @param webView  发起动作的页面
     * @param params   页面传来的 param（JSON）
     * @param jsmethod 页面传来的 callback 名
     */
    public abstract void onAction(WebView webView, String params, String jsmethod);
}
