/*
 * Serializable group of three strings: version, taobao_login_url and tmall_login_url.
 * HuigouV1SystemConfigModel holds it in use_baichuan_mini_sdk. Setters store values unchanged, so
 * any getter can return null.
 */
package com.data.model;

import java.io.Serializable;

public class HuigouV1SystemConfigUseBaichuanMiniSdkModel implements Serializable {
    private String version;
    private String taobao_login_url;
    private String tmall_login_url;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getTaobao_login_url() {
        return taobao_login_url;
    }

    public void setTaobao_login_url(String taobao_login_url) {
        this.taobao_login_url = taobao_login_url;
    }

    public String getTmall_login_url() {
        return tmall_login_url;
    }

    public void setTmall_login_url(String tmall_login_url) {
        this.tmall_login_url = tmall_login_url;
    }
}
