/*
 * Serializable pair of URL strings, url_taobao and url_js_api, held by HuigouV1SystemConfigModel
 * as record_order. Values are stored and returned unchanged and are null until set.
 */
package com.data.model;

import java.io.Serializable;

public class HuigouV1SystemRecordOrderModel implements Serializable {
    private String url_taobao;
    private String url_js_api;

    public String getUrl_taobao() {
        return url_taobao;
    }

    public void setUrl_taobao(String url_taobao) {
        this.url_taobao = url_taobao;
    }

    public String getUrl_js_api() {
        return url_js_api;
    }

    public void setUrl_js_api(String url_js_api) {
        this.url_js_api = url_js_api;
    }
}
