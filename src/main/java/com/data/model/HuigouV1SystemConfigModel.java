/*
 * Gathers one set of configuration values into a Serializable object: four strings, the int
 * dead_version_code, and four nested models reached through public_notices, log_conf, record_order
 * and use_baichuan_mini_sdk. Every accessor stores or returns the value exactly as given, with no
 * defaults or checks. String and nested fields therefore read as null until set, and
 * dead_version_code reads as 0. Nested objects are held by reference, so changing one returned
 * from a getter also changes what this object holds.
 */
package com.data.model;

import java.io.Serializable;

public class HuigouV1SystemConfigModel implements Serializable {

    /**
     * The accessor names repeat this spelling, so any rename has to change the field, getter and
     * setter together.
     */
    private String super_bannner_img;
    /**
     * An int field defaults to 0, so a config that never sets this value reads as version code 0.
     */
    private int dead_version_code;
    private String dead_version_msg;
    private String top_trending_searches;
    /**
     * Java serialization of this object succeeds only if the objects in these reference fields are
     * serializable too. The dsn, record order and mini-SDK models implement Serializable.
     */
    private HuigouV1PublicNoticeModel public_notices;
    private String url_scheme_whitelist;
    private HuigouV1SystemConfigDsnModel log_conf;
    private HuigouV1SystemRecordOrderModel record_order;
    private HuigouV1SystemConfigUseBaichuanMiniSdkModel use_baichuan_mini_sdk;

    public String getTop_trending_searches() {
        return top_trending_searches;
    }

    public void setTop_trending_searches(String top_trending_searches) {
        this.top_trending_searches = top_trending_searches;
    }

    public int getDead_version_code() {
        return dead_version_code;
    }

    public void setDead_version_code(int dead_version_code) {
        this.dead_version_code = dead_version_code;
    }

    public String getDead_version_msg() {
        return dead_version_msg;
    }

    public void setDead_version_msg(String dead_version_msg) {
        this.dead_version_msg = dead_version_msg;
    }

    public String getSuper_bannner_img() {
        return super_bannner_img;
    }

    public void setSuper_bannner_img(String super_bannner_img) {
        this.super_bannner_img = super_bannner_img;
    }

    public HuigouV1PublicNoticeModel getPublic_notices() {
        return public_notices;
    }

    public void setPublic_notices(HuigouV1PublicNoticeModel public_notices) {
        this.public_notices = public_notices;
    }

    public String getUrl_scheme_whitelist() {
        return url_scheme_whitelist;
    }

    public void setUrl_scheme_whitelist(String url_scheme_whitelist) {
        this.url_scheme_whitelist = url_scheme_whitelist;
    }

    public HuigouV1SystemConfigDsnModel getLog_conf() {
        return log_conf;
    }

    public void setLog_conf(HuigouV1SystemConfigDsnModel log_conf) {
        this.log_conf = log_conf;
    }

    public HuigouV1SystemRecordOrderModel getRecord_order() {
        return record_order;
    }

    public void setRecord_order(HuigouV1SystemRecordOrderModel record_order) {
        this.record_order = record_order;
    }

    public HuigouV1SystemConfigUseBaichuanMiniSdkModel getUse_baichuan_mini_sdk() {
        return use_baichuan_mini_sdk;
    }

    public void setUse_baichuan_mini_sdk(HuigouV1SystemConfigUseBaichuanMiniSdkModel use_baichuan_mini_sdk) {
        this.use_baichuan_mini_sdk = use_baichuan_mini_sdk;
    }
}
