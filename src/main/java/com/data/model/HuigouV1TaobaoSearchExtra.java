/*
 * Serializable holder of two strings, alert_url and url. Its accessors store and return each value
 * unchanged, including null.
 */
package com.data.model;

import java.io.Serializable;

public class HuigouV1TaobaoSearchExtra implements Serializable {

    private String alert_url;
    private String url;

    public String getAlert_url() {
        return alert_url;
    }

    public void setAlert_url(String alert_url) {
        this.alert_url = alert_url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
